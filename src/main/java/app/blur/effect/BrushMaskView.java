/*
 * Keeps the two layers, the mask and the composited result as flat arrays of imageWidth ×
 * imageHeight, one ARGB int or mask byte per pixel, and mirrors the result into resultBitmap for
 * drawing. setBitmaps must come first; until then the arrays are null and touches are ignored.
 * Touches are mapped through inverseMatrix into picture coordinates, stamp updates the mask around
 * each point, and compose recomputes only the touched rectangle. setBaseBitmap, setTopColor and
 * flatten each change one layer and recompose the whole picture.
 */
package app.blur.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

/**
 * Shows a picture made of two layers, a base layer and a top layer, mixed by a mask the finger
 * paints: where the mask is full the top layer shows, where it is empty the base layer (or
 * transparency when there is no base). Painting fills the mask, erase mode empties it. The
 * picture is fitted and centred in the view; brush sizes are given in screen pixels.
 */
public class BrushMaskView extends View {

    public Bitmap resultBitmap;
    /**
     * All four arrays are row-major and share the index y × imageWidth + x.
     */
    public int[] topPixels;
    public int[] basePixels;
    public int[] resultPixels;
    /**
     * Per-pixel weight of the top layer from 0 to 255; it is read as unsigned with & 0xff because
     * Java bytes are signed.
     */
    public byte[] mask;
    public int imageWidth;
    public int imageHeight;
    /**
     * In view pixels; each touch converts it to picture pixels through inverseMatrix.
     */
    public float brushRadius = 40.0f;
    public boolean eraseMode = false;
    /**
     * drawMatrix fits the picture into the view and inverseMatrix maps touches back; updateMatrix
     * rebuilds both whenever the picture or the view size changes.
     */
    public Matrix drawMatrix = new Matrix();
    public Matrix inverseMatrix = new Matrix();
    public Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The previous touch point in picture coordinates, which starts the next interpolated segment.
     */
    public float lastX = -1;
    public float lastY = -1;
    /**
     * Finger position in view coordinates for the outline circle; -1 hides the circle.
     */
    public float touchX = -1;
    public float touchY = -1;

    public BrushMaskView(Context context) {
        super(context);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(3.0f);
        brushPaint.setColor(Color.WHITE);
    }

