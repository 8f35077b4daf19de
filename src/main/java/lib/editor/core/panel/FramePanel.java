package lib.editor.core.panel;

/**
 * Frame panel of the editor.
 */
public class FramePanel {
}
