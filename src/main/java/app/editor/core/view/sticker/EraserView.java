/*
 * Keeps three bitmaps: original, the read-only source for restoring; working, the edited copy that
 * is shown and returned; and strokeStart, a snapshot taken at finger down. Every move redraws the
 * whole stroke path over strokeStart into working, and at finger up strokeStart becomes the undo
 * entry. Touch points pass through the inverse of drawMatrix, so brush positions and size are in
 * bitmap pixels. Mode 4 changes only zoomMatrix and mirrors each step onto pipMatrix until commit
 * restores it.
 */
package app.editor.core.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;

/**
 * Eraser for a bitmap sticker, laid over the canvas in the sticker's place. It works on a copy of
 * the sticker's shown bitmap: mode 2 erases under the brush, mode 3 paints the original back, mode
 * 4 pans (one finger) and zooms (two fingers) the view, together with the canvas view set by
 * {@link #setPipView(View)} through its matrix ({@link #setPipMatrix(Matrix)}).
 * <p>
 * Brush size is in sticker pixels; hardness 0..100 softens the brush edge (100 = hard). Each stroke
 * can be undone and redone. While attached the sticker itself is hidden (alpha 0); the eraser draws
 * with the sticker's alpha ({@link #getBitmapAlpha()}) and gives it back when removed.
 */
public class EraserView extends View {

    /**
     * notifyHistory fires one undo call and one redo call on every history change, so a host can
     * set both buttons from them.
     */
    public interface HistoryListener {
        void onUndoDisabled();

        void onRedoEnabled();

        void onRedoDisabled();

        void onUndoEnabled();
    }

    public static final int MODE_ERASE = 2;
    public static final int MODE_RESTORE = 3;
    public static final int MODE_ZOOM = 4;
    /**
     * At most ten undo snapshots are kept; the eleventh stroke recycles the oldest one.
     */
    private static final int MAX_HISTORY = 10;

    public final StickerView sticker;
    /**
     * The sticker's own image. This class never draws into it; it only copies it and reads it
     * through the restore shader.
     */
    private final Bitmap original;
    /**
     * The current edited bitmap. Undo and redo swap it with stack entries instead of copying
     * pixels.
     */
    private Bitmap working;
    /**
     * Set at finger down and handed to the undo stack at finger up, so it is non-null only during
     * a stroke.
     */
    private Bitmap strokeStart;
    /**
     * Copied once in the constructor, so later changes to the sticker's placement are not
     * followed.
     */
    private final Matrix stickerMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    /**
     * stickerMatrix followed by zoomMatrix, rebuilt before each draw and each touch; it maps
     * bitmap pixels to view coordinates.
     */
    private final Matrix drawMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * SRC overwrites pixels, alpha included, so copying strokeStart fully resets working, erased
     * parts too.
     */
    private final Paint copyPaint = new Paint();
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path strokePath = new Path();
    private final ArrayDeque<Bitmap> undoStack = new ArrayDeque<>();
    private final ArrayDeque<Bitmap> redoStack = new ArrayDeque<>();
    private HistoryListener historyListener;
    private View pipView;
    private Matrix pipMatrix;
    /**
     * pipMatrix as it was when set, which commit restores.
     */
    private final Matrix pipMatrixStart = new Matrix();
    /**
     * In onTouchEvent, any value other than 3 or 4 behaves as erase.
     */
    private int mode = MODE_ERASE;
    private int sizeEraser = 50;
    private int hardness = 50;
    /**
     * Kept within 0..255. It starts at the sticker's alpha because the sticker itself is set to 0
     * while the eraser is attached.
     */
    private int bitmapAlpha;
    /**
     * True between finger down and up of a stroke; it also turns on the brush circle.
     */
    private boolean drawing;
    /**
     * Last brush point in bitmap coordinates while drawing, but last finger point in view
     * coordinates in zoom mode.
     */
    private float lastX;
    private float lastY;
    private float cursorX;
    private float cursorY;
    /**
     * Finger spacing at the previous pinch step, so each move scales by the change since then.
     */
    private float startDistance;
    private boolean pinching;

