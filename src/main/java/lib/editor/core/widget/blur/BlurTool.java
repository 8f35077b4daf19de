package lib.editor.core.widget.blur;

/**
 * Blur tool of the editor canvas.
 */
public class BlurTool {
}
