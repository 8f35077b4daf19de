/*
 * The events carry no data, so the host decides what one undo or redo step means.
 */
package app.blur.effect.tools.eraser;

/**
 * Receives the undo and redo taps of CutEraserFragment. The host applies them to its canvas.
 */
public interface EraserCallback {
    void onUndo();

    void onRedo();
}
