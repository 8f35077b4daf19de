/*
 * Keeps three parallel lists in which index i gives a group's name, its tab item and its
 * materials. add appends to all three or to none, and clear empties all three, so the indexes stay
 * aligned. indexOf resolves a name by an exact case-insensitive match first and by substring only
 * after that.
 */
package app.photo.core.shop.item;

import java.util.ArrayList;
import java.util.List;

/**
 * Materials sorted into named groups (the sticker categories, the frame packs), with one tab item
 * per group that shows the group's first picture. The three lists share their indexes.
 */
public class MaterialGroups {
    public final List<String> names = new ArrayList<>();
    public final List<MaterialItem> tabs = new ArrayList<>();
    public final List<List<MaterialItem>> items = new ArrayList<>();

    public void clear() {
        names.clear();
        tabs.clear();
        items.clear();
    }

    public int size() {
        return items.size();
    }

    /** Adds a group after the others; a group without materials is left out. */
    public void add(String name, List<MaterialItem> materials) {
        if (materials.isEmpty()) {
            return;
        }
        // The tab's id is its group index, because tabs.size() is read before the append; its
        // picture is the first material's path.
        MaterialItem tab = new MaterialItem(tabs.size(), materials.get(0).getPath());
        tab.setName(name);
        names.add(name);
        tabs.add(tab);
        items.add(materials);
    }

    /** Index of the group named name (case ignored; a group whose name contains name counts), or -1. */
    public int indexOf(String name) {
        if (name == null) {
            return -1;
        }
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        // This pass runs only when no exact match exists, so "Love" finds a group named "love"
        // before "Lovely hearts"; among substring hits the earliest group wins.
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).toLowerCase().contains(name.toLowerCase())) {
                return i;
            }
        }
        return -1;
    }
}
