/*
 * reloadCategories fills the shared MaterialGroups, and selectCategory copies one category's items
 * into shownStickers, the list the grid adapter was built over. After changing either list the
 * code calls notifyDataSetChanged on the matching adapter. onDestroyView drops the adapters and
 * categoryList, and the null checks in reloadCategories and selectCategory let both run while no
 * view exists, updating only the data.
 */
package app.editor.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.blur.effect.widget.editor.StickerEditorCallback;
import app.common.core.adapter.ItemListAdapter;
import app.photo.core.shop.item.MaterialGroups;
import app.photo.core.shop.item.MaterialItem;
import app.photo.core.util.AppUtils;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * Sticker picker: a row of categories and a grid of the chosen category's stickers. Categories
 * are the folders of assets/stickers, the files of assets/stickerDefault (category "default") and
 * the sticker packs downloaded from the shop (folders of AppUtils.getStorageDir(context, "/s/", "")
 * holding more than one file). A tapped sticker goes to the host activity's
 * StickerEditorCallback.addStickerItem: asset stickers as type 0 (assetPath), downloaded ones as
 * type 2 (filePath), stickerId "category/file" in both cases.
 */
public class StickerFragment extends Fragment {

    /**
     * Asset folders scanned by reloadCategories: each subfolder of ASSET_FOLDER becomes its own
     * category, while the files of DEFAULT_ASSET_FOLDER form the single category named default.
     */
    public static final String ASSET_FOLDER = "stickers";
    public static final String DEFAULT_ASSET_FOLDER = "stickerDefault";

