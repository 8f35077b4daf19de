/*
 * Uses a two-pass decode. A bounds-only pass reads the picture's size, sampleSize picks a
 * power-of-two step, and a second pass decodes the pixels with that step. Assets need two streams
 * because the first pass consumes its stream; files are simply opened twice by path.
 */
package app.editor.core.draw.decor.effect.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes sticker and frame pictures. maxSize bounds the longest side of the result by sampling
 * (powers of two); -1 (or any value up to 0) decodes at full size. Both loaders return null when
 * the picture is missing or cannot be decoded.
 */
public class BitmapLoader {

    public static Bitmap loadFromAssets(Context context, String assetPath, int maxSize) {
        if (context == null || assetPath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without a positive limit the bounds pass is skipped and inSampleSize keeps its default,
        // so the picture is decoded at full size.
        if (maxSize > 0) {
            options.inJustDecodeBounds = true;
            try (InputStream bounds = context.getAssets().open(assetPath)) {
                BitmapFactory.decodeStream(bounds, null, options);
            } catch (IOException e) {
                // A missing asset returns here, before any pixel decode is tried.
                return null;
            }
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxSize);
            options.inJustDecodeBounds = false;
        }
        try (InputStream stream = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap loadFromFile(String filePath, int maxSize) {
        if (filePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxSize > 0) {
            options.inJustDecodeBounds = true;
            // For a file that cannot be read, the bounds pass leaves outWidth and outHeight at -1,
            // sampleSize then returns 1, and the second decode returns null.
            BitmapFactory.decodeFile(filePath, options);
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxSize);
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Smallest power of two that brings the longest side down to maxSize. Example: 4000 px with a
     * limit of 1000 gives 4.
     */
    private static int sampleSize(int width, int height, int maxSize) {
        int sample = 1;
        int longest = Math.max(width, height);
        // Example: 1500 px with a limit of 1000. 1500/1 exceeds the limit and 1500/2 = 750 does
        // not, so the sample is 2 and the side is halved.
        while (longest / sample > maxSize) {
            sample *= 2;
        }
        return sample;
    }
}
