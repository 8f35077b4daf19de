/*
 * Both events carry the item and its position in the preview list, so the host can update the
 * matching entry.
 */
package app.blur.effect.model.entity;

import app.photo.core.shop.item.MaterialItem;

/**
 * Implemented by the activity hosting PreviewFragment: an item was chosen for use, or its
 * download finished.
 */
public interface PreviewCallback {
    void onItemSelected(MaterialItem item, int position);

    void onItemDownloaded(MaterialItem item, int position);
}
