package app.blur.effect;

/**
 * Type of the editor's blendPanel field, which nothing creates or reads, so this class carries no
 * members.
 */
public class BlendPanel {
}
