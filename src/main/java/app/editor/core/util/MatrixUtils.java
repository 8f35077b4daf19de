/*
 * Builds a fit-centre transform for drawing a bitmap into an area of a given size.
 */
package app.editor.core.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public class MatrixUtils {

    /**
     * Matrix that scales the bitmap to fit inside width x height, keeping its aspect ratio, and
     * centres it. Example: a 2000x1000 bitmap in 1000x1000 gets scale 0.5 and is moved 250 px down.
     */
    public static Matrix fitCenter(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        // A null or empty bitmap gets the identity matrix instead of a scale.
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return matrix;
        }
        RectF src = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(0.0f, 0.0f, width, height);
        // CENTER takes the smaller of the width and height ratios. In the 2000x1000 example,
        // min(0.5, 1.0) = 0.5 gives 1000x500, centred with (1000 - 500) / 2 = 250.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        return matrix;
    }
}
