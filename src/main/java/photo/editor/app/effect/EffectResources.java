/*
 * Static tables and helpers shared by the effect lists. They hold the drawable ids each list
 * shows, the blend mode each texture uses, a global unlock flag the adapters read, and a thumbnail
 * size that is read from resources the first time it is needed.
 */
package photo.editor.app.effect;

import android.content.Context;

import beautyroom.easy.blur.photo.auto.background.R;

/**
 * Drawables of the filter panel's overlay ("light") and texture lists, plus the lock state of
 * the items past the free ones. Entry 0 of both lists is the "none" item.
 */
public class EffectResources {

    /** When false, list items past an adapter's free count are locked. */
    public static boolean unlocked = false;

    /**
     * Codes stored in textureBlendModes, where 0 stands for screen. From index 1 the modes cycle
     * through multiply, overlay and screen, so texture 4 uses blendMultiply.
     */
    public static final int blendMultiply = 1;
    public static final int blendOverlay = 2;

    /**
     * Fifteen entries; index 0 is the none item, so the real textures run from 1 to 14.
     */
    public static int[] textureResources = {
            R.drawable.no_pattern_frame,
            R.drawable.effect_texture_1, R.drawable.effect_texture_2, R.drawable.effect_texture_3,
            R.drawable.effect_texture_4, R.drawable.effect_texture_5, R.drawable.effect_texture_6,
            R.drawable.effect_texture_7, R.drawable.effect_texture_8, R.drawable.effect_texture_9,
            R.drawable.effect_texture_10, R.drawable.effect_texture_11, R.drawable.effect_texture_12,
            R.drawable.effect_texture_13, R.drawable.effect_texture_14
    };

    /**
     * Blend mode of each texture (same index as textureResources): blendMultiply, blendOverlay,
     * or 0 for screen.
     */
    public static int[] textureBlendModes = {
            0,
            blendMultiply, blendOverlay, 0, blendMultiply, blendOverlay, 0, blendMultiply,
            blendOverlay, 0, blendMultiply, blendOverlay, 0, blendMultiply, blendOverlay
    };

    /**
     * Twenty-five entries: the none item plus overlays 1 to 24.
     */
    public static int[] overlayResources = {
            R.drawable.no_pattern_frame,
            R.drawable.effect_overlay_1, R.drawable.effect_overlay_2, R.drawable.effect_overlay_3,
            R.drawable.effect_overlay_4, R.drawable.effect_overlay_5, R.drawable.effect_overlay_6,
            R.drawable.effect_overlay_7, R.drawable.effect_overlay_8, R.drawable.effect_overlay_9,
            R.drawable.effect_overlay_10, R.drawable.effect_overlay_11, R.drawable.effect_overlay_12,
            R.drawable.effect_overlay_13, R.drawable.effect_overlay_14, R.drawable.effect_overlay_15,
            R.drawable.effect_overlay_16, R.drawable.effect_overlay_17, R.drawable.effect_overlay_18,
            R.drawable.effect_overlay_19, R.drawable.effect_overlay_20, R.drawable.effect_overlay_21,
            R.drawable.effect_overlay_22, R.drawable.effect_overlay_23, R.drawable.effect_overlay_24
    };

    /**
     * Stays 0 until loadResources runs, and getThumbnailSize treats 0 as its cue to load.
     */
    private static int thumbnailSize;

    /** Works out the thumbnail size for this screen once; later calls reuse it. */
    public static void loadResources(Context context) {
        // Each call reads the dimension again; only getThumbnailSize skips the read once a value
        // is stored.
        thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.effect_thumb_size);
    }

    /** Side, in pixels, of the list thumbnails (R.dimen.effect_thumb_size). */
    public static int getThumbnailSize(Context context) {
        if (thumbnailSize <= 0) {
            loadResources(context);
        }
        return thumbnailSize;
    }

    /** Heap still available to the app, in bytes. */
    public static long getAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();
        // maxMemory minus the memory in use: with a 256 MB limit, 100 MB total and 40 MB free, 196
        // MB remain.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    public interface EffectLoader {
        void onLockedItem();
    }

    public interface LoadedListener {
        void onLoaded();
    }

    public interface ReadyListener {
        void onReady();
    }
}
