/*
 * Caches Typefaces by asset path in one static map shared by the whole process, so each font file
 * is read from the assets only once.
 */
package app.common.core.text.style.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads font files from the assets (e.g. "font_text/x.ttf") and keeps each one loaded once.
 */
public class TypefaceLoader {
    private static final Map<String, Typeface> cache = new HashMap<>();

    /** The typeface at assetPath, or null when the path is null or the font cannot be read. */
    public static Typeface load(Context context, String assetPath) {
        if (context == null || assetPath == null) {
            return null;
        }
        // The lookup and the creation run together under the map's lock, so two threads asking for
        // the same path do not both decode it, and the HashMap is only touched under that lock.
        synchronized (cache) {
            Typeface typeface = cache.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                } catch (RuntimeException e) {
                    // A failed load is not cached, so the next call tries that asset again.
                    return null;
                }
                cache.put(assetPath, typeface);
            }
            return typeface;
        }
    }
}