    public final MaterialGroups categories = new MaterialGroups();
    public final List<MaterialItem> shownStickers = new ArrayList<>();
    /**
     * Kept in a field, so a re-created view reopens the category that was shown last.
     */
    public int selectedCategory = 0;
    public ItemListAdapter categoryAdapter;
    public ItemListAdapter stickerAdapter;
    public RecyclerView categoryList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker, container, false);
        // Clickable so that taps on empty parts of the panel are consumed here instead of reaching
        // the views underneath.
        view.setClickable(true);
        view.findViewById(R.id.btn_sticker_close).setOnClickListener(v -> close());
        categoryList = view.findViewById(R.id.sticker_category_list);
        // Clicking a category row selects it by position, so positions in the row must match
        // indices in categories.
        categoryAdapter = ItemListAdapter.showRow(getContext(), categoryList, categories.tabs,
                R.layout.item_sticker_category, (item, position) -> selectCategory(position));

        RecyclerView stickerGrid = view.findViewById(R.id.sticker_grid);
        // Four stickers per row.
        stickerGrid.setLayoutManager(new GridLayoutManager(getContext(), 4));
        stickerAdapter = new ItemListAdapter(shownStickers, getContext(), R.layout.item_sticker);
        stickerAdapter.setShowTitle(false);
        stickerAdapter.setOnItemClickListener((item, position) -> addSticker(item, position));
        stickerGrid.setAdapter(stickerAdapter);

        // Categories are listed before the selection is applied. selectCategory clamps the
        // remembered index, so a category that has vanished since falls back to 0.
        reloadCategories();
        selectCategory(selectedCategory);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view side is released; the fragment and its lists live on, and later data calls
        // see null adapters and skip the refresh.
        categoryAdapter = null;
        stickerAdapter = null;
        categoryList = null;
    }

    /** Index of the category named name (case ignored; a category containing name counts), or -1. */
    public int indexOfCategory(String name) {
        return categories.indexOf(name);
    }

    /** Lists the categories again (after a shop download) and refreshes the lists. */
    public void reloadCategories() {
        Context context = getContext();
        // The list is cleared before the context check, so a detached fragment is left with no
        // categories at all.
        categories.clear();
        if (context == null) {
            return;
        }
        try {
            // Resulting order: default first, then the asset folders alphabetically, then the
            // downloaded packs alphabetically. Category indices follow this order.
            String[] defaults = context.getAssets().list(DEFAULT_ASSET_FOLDER);
            addAssetCategory("default", DEFAULT_ASSET_FOLDER, defaults);
            String[] folders = context.getAssets().list(ASSET_FOLDER);
            if (folders != null) {
                Arrays.sort(folders);
                for (String folder : folders) {
                    String path = ASSET_FOLDER + "/" + folder;
                    addAssetCategory(folder, path, context.getAssets().list(path));
                }
            }
        } catch (IOException ignored) {
        }
        File downloadDir = AppUtils.getStorageDir(context, "/s/", "");
        // listFiles returns null when the folder does not exist or cannot be read, and that case
        // adds no packs.
        File[] packs = downloadDir.listFiles();
        if (packs != null) {
            Arrays.sort(packs);
            for (File pack : packs) {
                // Only directories that AppUtils.isStickerFolder accepts are read; for any other
                // entry, files stays null and the entry is skipped.
                File[] files = pack.isDirectory() && AppUtils.isStickerFolder(pack.getName()) ? pack.listFiles() : null;
                // The count covers all entries, before the extension filter. So a pack with zero
                // or one entry is skipped, while a pack with two files of which only one is a
                // picture still makes a category with one sticker.
                if (files == null || files.length <= 1) {
                    continue;
                }
                Arrays.sort(files);
                List<MaterialItem> stickers = new ArrayList<>();
                for (File file : files) {
                    if (file.isFile() && AppUtils.hasFileExtension(file.getName())) {
                        // The id is the item's place among the stickers kept, so skipped files
                        // leave no gaps: 0, 1, 2 and so on.
                        MaterialItem item = new MaterialItem(stickers.size(), file.getAbsolutePath());
                        item.setType(2);
                        item.filePath = file.getAbsolutePath();
                        // Example: pack folder hearts and file a.png give the stickerId
                        // hearts/a.png.
                        item.stickerId = pack.getName() + "/" + file.getName();
                        stickers.add(item);
                    }
                }
                categories.add(pack.getName(), stickers);
            }
        }
        // Only the category row is refreshed here; the grid changes the next time selectCategory
        // runs.
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns one asset folder listing into a category. A null listing adds nothing, while a listing
     * with no picture files still adds an empty category.
     */
    private void addAssetCategory(String name, String folder, String[] files) {
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        List<MaterialItem> stickers = new ArrayList<>();
        for (String file : files) {
            if (!AppUtils.hasFileExtension(file)) {
                continue;
            }
            String path = folder + "/" + file;
            MaterialItem item = new MaterialItem(stickers.size(), path);
            item.setType(0);
            item.assetPath = path;
            item.stickerId = name + "/" + file;
            stickers.add(item);
        }
        categories.add(name, stickers);
    }

    /** Shows the stickers of the category at index; an index out of range shows the first one. */
    public void selectCategory(int index) {
        // Example: with 3 categories, an index of 7 or -1 becomes 0.
        if (index < 0 || index >= categories.size()) {
            index = 0;
        }
        selectedCategory = index;
        shownStickers.clear();
        // Needed for the empty case: with no categories the index is 0 but there is no list 0 to
        // copy, so the grid ends up empty.
        if (index < categories.size()) {
            shownStickers.addAll(categories.items.get(index));
        }
        // categoryList is set and cleared together with categoryAdapter, so checking the adapter
        // covers the list as well.
        if (categoryAdapter != null) {
            categoryAdapter.setSelectedPosition(index);
            categoryList.scrollToPosition(index);
        }
        if (stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
        }
    }

    /** Opens the category (sticker pack) named name, for example one just bought in the shop. */
    public void useSticker(String name) {
        // Reloads first so that a pack downloaded since the last scan can be found. An unknown
        // name leaves the grid as it was.
        reloadCategories();
        int index = indexOfCategory(name);
        if (index >= 0) {
            selectCategory(index);
        }
    }

    public void addSticker(MaterialItem item, int position) {
        // Nothing happens when the fragment has no activity or the activity does not implement
        // StickerEditorCallback.
        if (item != null && getActivity() instanceof StickerEditorCallback) {
            ((StickerEditorCallback) getActivity()).addStickerItem(item, position);
        }
    }

    /** Removes the fragment from its manager. */
    public void close() {
        // As in the editor's other panels, the removal uses an allowing-state-loss commit and is
        // skipped when the fragment is not added.
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
