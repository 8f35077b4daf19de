/*
 * Keeps shared static state across callers. addThumb queues entries in pending. processThumbs
 * shrinks each queued image, runs its filter and moves the entry to processed. clearThumbs empties
 * both lists.
 */
package photo.editor.app.effect;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import photo.editor.app.model.FilterItem;

/**
 * Collects filter list entries and turns them into thumbnails: each entry's image is scaled to
 * thumbnail size and its filter applied to that copy (entries usually share one source bitmap,
 * which stays untouched).
 */
public class ThumbnailsManager {
    private static final List<FilterItem> pending = new ArrayList<>();
    private static final List<FilterItem> processed = new ArrayList<>();

    public static void addThumb(FilterItem item) {
        pending.add(item);
    }

    /**
     * Processes every entry added since the last call and returns all processed entries so far.
     */
    public static List<FilterItem> processThumbs(Context context) {
        int size = EffectResources.getThumbnailSize(context);
        for (FilterItem item : pending) {
            Bitmap thumb = scaleToThumb(item.image, size);
            if (item.filter != null) {
                thumb = item.filter.processFilter(thumb);
            }
            // The entry now holds its own thumbnail, and it leaves pending below, so it is never
            // shrunk or filtered twice.
            item.image = thumb;
            processed.add(item);
        }
        pending.clear();
        // Returns a copy, so callers can change their list without touching processed.
        return new ArrayList<>(processed);
    }

    public static void clearThumbs() {
        pending.clear();
        processed.clear();
    }

    /** A mutable ARGB_8888 copy whose longer side is size (never larger than the source). */
    private static Bitmap scaleToThumb(Bitmap source, int size) {
        float scale = Math.min(1.0f, (float) size / Math.max(source.getWidth(), source.getHeight()));
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, w, h, true);
        // createScaledBitmap hands back the source itself when the size already matches. A copy is
        // made then, and whenever the result is immutable or in another config, so the filter
        // always gets its own mutable ARGB_8888 bitmap.
        if (scaled == source || !scaled.isMutable() || scaled.getConfig() != Bitmap.Config.ARGB_8888) {
            scaled = scaled.copy(Bitmap.Config.ARGB_8888, true);
        }
        return scaled;
    }
}
