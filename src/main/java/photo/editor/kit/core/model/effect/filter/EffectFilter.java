package photo.editor.kit.core.model.effect.filter;

/**
 * Placeholder type of the editor's effectProcessor field, which nothing reads or writes, so this
 * class carries no members.
 */
public class EffectFilter {
}
