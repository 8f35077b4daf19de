/*
 * Carries bitmap stickers across a recreation of the activity in a static list. saveState
 * snapshots each StickerView in a container, keeping bitmaps by reference and copying its
 * StickerData. restoreState builds new StickerViews from that snapshot once and then clears it.
 * Because the list is static, every instance shares it, and a restore only finds stickers after a
 * save. handleBack relies on StickerView's last-selected weak reference.
 */
package app.editor.core.view.sticker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.common.core.view.sticker.StickerSelectionListener;
import lib.editor.core.widget.sticker.StickerData;

/**
 * Keeps the bitmap stickers across a recreation of the editor and lets the back key drop a sticker
 * selection. Sticker bitmaps do not fit in a Bundle, so {@link #saveState(FrameLayout)} keeps them in
 * memory until the next {@link #restoreState(Activity, FrameLayout)}.
 */
public class StickerController {

    /**
     * One sticker's snapshot; the bitmaps are the sticker's own objects, not copies.
     */
    static final class SavedSticker {
        Bitmap image;
        Bitmap source;
        StickerData data;
        Bitmap deleteIcon;
        Bitmap zoomIcon;
        String id;
        String path;
    }

    /**
     * Null when nothing is pending; set by saveState and cleared by the next restoreState.
     */
    private static List<SavedSticker> saved;

    public StickerController() {
    }

    /**
     * Remembers every sticker of the container, replacing what was remembered before.
     */
    public static void saveState(FrameLayout container) {
        List<SavedSticker> list = new ArrayList<>();
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child instanceof StickerView) {
                    StickerView sticker = (StickerView) child;
                    SavedSticker s = new SavedSticker();
                    s.image = sticker.image;
                    s.source = sticker.sourceBitmap;
                    // A new StickerData is built from the sticker's, so the snapshot holds its own
                    // object rather than the live one.
                    s.data = new StickerData(sticker.getStickerData());
                    s.deleteIcon = sticker.deleteIcon;
                    s.zoomIcon = sticker.zoomIcon;
                    s.id = sticker.stickerId;
                    s.path = sticker.stickerPath;
                    list.add(s);
                }
            }
        }
        saved = list;
    }

    /**
     * Adds the remembered stickers to the container, unless it already holds stickers. They are
     * handed out once.
     */
    public void restoreState(Activity activity, FrameLayout container) {
        List<SavedSticker> list = saved;
        // The list is cleared before any check, so even an early return discards it.
        saved = null;
        if (list == null || container == null) {
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof StickerView) {
                // A container that already holds a sticker receives nothing, which keeps the
                // stickers from being added twice.
                return;
            }
        }
        for (SavedSticker s : list) {
            // Only a sticker whose shown bitmap was recycled is skipped; a missing source is
            // tolerated.
            if (s.image == null || s.image.isRecycled()) {
                continue;
            }
            StickerView sticker = new StickerView(activity, s.image, s.data, s.deleteIcon, s.zoomIcon, s.id, s.path);
            if (s.source != null && !s.source.isRecycled()) {
                sticker.sourceBitmap = s.source;
                // The constructor set source and colour to the shown image; restoring the saved
                // uncoloured bitmap lets hair colour be removed later. Without a usable source,
                // the image serves as both.
                sticker.colorBitmap = s.source;
            }
            sticker.setTextAndStickerSelectedListner(StickerSelectionListener.create(container));
            container.addView(sticker);
        }
    }

    /**
     * Drops the selection of the sticker the user selected last, if it is still selected and on
     * screen. Returns true when it did, so the back press is used up.
     */
    public boolean handleBack() {
        StickerView sticker = StickerView.getLastSelected();
        // The weak reference can outlive a deleted sticker, so the parent check excludes one that
        // is no longer in a layout.
        if (sticker != null && sticker.isViewSelected() && sticker.getParent() != null) {
            sticker.dropSelection();
            return true;
        }
        return false;
    }
}
