/*
 * Lets the user drag the four corners of a sticker's bitmap to warp it in perspective, drawn over
 * the sticker in the same place. The constructor builds displayMatrix, which maps bitmap pixels to
 * view coordinates. Touches are mapped back through its inverse, clamped into the bitmap rectangle
 * and stored in dst. Every change rebuilds warp from src to dst, and both onDraw and
 * getSourceBitmap apply that warp. Attaching the view pauses the sticker and detaching it
 * refreshes the sticker.
 */
package app.editor.core.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * Skew tool for a bitmap sticker, laid over the canvas in the sticker's place. Each corner of the
 * sticker bitmap has a handle; dragging it moves that corner (inside the bitmap's own rectangle)
 * and the bitmap is drawn warped onto the new four corners. {@link #getSourceBitmap()} renders the
 * result at the bitmap's size, so it can replace the sticker's bitmap without moving it.
 * While attached the sticker stops taking touches; it takes them again when the tool is removed.
 */
public class GlitchView extends View {
    public final StickerView sticker;
    public final Bitmap bitmap;
    private final Matrix displayMatrix = new Matrix();
    /**
     * The unmoved corners as x,y pairs in bitmap pixels, ordered top-left, top-right,
     * bottom-right, bottom-left.
     */
    private final float[] src;
    /**
     * The dragged corners, in the same order and units as src; corner i sits at indices 2i and
     * 2i+1.
     */
    private final float[] dst;
    private final Matrix warp = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    /**
     * Index 0..3 of the corner being dragged, or -1 when no corner is held.
     */
    private int activeCorner = -1;

    /**
     * @param bitmap the sticker as drawn ({@link StickerView#getSavedStickerBitmap()}), placed at the
     *               sticker data's (left, top) under its matrix
     */
    public GlitchView(Context context, StickerView sticker, Bitmap bitmap) {
        super(context);
        this.sticker = sticker;
        this.bitmap = bitmap;
        displayMatrix.set(sticker.getStickerData().getMatrix());
        // The left/top offset is applied before the sticker matrix, matching how StickerView draws
        // its rendered bitmap; for example left = -12 places bitmap pixel (0,0) at (-12,-12) in
        // sticker space.
        displayMatrix.preTranslate(sticker.getStickerData().left, sticker.getStickerData().top);
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        src = new float[]{0f, 0f, w, 0f, w, h, 0f, h};
        dst = src.clone();
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 10f * density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.5f * density);
        linePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.WHITE);
        // With dst equal to src, the mapping starts as the identity, so the first draw matches the
        // sticker exactly.
        updateWarp();
    }

    /** Puts every corner back. */
    public void reset() {
        System.arraycopy(src, 0, dst, 0, src.length);
        updateWarp();
        invalidate();
    }

    /** The skewed bitmap, at the size of the original. */
    public Bitmap getSourceBitmap() {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // warp maps bitmap pixels to bitmap pixels and dst is clamped inside the rectangle, so the
        // warped image fits an output of the original size.
        new Canvas(out).drawBitmap(bitmap, warp, bitmapPaint);
        return out;
    }

    /** A corner layout that cannot be mapped (three corners on a line) keeps the last warp. */
    private void updateWarp() {
        Matrix m = new Matrix();
        // setPolyToPoly returns false when the four points admit no mapping; warp is only
        // overwritten on success.
        if (m.setPolyToPoly(src, 0, dst, 0, 4)) {
            warp.set(m);
        }
    }

    private float[] screenCorners() {
        float[] pts = dst.clone();
        // Gives view coordinates of the handles, used both for drawing them and for hit-testing
        // touches.
        displayMatrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        sticker.pause();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        sticker.refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.concat(displayMatrix);
        // Concatenated after displayMatrix, warp acts first on bitmap points, so the warp stays in
        // bitmap pixels.
        canvas.concat(warp);
        canvas.drawBitmap(bitmap, 0f, 0f, bitmapPaint);
        canvas.restore();
        float[] p = screenCorners();
        Path frame = new Path();
        frame.moveTo(p[0], p[1]);
        frame.lineTo(p[2], p[3]);
        frame.lineTo(p[4], p[5]);
        frame.lineTo(p[6], p[7]);
        frame.close();
        canvas.drawPath(frame, linePaint);
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(p[i * 2], p[i * 2 + 1], handleRadius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] p = screenCorners();
                activeCorner = -1;
                // The nearest corner within 2.5 handle radii wins; because the test is <=, a tie
                // goes to the later corner. At density 2 the radius is 20px, so touches up to 50px
                // away pick a corner.
                float best = handleRadius * 2.5f;
                for (int i = 0; i < 4; i++) {
                    float d = (float) Math.hypot(x - p[i * 2], y - p[i * 2 + 1]);
                    if (d <= best) {
                        best = d;
                        activeCorner = i;
                    }
                }
                // Returning true on down even when no corner is hit keeps the rest of the gesture
                // coming to this view.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (activeCorner < 0) {
                    return true;
                }
                Matrix inverse = new Matrix();
                // A singular display matrix, such as one with zero scale, cannot map touches back,
                // so the move is ignored.
                if (!displayMatrix.invert(inverse)) {
                    return true;
                }
                float[] q = {x, y};
                inverse.mapPoints(q);
                // Clamping keeps the corner inside the bitmap; for example, with width 300, a
                // touch that maps to x = -40 stores 0.
                dst[activeCorner * 2] = Math.max(0f, Math.min(bitmap.getWidth(), q[0]));
                dst[activeCorner * 2 + 1] = Math.max(0f, Math.min(bitmap.getHeight(), q[1]));
                updateWarp();
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activeCorner = -1;
                return true;
            default:
                return true;
        }
    }
}
