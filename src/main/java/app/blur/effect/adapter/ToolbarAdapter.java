package app.blur.effect.adapter;

/**
 * Placeholder type of the editor's toolbarAdapter field, which nothing builds or reads (the
 * toolbar is a row of buttons in the layout), so this class carries no members.
 */
public class ToolbarAdapter {
}
