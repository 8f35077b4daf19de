/*
 * One stateless static helper. The matrix maps bitmap pixels into box coordinates, using the same
 * fit-and-centre arithmetic as MotionView.onSizeChanged.
 */
package app.blur.effect.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageMatrixHelper {

    /**
     * Scales the bitmap uniformly so it fits inside maxWidth x maxHeight (up or down) and centres
     * it in that box. For example, a 2000x1000 bitmap in a 1000x1500 box is scaled by 0.5 and
     * moved down by (1500 - 500) / 2 = 500.
     */
    public static Matrix createFitMatrix(Bitmap bmp, int maxWidth, int maxHeight) {
        Matrix matrix = new Matrix();
        float scale = Math.min((float) maxWidth / bmp.getWidth(), (float) maxHeight / bmp.getHeight());
        float dx = (maxWidth - bmp.getWidth() * scale) / 2.0f;
        float dy = (maxHeight - bmp.getHeight() * scale) / 2.0f;
        matrix.setScale(scale, scale);
        // postTranslate applies after the scale, so dx and dy are in box units, not bitmap pixels.
        matrix.postTranslate(dx, dy);
        return matrix;
    }
}