    /**
     * top and base must have the same size; base may be null (transparent). With maskFull the
     * top layer starts fully shown (erasing then cuts it away), otherwise the base shows.
     */
    public void setBitmaps(Bitmap top, Bitmap base, boolean maskFull) {
        imageWidth = top.getWidth();
        imageHeight = top.getHeight();
        int count = imageWidth * imageHeight;
        topPixels = new int[count];
        top.getPixels(topPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        // When base is null, basePixels stays all zero (transparent), so an empty mask shows
        // transparency there.
        basePixels = new int[count];
        if (base != null) {
            base.getPixels(basePixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        }
        mask = new byte[count];
        if (maskFull) {
            Arrays.fill(mask, (byte) 255);
        }
        resultPixels = new int[count];
        // A new result bitmap on every call, so the view never draws a bitmap of the previous
        // size.
        resultBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        composeAll();
        updateMatrix();
    }

    /** Replaces the base layer (same size as the top), keeping the painted mask. */
    public void setBaseBitmap(Bitmap base) {
        if (topPixels == null || base == null) {
            return;
        }
        // Overwrites basePixels in place while keeping the mask and the top layer, so painted
        // areas still show the top.
        base.getPixels(basePixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        composeAll();
    }

    /** Makes the top layer a solid colour (painting then lays that colour over the base). */
    public void setTopColor(int color) {
        if (topPixels == null) {
            return;
        }
        Arrays.fill(topPixels, color);
        composeAll();
    }

    /**
     * Bakes what is shown into the base layer and empties the mask, so later painting (for
     * example in another colour) does not change what was painted before.
     */
    public void flatten() {
        if (resultPixels == null) {
            return;
        }
        // Copying the result into the base and then clearing the mask leaves the shown picture
        // unchanged, since an empty mask shows the base.
        System.arraycopy(resultPixels, 0, basePixels, 0, resultPixels.length);
        Arrays.fill(mask, (byte) 0);
        composeAll();
    }

    public void setBrushRadius(float radius) {
        // Clamped to at least 1 pixel.
        brushRadius = Math.max(1.0f, radius);
    }

    public void setEraseMode(boolean erase) {
        eraseMode = erase;
    }

    /** A copy of the picture as shown, at full size. */
    public Bitmap getResultBitmap() {
        if (resultPixels == null) {
            return null;
        }
        // Built from the pixel array, so later strokes that change resultBitmap do not affect the
        // returned copy.
        return ImageEffects.toBitmap(resultPixels, imageWidth, imageHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    public void updateMatrix() {
        drawMatrix.reset();
        // Until both the picture and the view have a size, the matrix stays identity and touches
        // map one to one.
        if (imageWidth > 0 && imageHeight > 0 && getWidth() > 0 && getHeight() > 0) {
            // CENTER keeps the aspect ratio: a 1000×500 picture in a 500×500 view is scaled by 0.5
            // and centred, with 125 px left above and below.
            drawMatrix.setRectToRect(new RectF(0, 0, imageWidth, imageHeight),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        drawMatrix.invert(inverseMatrix);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (resultBitmap != null) {
            canvas.drawBitmap(resultBitmap, drawMatrix, bitmapPaint);
        }
        if (touchX >= 0) {
            canvas.drawCircle(touchX, touchY, brushRadius, brushPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false before setBitmaps, so the touch is not consumed.
        if (mask == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        inverseMatrix.mapPoints(point);
        // mapRadius scales the screen radius into picture pixels: 40 view px at a fit scale of 0.5
        // become 80 picture px.
        float radius = inverseMatrix.mapRadius(brushRadius);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = point[0];
                lastY = point[1];
                stamp(point[0], point[1], radius);
                break;
            case MotionEvent.ACTION_MOVE:
                // Stamps every third of a radius along the stroke so fast moves leave no gaps.
                float dx = point[0] - lastX;
                float dy = point[1] - lastY;
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                // Moving 30 px with radius 30 places a stamp every 10 px, three stamps in all; a
                // shorter move still stamps once at the new point.
                int steps = Math.max(1, (int) (distance / Math.max(1.0f, radius / 3.0f)));
                for (int i = 1; i <= steps; i++) {
                    stamp(lastX + dx * i / steps, lastY + dy * i / steps, radius);
                }
                lastX = point[0];
                lastY = point[1];
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchX = -1;
                touchY = -1;
                invalidate();
                return true;
            default:
                return true;
        }
        // After DOWN and MOVE, the outline circle follows the finger in view coordinates.
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    /**
     * Paints (or erases) a soft round dab: full strength inside 70% of the radius, fading to
     * nothing at the edge.
     */
    public void stamp(float cx, float cy, float radius) {
        // Clamping to the picture means a dab near the edge touches only pixels inside it; a dab
        // fully outside gives left > right or top > bottom and returns.
        int left = Math.max(0, (int) (cx - radius));
        int right = Math.min(imageWidth - 1, (int) (cx + radius));
        int top = Math.max(0, (int) (cy - radius));
        int bottom = Math.min(imageHeight - 1, (int) (cy + radius));
        if (left > right || top > bottom) {
            return;
        }
        float hard = radius * 0.7f;
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                float dx = x - cx;
                float dy = y - cy;
                float d = (float) Math.sqrt(dx * dx + dy * dy);
                if (d > radius) {
                    continue;
                }
                // With radius 10, hard is 7: d = 7 gives 255, d = 8.5 gives 255 × 1.5 / 3 = 127,
                // and d = 10 gives 0.
                int strength = d <= hard ? 255 : (int) (255 * (radius - d) / (radius - hard));
                int index = y * imageWidth + x;
                int current = mask[index] & 0xff;
                // Painting only raises the mask and erasing only lowers it, so the soft edge of a
                // later dab never weakens what an earlier, stronger dab left.
                int next = eraseMode ? Math.min(current, 255 - strength) : Math.max(current, strength);
                if (next != current) {
                    mask[index] = (byte) next;
                }
            }
        }
        // Recomposes only the dab's bounding rectangle.
        compose(left, top, right, bottom);
    }

    public void composeAll() {
        if (imageWidth > 0 && imageHeight > 0) {
            compose(0, 0, imageWidth - 1, imageHeight - 1);
        }
    }

    /** Mixes base and top by the mask inside the rectangle (inclusive) and updates the bitmap. */
    public void compose(int left, int top, int right, int bottom) {
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                int index = y * imageWidth + x;
                int m = mask[index] & 0xff;
                int t = topPixels[index];
                int b = basePixels[index];
                if (m == 255) {
                    resultPixels[index] = t;
                } else if (m == 0) {
                    resultPixels[index] = b;
                } else {
                    int inv = 255 - m;
                    // Each channel, alpha included, is a linear mix with weight m/255 for the top:
                    // m = 128 of white over opaque black gives 128 per colour and alpha 255.
                    int a = ((t >>> 24) * m + (b >>> 24) * inv) / 255;
                    int r = (((t >> 16) & 0xff) * m + ((b >> 16) & 0xff) * inv) / 255;
                    int g = (((t >> 8) & 0xff) * m + ((b >> 8) & 0xff) * inv) / 255;
                    int bl = ((t & 0xff) * m + (b & 0xff) * inv) / 255;
                    resultPixels[index] = (a << 24) | (r << 16) | (g << 8) | bl;
                }
            }
        }
        int width = right - left + 1;
        // An offset of top × imageWidth + left with stride imageWidth copies just the rectangle
        // out of the full array.
        resultBitmap.setPixels(resultPixels, top * imageWidth + left, imageWidth, left, top, width, bottom - top + 1);
    }
}
