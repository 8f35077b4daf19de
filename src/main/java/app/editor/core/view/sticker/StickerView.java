/*
 * Draws a bitmap sticker whose whole state lives in one StickerData: matrix, alpha, effect
 * settings, colour index and a left/top offset. Setters that change the bitmap or an effect update
 * stickerData and call render. render rebuilds renderedBitmap through StickerEffects.render, which
 * also sets the offset. drawContent draws renderedBitmap at that offset under the matrix, with
 * stickerPaint carrying the alpha. Matrix-only changes (rotate, flip, setMatix) just invalidate.
 * Selection, deletion and long presses go to editModeListener, and the last selected sticker is
 * kept in a static weak reference.
 */
package app.editor.core.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.garreza.photo.widgets.textsticker.DecorateView;

import java.lang.ref.WeakReference;

import app.common.core.view.sticker.StickerSelectionListener;
import lib.editor.core.widget.sticker.StickerData;

/**
 * A bitmap sticker on the editor canvas. The user drags, scales, rotates, deletes and (by a long
 * press) duplicates it; the editor sets its transparency, blur, motion blur, zoom blur and hair
 * colour, and replaces its bitmap with the results of the eraser and skew tools.
 * <p>
 * Bitmaps: {@link #sourceBitmap} (= {@link #colorBitmap}) is the sticker without hair colour,
 * {@link #image} is what is shown before the effects, and {@link #getSavedStickerBitmap()} is image
 * with the effects, drawn at (left, top) of {@link #getStickerData()} under its matrix.
 */
public class StickerView extends DecorateView {

    public interface StickerCallback {
        /** The user asked for a copy of the sticker; matrix is the copy's own. */
        void onStickerCreated(Bitmap bitmap, Matrix matrix);

        void onStickerDeselected(StickerView sticker);

        void onStickerSelected(StickerView sticker);
    }

    /**
     * Weak, so it does not keep a removed sticker alive. It is replaced only on selection and
     * never cleared on deselection, which is why callers check isViewSelected.
     */
    private static WeakReference<StickerView> lastSelected = new WeakReference<>(null);

    public final StickerData stickerData;
    public Bitmap image;
    public Bitmap sourceBitmap;
    public Bitmap colorBitmap;
    public Bitmap renderedBitmap;
    public final Paint stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final String stickerId;
    public final String stickerPath;
    public StickerCallback editModeListener;

    /**
     * @param savedData   state of a sticker being restored, or null for a new sticker
     * @param stickerPath file of a sticker loaded from storage, or null
     */
    public StickerView(Context context, Bitmap bitmap, StickerData savedData, Bitmap deleteIcon, Bitmap zoomIcon,
                       String stickerId, String stickerPath) {
        // The sticker gets its own StickerData, so its changes never write back into savedData.
        super(context, savedData != null ? new StickerData(savedData) : new StickerData());
        // data is the base class's field, and the cast gives typed access to that same object.
        this.stickerData = (StickerData) data;
        this.deleteIcon = deleteIcon;
        this.zoomIcon = zoomIcon;
        this.stickerId = stickerId;
        this.stickerPath = stickerPath;
        this.image = bitmap;
        this.sourceBitmap = bitmap;
        this.colorBitmap = bitmap;
        stickerPaint.setAlpha(stickerData.alpha);
        // Builds renderedBitmap and the offset from any restored settings; until this runs,
        // drawContent draws nothing.
        render();
    }

    static StickerView getLastSelected() {
        return lastSelected.get();
    }

    @Override
    public StickerData getData() {
        return stickerData;
    }

    public StickerData getStickerData() {
        return stickerData;
    }