    public EraserView(Context context, StickerView sticker) {
        super(context);
        this.sticker = sticker;
        this.original = sticker.image;
        // Mutable ARGB_8888 so that it can be drawn into and can hold transparency.
        this.working = original.copy(Bitmap.Config.ARGB_8888, true);
        this.bitmapAlpha = sticker.getBitmapAlpha();
        stickerMatrix.set(sticker.getStickerData().getMatrix());
        bitmapPaint.setAlpha(bitmapAlpha);
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setColor(Color.BLACK);
        // DST_OUT removes destination alpha wherever the paint covers; the colour does not matter,
        // only the paint's alpha does.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        restorePaint.setStyle(Paint.Style.STROKE);
        restorePaint.setStrokeCap(Paint.Cap.ROUND);
        restorePaint.setStrokeJoin(Paint.Join.ROUND);
        // The shader paints the original's pixels at the same bitmap coordinates as the stroke
        // path, so restoring puts back exactly what was there; CLAMP repeats the edge pixels
        // outside the bitmap.
        restorePaint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setColor(Color.WHITE);
        // About 2 dp, independent of the brush size.
        cursorPaint.setStrokeWidth(2f * context.getResources().getDisplayMetrics().density);
        updateBrush();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSizeEraser(int size) {
        // Sizes below 1 become 1, because a stroke width of 0 would draw a one-pixel hairline.
        this.sizeEraser = Math.max(1, size);
        updateBrush();
    }

    public int getSizeEraser() {
        return sizeEraser;
    }

    public void setHardnessEraser(int hardness) {
        // Clamped to 0..100; for example, 150 becomes 100.
        this.hardness = Math.max(0, Math.min(100, hardness));
        updateBrush();
    }

    public int getHardness() {
        return hardness;
    }

    public void setBitmapAlpha(int alpha) {
        // Clamped to 0..255 and applied to the next draw.
        this.bitmapAlpha = Math.max(0, Math.min(255, alpha));
        bitmapPaint.setAlpha(bitmapAlpha);
        invalidate();
    }

    public int getBitmapAlpha() {
        return bitmapAlpha;
    }

    /**
     * Sets the listener and tells it the current undo/redo state at once.
     */
    public void setUndoRedoStageChangeListener(HistoryListener listener) {
        this.historyListener = listener;
        notifyHistory();
    }

    /**
     * The canvas matrix to zoom along with the eraser in mode 4; {@link #commit()} puts it back.
     */
    public void setPipMatrix(Matrix matrix) {
        this.pipMatrix = matrix;
        if (matrix != null) {
            pipMatrixStart.set(matrix);
        }
    }

    /** The canvas view redrawn when its matrix is zoomed. */
    public void setPipView(View view) {
        this.pipView = view;
    }

    /** The sticker bitmap with the edits so far. */
    public Bitmap getSourceBitmap() {
        return working;
    }

    public void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        // Example: after strokes A and B, undo puts the result of B on the redo stack and shows
        // the result of A.
        redoStack.push(working);
        working = undoStack.pop();
        notifyHistory();
        invalidate();
    }

    public void redo() {
        if (redoStack.isEmpty()) {
            return;
        }
        // Mirror of undo: the current bitmap goes back onto the undo stack.
        undoStack.push(working);
        working = redoStack.pop();
        notifyHistory();
        invalidate();
    }

    /**
     * Ends the session: drops the history, undoes the mode-4 zoom on the canvas and resets the view
     * zoom. {@link #getSourceBitmap()} stays valid.
     */
    public void commit() {
        // The stacks never hold the current bitmap, so their bitmaps can go.
        for (Bitmap b : undoStack) {
            b.recycle();
        }
        for (Bitmap b : redoStack) {
            b.recycle();
        }
        undoStack.clear();
        redoStack.clear();
        // Frees the snapshot of a stroke still in progress, unless it is the bitmap being shown.
        if (strokeStart != null && strokeStart != working) {
            strokeStart.recycle();
        }
        strokeStart = null;
        // Only the view zoom is reset; the edits in working stay.
        zoomMatrix.reset();
        if (pipMatrix != null) {
            // Puts the canvas back to the matrix it had when setPipMatrix was called, dropping
            // every mode-4 step mirrored onto it.
            pipMatrix.set(pipMatrixStart);
            if (pipView != null) {
                pipView.invalidate();
            }
        }
        notifyHistory();
        invalidate();
    }

    private void notifyHistory() {
        if (historyListener == null) {
            return;
        }
        // When a listener is set, one undo call and one redo call are made every time.
        if (undoStack.isEmpty()) {
            historyListener.onUndoDisabled();
        } else {
            historyListener.onUndoEnabled();
        }
        if (redoStack.isEmpty()) {
            historyListener.onRedoDisabled();
        } else {
            historyListener.onRedoEnabled();
        }
    }

    private void updateBrush() {
        erasePaint.setStrokeWidth(sizeEraser);
        restorePaint.setStrokeWidth(sizeEraser);
        // A softer brush fades over up to half its width.
        float soft = sizeEraser / 2f * (100 - hardness) / 100f;
        // Blur radii below 1 px are left out, so a hardness near 100 draws a sharp edge.
        BlurMaskFilter filter = soft >= 1f ? new BlurMaskFilter(soft, BlurMaskFilter.Blur.NORMAL) : null;
        erasePaint.setMaskFilter(filter);
        restorePaint.setMaskFilter(filter);
    }

    private void updateDrawMatrix() {
        drawMatrix.set(stickerMatrix);
        // Sticker placement first and zoom second, so zooming acts in view coordinates around the
        // pinch centre.
        drawMatrix.postConcat(zoomMatrix);
    }

