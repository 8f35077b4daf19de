package app.blur.effect;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;

import com.garreza.photo.activity.TransformState;

/**
 * State of the cut-photo mode of the editor canvas: the photo bitmap, the selected pattern (edit
 * mode, -1 = none), the photo's offset inside the pattern and the alpha of the background layer.
 * Every change redraws the canvas view.
 */
public class CutHelper {
    public final View canvasView;
    public final Paint backgroundPaint;
    public final TransformState transformState = new TransformState();
    public Bitmap bitmap;
    public int editMode = -1;

    /**
     * @param canvasView      the editor canvas
     * @param backgroundPaint the paint the canvas draws the background layer with
     */
    public CutHelper(View canvasView, Paint backgroundPaint) {
        this.canvasView = canvasView;
        this.backgroundPaint = backgroundPaint;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        redraw();
    }

    /** Drops the pattern selection and the photo offset. */
    public void reset() {
        editMode = -1;
        transformState.translateX = 0f;
        transformState.translateY = 0f;
        redraw();
    }

    public void applyStickerTransform(TransformState state) {
        if (state != null) {
            transformState.translateX = state.translateX;
            transformState.translateY = state.translateY;
        }
        redraw();
    }

    public void refreshEditMode(int editMode, TransformState state) {
        this.editMode = editMode;
        applyStickerTransform(state);
    }

    /** 0..255. */
    public void setBackgroundAlpha(int alpha) {
        if (backgroundPaint != null) {
            backgroundPaint.setAlpha(Math.max(0, Math.min(255, alpha)));
        }
        redraw();
    }

    private void redraw() {
        if (canvasView != null) {
            canvasView.postInvalidate();
        }
    }
}