    public void setTextAndStickerSelectedListner(StickerSelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setStickerViewEditModeListener(StickerCallback listener) {
        this.editModeListener = listener;
    }

    public void setMatix(Matrix matrix) {
        stickerData.matrix.set(matrix);
        invalidate();
    }

    @Override
    public void setViewSelected(boolean selected) {
        super.setViewSelected(selected);
        if (selected) {
            // Only selecting updates the reference; deselecting leaves it pointing here.
            lastSelected = new WeakReference<>(this);
        }
    }

    /**
     * Drops the selection and tells the edit-mode listener, as a touch elsewhere would.
     */
    void dropSelection() {
        setViewSelected(false);
        if (editModeListener != null) {
            editModeListener.onStickerDeselected(this);
        }
    }

    public Bitmap getSavedStickerBitmap() {
        return renderedBitmap;
    }

    public int getBitmapAlpha() {
        return stickerData.alpha;
    }

    public void setBitmapAlpha(int alpha) {
        // Clamped to 0..255; for example, 300 is stored as 255.
        stickerData.alpha = Math.max(0, Math.min(255, alpha));
        stickerPaint.setAlpha(stickerData.alpha);
        invalidate();
    }

    public int getBlurSticker() {
        return stickerData.blurRadius;
    }

    public void setBlurSticker(int radius) {
        stickerData.blurRadius = Math.max(0, radius);
        render();
    }

    /**
     * @param distance 0..100
     * @param angle    direction in degrees
     */
    public void setMotionBlur(float distance, float angle) {
        stickerData.motionDistance = Math.max(0f, distance);
        stickerData.motionAngle = angle;
        render();
    }

    public float getMotionBlurDistance() {
        return stickerData.motionDistance;
    }

    /**
     * The direction on the 0..100 scale of the editor's angle bar (degrees / 3.6).
     */
    public float getMotionBlurAngle() {
        // Stored in degrees; for example, 180 degrees returns 50.
        return stickerData.motionAngle / 3.6f;
    }

    /**
     * Zoom blur strength along x and y, 0..100 each; 0 and 0 turn it off.
     */
    public void setFocalPoint(int horizontal, int vertical) {
        stickerData.focalHorizontal = Math.max(0, horizontal);
        stickerData.focalVertical = Math.max(0, vertical);
        render();
    }

    public int getFocalZoomHorizontal() {
        return stickerData.focalHorizontal;
    }

    public int getFocalZoomVertical() {
        return stickerData.focalVertical;
    }

    /**
     * Shows the sticker with a hair-coloured version of {@link #sourceBitmap}. Passing
     * {@link #colorBitmap} removes the colour.
     */
    public void setColorBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        image = bitmap;
        // This is an identity comparison: only the uncoloured bitmap resets colorIndex, and any
        // other bitmap keeps the index set by setColorStickerIndex.
        if (bitmap == colorBitmap) {
            stickerData.colorIndex = 0;
        }
        render();
    }

    public void setColorStickerIndex(int index) {
        // Only records the index; nothing is redrawn.
        stickerData.colorIndex = index;
    }

    public int getColorStickerIndex() {
        return stickerData.colorIndex;
    }

    /**
     * Takes the eraser's result as the shown bitmap. The uncoloured bitmap gets the same erased
     * areas, so a later hair colour keeps them.
     */
    public void setBitmapSticker(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // When a colour is showing (source differs from image) and the sizes match, the eraser's
        // alpha is multiplied into the uncoloured source, so removing the colour later keeps the
        // erased areas. Otherwise the erased bitmap becomes the source itself.
        if (sourceBitmap != null && sourceBitmap != image && !sourceBitmap.isRecycled()
                && sourceBitmap.getWidth() == bitmap.getWidth() && sourceBitmap.getHeight() == bitmap.getHeight()) {
            sourceBitmap = maskAlpha(sourceBitmap, bitmap);
        } else {
            sourceBitmap = bitmap;
        }
        colorBitmap = sourceBitmap;
        image = bitmap;
        render();
    }

    /**
     * Takes the skew tool's result, which was made from {@link #getSavedStickerBitmap()} and so
     * already holds the effects and hair colour: it becomes the new plain sticker, with the effects
     * reset and the matrix moved so the sticker stays where it was drawn.
     */
    public void setStickerSource(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // The skewed bitmap covers the padded area drawn at (left, top). Moving that offset into
        // the matrix before render resets it to 0 keeps the sticker in place; for example, left =
        // -90 becomes a pre-translate of (-90, -90).
        stickerData.matrix.preTranslate(stickerData.left, stickerData.top);
        stickerData.blurRadius = 0;
        stickerData.motionDistance = 0f;
        stickerData.motionAngle = 0f;
        stickerData.focalHorizontal = 0;
        stickerData.focalVertical = 0;
        stickerData.colorIndex = 0;
        image = bitmap;
        sourceBitmap = bitmap;
        colorBitmap = bitmap;
        render();
    }

