/*
 * Crop editor view: it draws the bitmap at one uniform scale with the crop rectangle over it, and
 * turns touches into moves or corner resizes of that rectangle. The rectangle lives in bitmap
 * pixels; onDraw and findDragMode multiply it by scale, and onTouchEvent divides finger positions
 * by scale before moveBy or resizeTo change it. setMode picks a ratio and resets the rectangle.
 * dragMode, set on ACTION_DOWN, decides what each ACTION_MOVE does until the finger lifts.
 */
package app.editor.lib.image.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop view of CropFragment. It shows the bitmap scaled to fit the given size with a crop
 * rectangle over it. The rectangle can be moved
 * by dragging inside it and resized by dragging a corner; in a fixed-ratio mode the corners keep
 * the ratio.
 *
 * Modes (the order of the buttons in layout fragment_crop), as width:height: 0 free, 1 1:1,
 * 2 2:1, 3 1:2, 4 3:2, 5 2:3, 6 4:3, 7 3:4, 8 4:5, 9 16:9, 10 9:16.
 *
 * getLeftPos/getTopPos/getRightPos/getBottomPos return the crop rectangle in bitmap pixels.
 */
public class CropView extends View {

    /**
     * Indexed by mode; each pair is width and height, and a zero width marks free mode. setMode
     * divides the pair, so 16:9 gives a ratio of about 1.78.
     */
    private static final float[][] RATIOS = {
            {0, 0}, {1, 1}, {2, 1}, {1, 2}, {3, 2}, {2, 3}, {4, 3}, {3, 4}, {4, 5}, {16, 9}, {9, 16}
    };

    /**
     * Chosen by findDragMode on ACTION_DOWN and kept until ACTION_UP or ACTION_CANCEL.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_MOVE = 1;
    private static final int DRAG_LEFT_TOP = 2;
    private static final int DRAG_RIGHT_TOP = 3;
    private static final int DRAG_LEFT_BOTTOM = 4;
    private static final int DRAG_RIGHT_BOTTOM = 5;

    private final Bitmap bitmap;
    private final float scale;
    private final int viewWidth;
    private final int viewHeight;
    private final Matrix matrix = new Matrix();

    // Crop rectangle in bitmap coordinates.
    private final RectF crop = new RectF();
    private float ratio = 0.0f;

    private int dragMode = DRAG_NONE;
    private float lastX;
    private float lastY;
    /**
     * In view pixels: 24dp around each corner counts as that corner.
     */
    private final float touchSlop;
    /**
     * In bitmap pixels: 48dp divided by scale. With density 2 and scale 0.5 this is 192 bitmap
     * pixels.
     */
    private final float minSize;

    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * @param imagePath decoded when bmp is null; CropFragment passes null and a bitmap
     * @param width     space available for the view
     * @param height    space available for the view
     * @param flag      unused by the view (CropFragment passes 1)
     */
    public CropView(Context ctx, String imagePath, int width, int height, Bitmap bmp, int flag) {
        super(ctx);
        this.bitmap = bmp != null ? bmp : BitmapFactory.decodeFile(imagePath);
        // Uniform fit. With a 1080x1500 space and a 2000x1000 bitmap, scale is min(0.54, 1.5) =
        // 0.54, so the view is 1080x540.
        this.scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // At least 1 pixel, so a very small scale never gives a zero size.
        this.viewWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        this.viewHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        this.matrix.setScale(scale, scale);

        float density = ctx.getResources().getDisplayMetrics().density;
        this.touchSlop = 24 * density;
        this.minSize = 48 * density / scale;

        shadePaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        gridPaint.setColor(0x88FFFFFF);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(density);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStyle(Paint.Style.FILL);

        // Starts in free mode, so the rectangle first covers the whole image.
        setMode(0);
    }

    /**
     * Selects a crop ratio and resets the rectangle to the largest one of that ratio, centred.
     * Mode 0 (free) starts with the whole image.
     */
    public void setMode(int mode) {
        // A mode outside 0 to 10 is clamped to the nearest end instead of throwing.
        float[] r = RATIOS[Math.max(0, Math.min(mode, RATIOS.length - 1))];
        ratio = r[0] == 0 ? 0.0f : r[0] / r[1];
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float w = bw;
        float h = bh;
        if (ratio > 0) {
            // The ratio's width or height is fitted to the image. For a 1000x500 bitmap in 1:1, 2
            // > 1, so w = 500 and the rectangle is 250,0 to 750,500.
            if (bw / bh > ratio) {
                w = bh * ratio;
            } else {
                h = bw / ratio;
            }
        }
        crop.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        invalidate();
    }

    public int getLeftPos() {
        return Math.round(crop.left);
    }

    public int getTopPos() {
        return Math.round(crop.top);
    }

    public int getRightPos() {
        return Math.round(crop.right);
    }

