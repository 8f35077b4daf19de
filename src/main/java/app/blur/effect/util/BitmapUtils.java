/*
 * One stateless static helper for scaling a bitmap to fit a box.
 */
package app.blur.effect.util;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * Returns the bitmap scaled uniformly to the largest size that fits in maxW x maxH (the
     * aspect ratio is kept). For example, 4000x3000 in 1080x1632 gives 1080x810. A bitmap that
     * already has that size is returned as it is.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int maxW, int maxH) {
        // The scale may exceed 1, so small bitmaps are enlarged: 500x500 in 1000x2000 becomes
        // 1000x1000. Rounding with a minimum of 1 keeps a very thin bitmap from getting a zero
        // side.
        float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