    /**
     * Moves the sticker by (dx, dy) in its own pixels, turns it by degrees around its centre and
     * mirrors it horizontally and/or vertically when the flags are non-zero; then redraws it from its
     * current bitmap and settings. All zero only redraws.
     */
    public void transform(float dx, float dy, int degrees, int flipHorizontal, int flipVertical) {
        // The centre of the image in sticker pixels. The pre-operations act in sticker space
        // before the existing matrix, so they follow the sticker's current rotation and scale.
        float cx = image == null ? 0f : image.getWidth() / 2f;
        float cy = image == null ? 0f : image.getHeight() / 2f;
        Matrix m = stickerData.matrix;
        m.preTranslate(dx, dy);
        if (degrees != 0) {
            m.preRotate(degrees, cx, cy);
        }
        if (flipHorizontal != 0) {
            m.preScale(-1f, 1f, cx, cy);
        }
        if (flipVertical != 0) {
            m.preScale(1f, -1f, cx, cy);
        }
        render();
    }

    /** Turns the sticker around its centre on screen. */
    public void rotate(float degrees) {
        float[] c = centerOnScreen();
        // postRotate works in screen space, so it turns around the centre mapped through the
        // matrix.
        stickerData.matrix.postRotate(degrees, c[0], c[1]);
        invalidate();
    }

    /** Mirrors the sticker horizontally around its centre. */
    public void flip() {
        if (image == null) {
            return;
        }
        // Scaling by -1 around the image centre mirrors the sticker in place without shifting it.
        stickerData.matrix.preScale(-1f, 1f, image.getWidth() / 2f, image.getHeight() / 2f);
        invalidate();
    }

    /** Stops touches and hides the frame while a tool works on the sticker. */
    public void pause() {
        touchEnabled = false;
        invalidate();
    }

    /** Accepts touches again and redraws from the current bitmap and settings. */
    public void refresh() {
        touchEnabled = true;
        // Rebuilds renderedBitmap instead of only invalidating, so settings changed while paused
        // take effect.
        render();
    }

    private float[] centerOnScreen() {
        // The effect padding is symmetric, so the image centre is also the centre of the rendered
        // bitmap.
        float[] c = {image == null ? 0f : image.getWidth() / 2f, image == null ? 0f : image.getHeight() / 2f};
        stickerData.matrix.mapPoints(c);
        return c;
    }

    private void render() {
        renderedBitmap = StickerEffects.render(image, stickerData);
        invalidate();
    }

    /**
     * A copy of src whose alpha is multiplied by the alpha of mask (same size).
     */
    private static Bitmap maskAlpha(Bitmap src, Bitmap mask) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] s = new int[w * h];
        int[] m = new int[w * h];
        src.getPixels(s, 0, w, 0, 0, w, h);
        mask.getPixels(m, 0, w, 0, 0, w, h);
        for (int i = 0; i < s.length; i++) {
            // The two alphas multiply; for example, 200 and 128 give 100. The colour bits of src
            // are kept.
            int alpha = (s[i] >>> 24) * (m[i] >>> 24) / 255;
            s[i] = (alpha << 24) | (s[i] & 0x00ffffff);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(s, 0, w, 0, 0, w, h);
        return out;
    }

    @Override
    public void getContentBounds(RectF out) {
        if (image == null) {
            out.setEmpty();
        } else {
            // The bounds are the image rectangle, without the padding that effects add to
            // renderedBitmap.
            out.set(0f, 0f, image.getWidth(), image.getHeight());
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (renderedBitmap == null || renderedBitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.concat(stickerData.matrix);
        // With effects, left and top are -pad, which shifts the padded result so the original
        // pixels line up with the image.
        canvas.drawBitmap(renderedBitmap, stickerData.left, stickerData.top, stickerPaint);
        canvas.restore();
    }

    @Override
    protected void onSelectedByUser() {
        if (editModeListener != null) {
            editModeListener.onStickerSelected(this);
        }
    }

    @Override
    protected void onDeselectedByUser() {
        if (editModeListener != null) {
            editModeListener.onStickerDeselected(this);
        }
    }

    @Override
    protected void onDeleteClicked() {
        super.onDeleteClicked();
        // After the base handling, the sticker is deselected and the listener is told, as for any
        // deselection.
        setViewSelected(false);
        if (editModeListener != null) {
            editModeListener.onStickerDeselected(this);
        }
    }

    @Override
    protected void onLongPressed() {
        if (editModeListener != null && image != null) {
            // The matrix is copied so the duplicate has its own transform; image is the bitmap
            // before effects, so no blur is baked into what is passed.
            editModeListener.onStickerCreated(image, new Matrix(stickerData.matrix));
        }
    }
}
