/*
 * Sets up the shared item list adapter for frames: rows use item_frame_list, the chosen thumbnail
 * gets a border, and no title text is shown.
 */
package app.editor.core.adapter;

import android.content.Context;

import java.util.List;

import app.common.core.adapter.ItemListAdapter;
import app.photo.core.shop.item.MaterialItem;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * The editor's frame list (FrameData.items and the like): thumbnails in item_frame_list with a
 * border on the selected frame. setSelected(-1) clears the selection.
 */
public class FrameAdapter extends ItemListAdapter {

    public FrameAdapter(List<MaterialItem> items, Context context) {
        super(items, context, R.layout.item_frame_list);
        // Set after the super call, so these values win over any defaults the base constructor
        // assigns.
        this.showBorder = true;
        this.showTitle = false;
    }
}
