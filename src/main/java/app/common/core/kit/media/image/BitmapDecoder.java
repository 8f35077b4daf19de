/*
 * Decodes a picture file in two passes to limit memory use. It reads the size first, decodes at a
 * power-of-two sample size, then scales exactly so the longest side fits maxSize.
 */
package app.common.core.kit.media.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapDecoder {

    /**
     * Decodes file so that its longest side is at most maxSize pixels. Null when the file is
     * missing or not a picture.
     */
    public static Bitmap decodeScaled(File file, int maxSize) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        // A bounds-only decode reads just the header; a file that is not a picture leaves
        // non-positive sizes here.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        int sampleSize = 1;
        // Picks the largest power of two that keeps the decoded side at or above maxSize. For
        // 4000x3000 and maxSize 1024, the factor 2 gives 2000, while 4 would give 1000 < 1024, so
        // the sample size is 2.
        while (longest / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Continuing the example, the 2000x1500 decode is scaled by 0.512 to 1024x768. The max(1,
        // ...) keeps a very thin picture at least one pixel wide.
        if (side > maxSize && maxSize > 0) {
            float scale = (float) maxSize / side;
            int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // createScaledBitmap may hand back the same object, so only a separate source is
            // recycled.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            return scaled;
        }
        return bitmap;
    }
}
