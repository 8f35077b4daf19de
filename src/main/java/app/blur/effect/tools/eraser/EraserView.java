/*
 * The view side of the presenter pair. No method returns anything, so the presenter holds the
 * state.
 */
package app.blur.effect.tools.eraser;

/**
 * The eraser tool panel as seen by its presenter (CutEraserFragment.EraserPresenter): the
 * presenter enables undo and redo as its history changes and restores the zoom icon.
 */
public interface EraserView {
    void setUndoEnabled(boolean isEnable);

    void setRedoEnabled(boolean isEnable);

    void setZoomIcon();
}
