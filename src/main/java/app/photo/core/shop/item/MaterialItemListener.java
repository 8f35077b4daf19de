/*
 * Maps PreviewCallback onto the shop's own callback names. A host implements only
 * onShopItemSelected and onMaterialApplied, and the default methods route the preview's selection
 * and download events to them, so the shop and the preview report through one path.
 */
package app.photo.core.shop.item;

import app.blur.effect.model.entity.PreviewCallback;

/**
 * Implemented by the screen that hosts the shop: a shop item was chosen for use, or finished
 * downloading. The same screen hosts PreviewFragment, whose "use" and finished download are these two.
 */
public interface MaterialItemListener extends PreviewCallback {
    void onMaterialApplied(MaterialItem item, int position);

    void onShopItemSelected(MaterialItem item, int position);

    @Override
    default void onItemSelected(MaterialItem item, int position) {
        onShopItemSelected(item, position);
    }

    @Override
    default void onItemDownloaded(MaterialItem item, int position) {
        onMaterialApplied(item, position);
    }
}
