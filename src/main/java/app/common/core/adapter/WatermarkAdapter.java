/*
 * Adds a setter for the inherited showDownload flag; all binding, including the download mark,
 * stays in ItemListAdapter.
 */
package app.common.core.adapter;

import android.content.Context;

import java.util.List;

import app.photo.core.shop.item.MaterialItem;

/**
 * The watermark styles list: an ItemListAdapter that can also mark styles not downloaded yet.
 */
public class WatermarkAdapter extends ItemListAdapter {

    public WatermarkAdapter(List<MaterialItem> items, Context context, int layoutRes) {
        super(items, context, layoutRes);
    }

    public void setShowDownload(boolean showDownload) {
        // Redraws every cell, since any cell may gain or lose the download mark.
        this.showDownload = showDownload;
        notifyDataSetChanged();
    }
}