    public int getBottomPos() {
        return Math.round(crop.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The fitted size is wanted, but the parent's measure spec can cap or override it.
        setMeasuredDimension(resolveSize(viewWidth, widthMeasureSpec), resolveSize(viewHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);

        // Bitmap pixels to view pixels, the same conversion as the drawing matrix.
        float l = crop.left * scale;
        float t = crop.top * scale;
        float r = crop.right * scale;
        float b = crop.bottom * scale;

        // Darken everything outside the crop rectangle.
        canvas.drawRect(0, 0, viewWidth, t, shadePaint);
        canvas.drawRect(0, b, viewWidth, viewHeight, shadePaint);
        canvas.drawRect(0, t, l, b, shadePaint);
        canvas.drawRect(r, t, viewWidth, b, shadePaint);

        // Rule-of-thirds grid, border and corner handles.
        float w3 = (r - l) / 3;
        float h3 = (b - t) / 3;
        canvas.drawLine(l + w3, t, l + w3, b, gridPaint);
        canvas.drawLine(l + 2 * w3, t, l + 2 * w3, b, gridPaint);
        canvas.drawLine(l, t + h3, r, t + h3, gridPaint);
        canvas.drawLine(l, t + 2 * h3, r, t + 2 * h3, gridPaint);
        canvas.drawRect(l, t, r, b, borderPaint);
        // Handles are drawn at a third of the touch area, that is 8dp.
        float hs = touchSlop / 3;
        canvas.drawCircle(l, t, hs, handlePaint);
        canvas.drawCircle(r, t, hs, handlePaint);
        canvas.drawCircle(l, b, hs, handlePaint);
        canvas.drawCircle(r, b, hs, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a touch outside both the rectangle and the corners means the
                // view gets no more events of that gesture; otherwise the parent is asked not to
                // intercept, so it cannot take over the drag.
                dragMode = findDragMode(x, y);
                lastX = x;
                lastY = y;
                if (dragMode != DRAG_NONE && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragMode != DRAG_NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_MOVE) {
                    // A move uses the finger's change since the last event, and a resize the
                    // finger's absolute position, both converted to bitmap pixels.
                    moveBy((x - lastX) / scale, (y - lastY) / scale);
                } else if (dragMode != DRAG_NONE) {
                    resizeTo(x / scale, y / scale);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = DRAG_NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int findDragMode(float x, float y) {
        float l = crop.left * scale;
        float t = crop.top * scale;
        float r = crop.right * scale;
        float b = crop.bottom * scale;
        // Corners are tested before the inside, so a touch near a corner resizes even when it is
        // inside the rectangle. When the rectangle is small enough for corner zones to overlap,
        // the earlier test wins.
        if (near(x, y, l, t)) {
            return DRAG_LEFT_TOP;
        }
        if (near(x, y, r, t)) {
            return DRAG_RIGHT_TOP;
        }
        if (near(x, y, l, b)) {
            return DRAG_LEFT_BOTTOM;
        }
        if (near(x, y, r, b)) {
            return DRAG_RIGHT_BOTTOM;
        }
        if (x > l && x < r && y > t && y < b) {
            return DRAG_MOVE;
        }
        return DRAG_NONE;
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.abs(x - px) <= touchSlop && Math.abs(y - py) <= touchSlop;
    }

    private void moveBy(float dx, float dy) {
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        // The offset is clamped to the room left on each side. With left 10, a drag of -30 moves
        // only 10, so the rectangle stops at the image edge.
        dx = Math.max(-crop.left, Math.min(dx, bw - crop.right));
        dy = Math.max(-crop.top, Math.min(dy, bh - crop.bottom));
        crop.offset(dx, dy);
    }

    /**
     * Moves the dragged corner to (bx, by) in bitmap coordinates; the opposite corner stays put.
     */
    private void resizeTo(float bx, float by) {
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        // The dragged corner moves while the opposite corner, the anchor, stays fixed.
        boolean left = dragMode == DRAG_LEFT_TOP || dragMode == DRAG_LEFT_BOTTOM;
        boolean top = dragMode == DRAG_LEFT_TOP || dragMode == DRAG_RIGHT_TOP;
        float anchorX = left ? crop.right : crop.left;
        float anchorY = top ? crop.bottom : crop.top;
        // The finger position is clamped to the image first, so a drag past an edge stops at that
        // edge.
        bx = Math.max(0, Math.min(bx, bw));
        by = Math.max(0, Math.min(by, bh));

        // A finger that crosses past the anchor gives a negative size, which is raised to minSize,
        // so the rectangle never flips.
        float w = Math.max(minSize, left ? anchorX - bx : bx - anchorX);
        float h = Math.max(minSize, top ? anchorY - by : by - anchorY);
        // Room left between the anchor and the image edge in the drag direction.
        float maxW = left ? anchorX : bw - anchorX;
        float maxH = top ? anchorY : bh - anchorY;
        if (ratio > 0) {
            // Follow the larger of the two movements, then shrink to stay inside the image.
            if (w / h > ratio) {
                h = w / ratio;
            } else {
                w = h * ratio;
            }
            if (w > maxW) {
                w = maxW;
                h = w / ratio;
            }
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        } else {
            // In free mode each side is capped on its own.
            w = Math.min(w, maxW);
            h = Math.min(h, maxH);
        }
        float l = left ? anchorX - w : anchorX;
        float t = top ? anchorY - h : anchorY;
        crop.set(l, t, l + w, t + h);
    }
}
