/*
 * Builds the overlay list once, when the class is first loaded, into a public static list that all
 * users share. The list holds nine items with ids 0 to 8: the none item first, then one item per
 * drawable in array order.
 */
package app.common.core.data;

import java.util.ArrayList;
import java.util.List;

import app.photo.core.shop.item.MaterialItem;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * The light overlays of the editor's overlay page. Item 0 is "none" (source 0): choosing it removes
 * the overlay. Every other item carries its drawable id in source (what
 * FilterFragment.setOverlayState / selectOverlay take) and in resourceId (its thumbnail).
 */
public class OverlayItems {

    private static final int[] OVERLAY_DRAWABLES = {
            R.drawable.overlay_01,
            R.drawable.overlay_02,
            R.drawable.overlay_03,
            R.drawable.overlay_04,
            R.drawable.overlay_05,
            R.drawable.overlay_06,
            R.drawable.overlay_07,
            R.drawable.overlay_08};

    /**
     * Public and mutable, so any change made by one screen shows in every other screen.
     */
    public static List<MaterialItem> items = new ArrayList<>();

    static {
        // source is never set here, unlike the other items.
        MaterialItem none = new MaterialItem(0, null);
        none.setName("none");
        none.resourceId = R.drawable.ic_none;
        items.add(none);
        for (int i = 0; i < OVERLAY_DRAWABLES.length; i++) {
            // Ids start at 1 so the none item keeps 0. For example, i = 0 gives id 1, the name
            // overlay_1, and overlay_01 as both source and thumbnail.
            MaterialItem item = new MaterialItem(i + 1, null);
            item.setName("overlay_" + (i + 1));
            item.source = OVERLAY_DRAWABLES[i];
            item.resourceId = OVERLAY_DRAWABLES[i];
            items.add(item);
        }
    }
}
