/*
 * Everything is kept in source-bitmap pixels. onSizeChanged builds matrix to draw into the view
 * and inverse to map touches back. Touch handling has two modes chosen by croppedBitmap. While it
 * is null, a loop is recorded in points; once it is set, drags move the trail offset trailX,
 * trailY. cutOut turns the loop into croppedBitmap and its offset boundLeft, boundTop. drawPicture
 * paints the source, the trail copies and the subject, both on screen and in createResultBitmap.
 * reset returns to loop recording.
 */
package app.blur.effect.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The motion ("clone trail") editor. First the user draws a loop round the subject; when the
 * finger lifts, the subject inside the loop is cut out and the listener is told it is ready.
 * From then on the picture shows imageCount fading copies of the subject trailing behind it;
 * dragging moves the end of the trail.
 *
 * Points, bounds and the result are in the coordinates of the source bitmap.
 */
public class MotionView extends View {

    public interface ReadyListener {
        void onMotionReady();
    }

    /**
     * Never replaced. Its size sets the result size, the clamping in addPoint and the starting
     * trail length.
     */
    private final Bitmap source;
    private final ReadyListener listener;

    /**
     * Loop points in bitmap pixels, clamped into the source. They are kept after the cut-out so
     * getListPoint can still report them.
     */
    private final ArrayList<Point> points = new ArrayList<>();
    private Bitmap croppedBitmap;
    /**
     * boundLeft and boundTop are the top left corner of the loop's bounding box, where
     * croppedBitmap is drawn.
     */
    private int boundLeft;
    private int boundTop;
    private int imageCount = 5;
    /**
     * Offset from the subject to the end of the trail, in bitmap pixels. Copy i is drawn at the
     * fraction i/imageCount of it.
     */
    private float trailX;
    private float trailY;

    private final Matrix matrix = new Matrix();
    /**
     * Maps touches from view pixels to bitmap pixels. Both matrices stay identity until the first
     * onSizeChanged.
     */
    private final Matrix inverse = new Matrix();
    /**
     * Previous touch point in bitmap pixels; drag deltas are measured from it.
     */
    private float lastX;
    private float lastY;

    /**
     * Shared by all bitmap draws. drawPicture changes its alpha for the trail and sets it back to
     * 255.
     */
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MotionView(Context context, Bitmap bitmap, ReadyListener listener) {
        super(context);
        this.source = bitmap;
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setColor(Color.WHITE);
        pathPaint.setStrokeWidth(2 * density);
        // A 2 dp white dashed outline, 8 dp on and 6 dp off, for the loop being drawn.
        pathPaint.setPathEffect(new DashPathEffect(new float[]{8 * density, 6 * density}, 0));
        // Must come after source is assigned, because resetTrail reads its width.
        resetTrail();
    }

    /** Number of copies in the trail, at least 1. */
    public void setImageCount(int count) {
        this.imageCount = Math.max(1, count);
        invalidate();
    }

    /** Replaces the cut-out subject (e.g. after refining it); it keeps its place. */
    public void setCroppedBitmap(Bitmap bitmap) {
        // A null bitmap is ignored, so only reset removes the cut-out. boundLeft and boundTop keep
        // their values.
        if (bitmap == null) {
            return;
        }
        this.croppedBitmap = bitmap;
        invalidate();
    }

