package app.photo.core.shop.item;

/**
 * Implemented by the screen that hosts the shop: a shop item was chosen for use, or finished
 * downloading.
 */
public interface MaterialItemListener {
    void onMaterialApplied(MaterialItem item, int position);

    void onShopItemSelected(MaterialItem item, int position);
}
