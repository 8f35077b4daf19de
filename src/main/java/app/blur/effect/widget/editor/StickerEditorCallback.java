/*
 * Two callbacks, each given a MaterialItem and its position: one adds a sticker, the other reports
 * a frame click.
 */
package app.blur.effect.widget.editor;

import app.photo.core.shop.item.MaterialItem;

/**
 * Listener the editor activity implements for its sticker and frame lists.
 */
public interface StickerEditorCallback {
    void addStickerItem(MaterialItem item, int position);

    void onFrameItemClicked(MaterialItem item, int position);
}
