/*
 * Creates a new list on every call from a fixed table of four drawables. Each item's table index
 * is also its id. Index 0 is free and available; every other item is premium and locked. All items
 * carry the app name.
 */
package app.blur.effect.helper;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.photo.core.shop.item.MaterialItem;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * Builds the watermark styles of the editor's watermark page. Item 0 is the app's own watermark
 * and is free; the others are locked for non-premium users (status 1 = locked, 2 = available).
 * Each item's resourceId is its picture.
 */
public class WatermarkLoader {

    /**
     * The order matters, because index 0 is the one made free.
     */
    private static final int[] WATERMARK_DRAWABLES = {
            R.drawable.watermark_01,
            R.drawable.watermark_02,
            R.drawable.watermark_03,
            R.drawable.watermark_04};

    public static List<MaterialItem> load(Context context) {
        List<MaterialItem> items = new ArrayList<>();
        for (int i = 0; i < WATERMARK_DRAWABLES.length; i++) {
            MaterialItem item = new MaterialItem(i, null);
            item.setName(context.getString(R.string.app_name));
            item.resourceId = WATERMARK_DRAWABLES[i];
            item.setStatus(i == 0 ? 2 : 1);
            item.setPremium(i != 0);
            items.add(item);
        }
        return items;
    }
}
