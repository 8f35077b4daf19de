/*
 * Fetches MediaStore photo thumbnails by id, then rotates them upright and keeps them in one
 * shared LRU cache bounded by bytes. On Android 10 and later it uses
 * ContentResolver.loadThumbnail; before that it uses the older Thumbnails API. Every call checks
 * the cache first. A failed load returns null and is not cached, so a later call tries again.
 */
package app.blur.effect.util;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.LruCache;
import android.util.Size;

/**
 * Loads small upright thumbnails of MediaStore photos and keeps recent ones in memory.
 */
public class ThumbnailLoader {
    private static final int THUMB_SIZE = 256;

    /**
     * The limit counts bitmap bytes rather than entries. A 256x256 ARGB_8888 thumbnail is 262,144
     * bytes, so about 32 such thumbnails fit before the least recently used one is evicted.
     */
    private static final LruCache<Long, Bitmap> cache = new LruCache<Long, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(Long key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * The thumbnail of photo photoId turned by orientation degrees, or null when the photo cannot
     * be read.
     */
    @SuppressWarnings("deprecation")
    public static Bitmap load(Context context, long photoId, int orientation) {
        // The key is the photo id alone, so a hit returns the bitmap as it was rotated on its
        // first load, whatever orientation this call passes.
        Bitmap cached = cache.get(photoId);
        if (cached != null) {
            return cached;
        }
        Bitmap thumb = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoId);
                thumb = context.getContentResolver().loadThumbnail(uri, new Size(THUMB_SIZE, THUMB_SIZE), null);
            } else {
                thumb = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), photoId,
                        MediaStore.Images.Thumbnails.MINI_KIND, null);
            }
        } catch (Exception e) {
            // A read failure of either API ends here with null and leaves the cache untouched.
            return null;
        }
        if (thumb == null) {
            return null;
        }
        // Multiples of 360, including 0, skip the copy. Other values such as 90 or -90 build a new
        // filtered bitmap, whose width and height swap for quarter turns.
        if (orientation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            thumb = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), matrix, true);
        }
        cache.put(photoId, thumb);
        return thumb;
    }
}
