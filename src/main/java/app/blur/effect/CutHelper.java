/*
 * Asks the given canvas view to redraw after each change: every public method ends in redraw,
 * which uses postInvalidate, so calls may come from any thread.
 */
package app.blur.effect;

import android.graphics.Bitmap;
import android.view.View;

import com.garreza.photo.activity.TransformState;

/**
 * The cut-photo mode of the editor canvas: every change of its photo, pattern or offset redraws the
 * canvas view.
 */
public class CutHelper {
    public final View canvasView;

    public CutHelper(View canvasView) {
        this.canvasView = canvasView;
    }

    public void setBitmap(Bitmap bitmap) {
        redraw();
    }

    public void reset() {
        redraw();
    }

    public void applyStickerTransform(TransformState state) {
        redraw();
    }

    public void refreshEditMode(int editMode, TransformState state) {
        applyStickerTransform(state);
    }

    private void redraw() {
        // With a null view, every call does nothing.
        if (canvasView != null) {
            canvasView.postInvalidate();
        }
    }
}
