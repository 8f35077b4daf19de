package app.photo.core.model;

import app.photo.core.shop.item.MaterialItem;

/** A slot of the shop list that shows an ad instead of a material. */
public class AdMaterialItem extends MaterialItem {
}
