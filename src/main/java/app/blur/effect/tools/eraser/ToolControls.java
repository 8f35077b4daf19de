/*
 * Three calls with no arguments, one for each tool of the eraser panel.
 */
package app.blur.effect.tools.eraser;

/**
 * Switches the eraser panel between its three tools from outside the panel.
 */
public interface ToolControls {
    void selectEraser();

    void selectRedraw();

    void selectZoom();
}