    public Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }

    /** True once a subject has been cut out. */
    public boolean hasResult() {
        return croppedBitmap != null;
    }

    /** The source with the trail and the subject drawn on it, at the source's size. */
    public Bitmap createResultBitmap() {
        // Drawn without the view matrix, so the result has the source's pixel size, and the loop
        // outline is not included.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawPicture(canvas);
        return result;
    }

    /** Forgets the loop and the cut-out so a new loop can be drawn. */
    public void reset() {
        // Clearing croppedBitmap also switches onTouchEvent back to recording a loop.
        points.clear();
        croppedBitmap = null;
        boundLeft = 0;
        boundTop = 0;
        resetTrail();
        invalidate();
    }

    /** The loop, in source bitmap coordinates. */
    public ArrayList<Point> getPointsList() {
        // Returns a copy, so callers can't change the loop.
        return new ArrayList<>(points);
    }

    /** The loop relative to the cut-out's top left corner (getBoundLeft, getBoundTop). */
    public ArrayList<Point> getListPoint() {
        ArrayList<Point> list = new ArrayList<>();
        for (Point p : points) {
            // For example, with boundLeft 100 and boundTop 50, the point (130, 80) becomes (30,
            // 30).
            list.add(new Point(p.x - boundLeft, p.y - boundTop));
        }
        return list;
    }

    public int getBoundLeft() {
        return boundLeft;
    }

    public int getBoundTop() {
        return boundTop;
    }

    private void resetTrail() {
        // The trail starts towards the left, a fifth of the picture width long.
        trailX = -source.getWidth() / 5.0f;
        trailY = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, 1000x800 in a 500x600 view gives scale 0.5, dx 0 and dy (600 - 400) / 2 =
        // 100.
        float scale = Math.min((float) w / source.getWidth(), (float) h / source.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - source.getWidth() * scale) / 2.0f, (h - source.getHeight() * scale) / 2.0f);
        // Recomputed together with matrix, so touches map correctly right after a resize.
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.concat(matrix);
        drawPicture(canvas);
        // The outline is drawn only while recording, needs at least two points to form a line, and
        // is left open.
        if (croppedBitmap == null && points.size() > 1) {
            canvas.drawPath(buildPath(0, 0), pathPaint);
        }
        canvas.restore();
    }

    private void drawPicture(Canvas canvas) {
        canvas.drawBitmap(source, 0, 0, bitmapPaint);
        if (croppedBitmap == null) {
            return;
        }
        // Farthest copy first so nearer ones cover it; the subject itself goes on top.
        for (int i = imageCount; i >= 1; i--) {
            // With imageCount 5, i = 5 gives t = 1, alpha 40 and the full offset. i = 1 gives t =
            // 0.2, alpha 200*0.8 + 40 = 200 and a fifth of the offset.
            float t = (float) i / imageCount;
            bitmapPaint.setAlpha(Math.round(200 * (1.0f - t) + 40));
            canvas.drawBitmap(croppedBitmap, boundLeft + trailX * t, boundTop + trailY * t, bitmapPaint);
        }
        // Restored so the next source draw, which uses the same paint, is fully opaque.
        bitmapPaint.setAlpha(255);
        canvas.drawBitmap(croppedBitmap, boundLeft, boundTop, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] pt = {event.getX(), event.getY()};
        // Converts the touch from view pixels into bitmap pixels before any handling.
        inverse.mapPoints(pt);
        float x = pt[0];
        float y = pt[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // In recording mode a press starts a new loop. In trail mode it only stores the
                // start point for the drag.
                if (croppedBitmap == null) {
                    points.clear();
                    addPoint(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (croppedBitmap == null) {
                    addPoint(x, y);
                } else {
                    // The drag delta is added to the offset, so moving 30 bitmap pixels to the
                    // right moves the trail's end 30 pixels right.
                    trailX += x - lastX;
                    trailY += y - lastY;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (croppedBitmap == null) {
                    // Fewer than three points, or a loop with no area, clears the points so a new
                    // loop can be drawn. The listener is called only after a successful cut.
                    if (points.size() >= 3 && cutOut()) {
                        if (listener != null) {
                            listener.onMotionReady();
                        }
                    } else {
                        points.clear();
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel drops an unfinished loop and leaves the trail offset as it is.
                if (croppedBitmap == null) {
                    points.clear();
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void addPoint(float x, float y) {
        // Clamps to valid pixel indices. For example, x = -12 becomes 0, and x = 1005.6 on a 1000
        // px wide source becomes 999.
        int px = Math.round(Math.max(0, Math.min(x, source.getWidth() - 1)));
        int py = Math.round(Math.max(0, Math.min(y, source.getHeight() - 1)));
        points.add(new Point(px, py));
    }

    /**
     * dx and dy shift every point: (0, 0) for the outline on screen, and the bounding box corner
     * for the cut-out.
     */
    private Path buildPath(int dx, int dy) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = points.get(i);
            if (i == 0) {
                path.moveTo(p.x - dx, p.y - dy);
            } else {
                path.lineTo(p.x - dx, p.y - dy);
            }
        }
        return path;
    }

    /** Cuts the area inside the loop out of the source; false when the loop has no area. */
    private boolean cutOut() {
        // Bounding box of the loop. For example, (10,20), (60,20) and (40,70) give left 10, top
        // 20, right 60 and bottom 70, so the cut is 51x51.
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        for (Point p : points) {
            left = Math.min(left, p.x);
            top = Math.min(top, p.y);
            right = Math.max(right, p.x);
            bottom = Math.max(bottom, p.y);
        }
        int width = right - left + 1;
        int height = bottom - top + 1;
        // A width or height below 2 means all points share a column or a row, so there is no area
        // to cut.
        if (width < 2 || height < 2) {
            return false;
        }
        Bitmap cut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cut);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path path = buildPath(left, top);
        // close joins the last point to the first, so a loop the finger left open still encloses
        // an area.
        path.close();
        // Fills the loop with the paint's default opaque colour, which serves as the mask.
        canvas.drawPath(path, paint);
        // SRC_IN keeps source pixels only where the mask is opaque, so the area outside the loop
        // stays transparent and the anti-aliased edge stays soft.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The offset places source pixel (left, top) at the cut's origin.
        canvas.drawBitmap(source, -left, -top, paint);
        boundLeft = left;
        boundTop = top;
        croppedBitmap = cut;
        return true;
    }
}
