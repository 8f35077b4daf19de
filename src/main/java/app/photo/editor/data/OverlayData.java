/*
 * overlays is read from OverlayItems.items once, when the class initialises, so both names share
 * one list object until either field is reassigned.
 */
package app.photo.editor.data;

import java.util.List;

import app.common.core.data.OverlayItems;
import app.photo.core.shop.item.MaterialItem;

/**
 * The editor's overlay list under the name the launch options use: the same list as
 * OverlayItems.items, so "selectedStickerPos" indexes the overlay page directly.
 */
public class OverlayData {

    public static List<MaterialItem> overlays = OverlayItems.items;
}
