/*
 * Builds the built-in frame list once, in a static initializer, from a fixed table of drawable
 * ids. items is a public, mutable, shared list, so any change made to it is seen everywhere it is
 * read.
 */
package app.editor.core.data;

import java.util.ArrayList;
import java.util.List;

import app.photo.core.shop.item.MaterialItem;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * The frames built into the app as drawables (PNG with a transparent window for the photo). The
 * editor's frame list shows them in this order; an item's resourceId is both its
 * thumbnail and the frame decoded when it is chosen. Frames downloaded from the shop or bundled
 * as assets ("frames/<group>/<file>") are listed by the editor itself.
 */
public class FrameData {

    private static final int[] FRAME_DRAWABLES = {
            R.drawable.frame_01,
            R.drawable.frame_02,
            R.drawable.frame_03,
            R.drawable.frame_04,
            R.drawable.frame_05,
            R.drawable.frame_06};

    public static List<MaterialItem> items = new ArrayList<>();

    static {
        for (int i = 0; i < FRAME_DRAWABLES.length; i++) {
            // The id is the index (0 to 5) while the name counts from 1, so the first entry has id
            // 0 and is named frame_1.
            MaterialItem item = new MaterialItem(i, null);
            item.setName("frame_" + (i + 1));
            item.resourceId = FRAME_DRAWABLES[i];
            items.add(item);
        }
    }
}