    private float[] toBitmap(float x, float y) {
        float[] p = {x, y};
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted (zero scale) returns the point unchanged.
        if (drawMatrix.invert(inverse)) {
            inverse.mapPoints(p);
        }
        return p;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        sticker.pause();
        // The sticker draws nothing while attached, so only the eraser's copy is visible.
        sticker.setBitmapAlpha(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Gives back the alpha the eraser was using, which setBitmapAlpha may have changed in the
        // meantime.
        sticker.setBitmapAlpha(bitmapAlpha);
        sticker.refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateDrawMatrix();
        canvas.save();
        canvas.concat(drawMatrix);
        canvas.drawBitmap(working, 0f, 0f, bitmapPaint);
        canvas.restore();
        if (drawing) {
            // The cursor is in view coordinates, so the brush radius goes through mapRadius to
            // match the zoom. Example: size 50 at scale 2 draws a circle of radius 50.
            canvas.drawCircle(cursorX, cursorY, drawMatrix.mapRadius(sizeEraser / 2f), cursorPaint);
        }
    }

    /** Redraws the stroke made so far on top of the bitmap as it was when the stroke began. */
    private void drawStroke() {
        // Redrawing the whole path over the snapshot means overlapping parts of one stroke are
        // applied once, not once per move.
        Canvas c = new Canvas(working);
        c.drawBitmap(strokeStart, 0f, 0f, copyPaint);
        c.drawPath(strokePath, mode == MODE_RESTORE ? restorePaint : erasePaint);
    }

    private void applyZoom(Matrix delta) {
        // Post-concatenated, so delta is in view coordinates.
        zoomMatrix.postConcat(delta);
        if (pipMatrix != null) {
            // The same delta goes to the canvas matrix, so the canvas and the eraser move
            // together.
            pipMatrix.postConcat(delta);
            if (pipView != null) {
                pipView.invalidate();
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Rebuilt here because a touch can arrive before the first onDraw, and toBitmap uses this
        // matrix.
        updateDrawMatrix();
        int action = event.getActionMasked();
        if (mode == MODE_ZOOM) {
            return handleZoom(event, action);
        }
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // This snapshot is both the base for redrawing the stroke and the future undo
                // entry.
                strokeStart = working.copy(Bitmap.Config.ARGB_8888, true);
                float[] p = toBitmap(x, y);
                strokePath.reset();
                strokePath.moveTo(p[0], p[1]);
                // A tap still marks a dot.
                strokePath.lineTo(p[0] + 0.1f, p[1]);
                lastX = p[0];
                lastY = p[1];
                drawing = true;
                cursorX = x;
                cursorY = y;
                drawStroke();
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!drawing) {
                    return true;
                }
                float[] p = toBitmap(x, y);
                // Each move adds a curve whose control point is the previous point and whose end
                // is the midpoint to the new one, which smooths the line. Example: previous point
                // (0,0) and new point (10,0) end the curve at (5,0).
                strokePath.quadTo(lastX, lastY, (lastX + p[0]) / 2f, (lastY + p[1]) / 2f);
                lastX = p[0];
                lastY = p[1];
                cursorX = x;
                cursorY = y;
                drawStroke();
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (!drawing) {
                    return true;
                }
                // Closes the gap to the last point, which the midpoint curves stopped short of.
                strokePath.lineTo(lastX, lastY);
                drawStroke();
                drawing = false;
                // The snapshot is handed to the stack, not recycled.
                undoStack.push(strokeStart);
                strokeStart = null;
                // push adds at the front, so removeLast takes the oldest entry.
                while (undoStack.size() > MAX_HISTORY) {
                    undoStack.removeLast().recycle();
                }
                // A new stroke makes the redo states unreachable, so their bitmaps are freed.
                for (Bitmap b : redoStack) {
                    b.recycle();
                }
                redoStack.clear();
                notifyHistory();
                invalidate();
                return true;
            }
            // Other actions, such as a second finger landing, are consumed without drawing.
            default:
                return true;
        }
    }

    private boolean handleZoom(MotionEvent event, int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // A single finger pans; pinching starts only when a second finger lands.
                pinching = false;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    startDistance = spacing(event);
                    lastX = (event.getX(0) + event.getX(1)) / 2f;
                    lastY = (event.getY(0) + event.getY(1)) / 2f;
                    pinching = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                Matrix delta = new Matrix();
                if (pinching && event.getPointerCount() >= 2) {
                    float mx = (event.getX(0) + event.getX(1)) / 2f;
                    float my = (event.getY(0) + event.getY(1)) / 2f;
                    float distance = spacing(event);
                    if (startDistance > 0f) {
                        float scale = distance / startDistance;
                        // Scales about the previous midpoint, then moves by how far the midpoint
                        // travelled. Example: spacing going from 100 to 120 scales by 1.2.
                        delta.postScale(scale, scale, lastX, lastY);
                    }
                    delta.postTranslate(mx - lastX, my - lastY);
                    // Each step is relative to the previous move, so zoomMatrix builds up the
                    // gesture step by step.
                    startDistance = distance;
                    lastX = mx;
                    lastY = my;
                } else if (!pinching) {
                    delta.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                applyZoom(delta);
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Continue panning with the finger that stays down.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                pinching = false;
                return true;
            }
            default:
                return true;
        }
    }

    private static float spacing(MotionEvent event) {
        // Distance between pointers 0 and 1; both callers check first that at least two pointers
        // are down.
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }
}
