/*
 * Builds frame groups from the bundled asset folders followed by the downloaded pack folders,
 * shows the chosen group in shownFrames, and renders the chosen frame over the picture into
 * resultBitmap for the preview. Selection runs from group to frame: selectGroup refills
 * shownFrames, setPosition loads one frame and composes it, and apply hands resultBitmap on.
 * loadGroups clears and refills groups in place, so anything that must survive it has to be read
 * by name first, as reloadItems does. List and preview updates are skipped while there is no view,
 * and onCreateView replays the stored selection.
 */
package app.photo.core.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.blur.effect.ImageEffects;
import app.common.core.adapter.ItemListAdapter;
import app.editor.core.draw.decor.effect.io.BitmapLoader;
import app.photo.core.shop.item.MaterialGroups;
import app.photo.core.shop.item.MaterialItem;
import app.photo.core.util.AppUtils;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * Puts a decorative frame around the picture. Frame groups are the folders of assets/frames and
 * the frame packs downloaded from the shop (folders of AppUtils.getStorageDir(context, "/f/", ""));
 * the upper list picks a group, the lower one a frame of it. The picture fills the frame's size
 * (centre-cropped) under the frame. Apply reports the framed picture through
 * BitmapListener.onBitmapApplied (the picture itself when no frame is chosen), cancel through
 * onClosed(false).
 */
public class FrameImageFragment extends Fragment {

    public interface BitmapListener {
        void onBitmapApplied(Bitmap bitmap);

        void onClosed(boolean applied);
    }

    public static final String ASSET_FOLDER = "frames";

    public Bitmap sourceBitmap;
    public Bitmap resultBitmap;
    public BitmapListener bitmapListener;
    public final MaterialGroups groups = new MaterialGroups();
    /**
     * This is the list object that frameAdapter shows, so it is only cleared and refilled, never
     * replaced.
     */
    public final List<MaterialItem> shownFrames = new ArrayList<>();
    /**
     * Index into groups, which loadGroups orders with the asset folders first.
     */
    public int selectedGroup = 0;
    /**
     * Index into shownFrames, or -1 for no frame.
     */
    public int selectedFrame = -1;
    public ImageView previewView;
    public RecyclerView groupList;
    public RecyclerView frameList;
    public ItemListAdapter groupAdapter;
    public ItemListAdapter frameAdapter;

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        // Without a view, the picture is rendered later by the setPosition call in onCreateView.
        if (bitmap != null && previewView != null) {
            setPosition(selectedFrame);
        }
    }

    public void setBitmapListener(BitmapListener listener) {
        this.bitmapListener = listener;
    }

    /** True while the fragment is added and its view exists, so the list calls below take effect. */
    public boolean isReady() {
        return isAdded() && getView() != null;
    }

    /** Shows the frame group (frame pack) named packageName, when there is one. */
    public void setPackageName(String packageName) {
        int index = groups.indexOf(packageName);
        if (index >= 0) {
            selectGroup(index);
        }
    }

    /** Puts frame number position of the shown group on the picture; -1 removes the frame. */
    public void setPosition(int position) {
        // Out-of-range positions fall back to -1; for example, with 5 frames, position 7 shows the
        // plain picture.
        selectedFrame = position >= 0 && position < shownFrames.size() ? position : -1;
        if (frameAdapter != null) {
            frameAdapter.setSelectedPosition(selectedFrame);
        }
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        // The frame is loaded from storage again on every call; it is not kept.
        Bitmap frame = selectedFrame >= 0 ? loadFrame(shownFrames.get(selectedFrame)) : null;
        // A missing or unreadable frame leaves resultBitmap pointing at the source bitmap itself,
        // not at a copy.
        resultBitmap = frame == null ? sourceBitmap : applyFrame(sourceBitmap, frame);
        if (previewView != null) {
            previewView.setImageBitmap(resultBitmap);
        }
    }

    /** Lists the groups again (after a shop download), keeping the shown group when it still exists. */
    public void reloadItems() {
        // The name is read before loadGroups clears groups, because afterwards the same index may
        // refer to another group.
        String shown = selectedGroup < groups.size() ? groups.names.get(selectedGroup) : null;
        loadGroups();
        int index = groups.indexOf(shown);
        // A pack that has disappeared falls back to group 0.
        selectGroup(index >= 0 ? index : 0);
    }

    /** Opens the frame pack named name (for example one just bought) and puts its first frame on. */
    public void useSticker(String name) {
        loadGroups();
        int index = groups.indexOf(name);
        if (index >= 0) {
            selectGroup(index);
            // In a pack with no frames, position 0 is out of range and the plain picture stays.
            setPosition(0);
        }
    }

    public void close() {
        if (bitmapListener != null) {
            bitmapListener.onClosed(false);
        } else if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frame_image, container, false);
        view.setClickable(true);
        previewView = view.findViewById(R.id.frame_preview);
        view.findViewById(R.id.button_cancel_action).setOnClickListener(v -> close());
        view.findViewById(R.id.button_apply_action).setOnClickListener(v -> apply());

        groupList = view.findViewById(R.id.frame_group_list);
        // The adapters are created before loadGroups, so its notifyDataSetChanged reaches the
        // group list.
        groupAdapter = ItemListAdapter.showRow(getContext(), groupList, groups.tabs, R.layout.item_sticker_category,
                (item, position) -> selectGroup(position));
        frameList = view.findViewById(R.id.frame_item_list);
        frameAdapter = ItemListAdapter.showRow(getContext(), frameList, shownFrames, R.layout.item_frame_list,
                (item, position) -> setPosition(position));

        loadGroups();
        // Replays the stored group and frame, so a recreated view shows the earlier selection.
        selectGroup(selectedGroup);
        setPosition(selectedFrame);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        previewView = null;
        groupAdapter = null;
        // With the adapters null, selectGroup and setPosition skip list updates until the next
        // view is created.
        frameAdapter = null;
    }

    public void selectGroup(int index) {
        // Out-of-range indexes become 0; when there are no groups at all, shownFrames stays empty.
        if (index < 0 || index >= groups.size()) {
            index = 0;
        }
        selectedGroup = index;
        shownFrames.clear();
        if (index < groups.size()) {
            shownFrames.addAll(groups.items.get(index));
        }
        if (groupAdapter != null) {
            groupAdapter.setSelectedPosition(index);
            groupList.scrollToPosition(index);
        }
        if (frameAdapter != null) {
            // A newly chosen group starts with no frame highlighted in the list.
            frameAdapter.setSelectedPosition(-1);
            frameAdapter.notifyDataSetChanged();
        }
    }

    public void loadGroups() {
        Context context = getContext();
        // Cleared even when there is no context, which then leaves no groups.
        groups.clear();
        if (context == null) {
            return;
        }
        try {
            String[] folders = context.getAssets().list(ASSET_FOLDER);
            if (folders != null) {
                Arrays.sort(folders);
                for (String folder : folders) {
                    String[] files = context.getAssets().list(ASSET_FOLDER + "/" + folder);
                    List<MaterialItem> frames = new ArrayList<>();
                    if (files != null) {
                        Arrays.sort(files);
                        for (String file : files) {
                            // An item's number is its place within its group; asset paths are
                            // relative to the assets root.
                            MaterialItem item = new MaterialItem(frames.size(), ASSET_FOLDER + "/" + folder + "/" + file);
                            item.setType(3);
                            frames.add(item);
                        }
                    }
                    // Every asset folder becomes a group, even one that has no files.
                    groups.add(folder, frames);
                }
            }
        } catch (IOException ignored) {
        }
        // Downloaded packs come after the asset groups and are also sorted by name; they are
        // listed even when the asset listing stopped part way through an IOException.
        File[] packs = AppUtils.getStorageDir(context, "/f/", "").listFiles();
        if (packs != null) {
            Arrays.sort(packs);
            for (File pack : packs) {
                // Plain files in the pack root, and folders that cannot be listed, are skipped and
                // do not become groups.
                File[] files = pack.isDirectory() ? pack.listFiles() : null;
                if (files == null) {
                    continue;
                }
                Arrays.sort(files);
                List<MaterialItem> frames = new ArrayList<>();
                for (File file : files) {
                    // Only files that pass AppUtils.hasFileExtension become frames; a pack with
                    // none of them still appears, with no frames.
                    if (file.isFile() && AppUtils.hasFileExtension(file.getName())) {
                        MaterialItem item = new MaterialItem(frames.size(), file.getAbsolutePath());
                        item.setType(0);
                        frames.add(item);
                    }
                }
                groups.add(pack.getName(), frames);
            }
        }
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
    }

    /** Frames of type 3 are assets, of type 0 files; both are limited to the editing size. */
    public Bitmap loadFrame(MaterialItem item) {
        if (item.getType() == 3) {
            return BitmapLoader.loadFromAssets(getContext(), item.getPath(), ImageEffects.MAX_EDIT_SIZE);
        }
        return BitmapLoader.loadFromFile(item.getPath(), ImageEffects.MAX_EDIT_SIZE);
    }

    /** The picture centre-cropped to the frame's size with the frame drawn over it. */
    public static Bitmap applyFrame(Bitmap picture, Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // max makes the picture cover the whole frame; for example, a 2000x1000 picture in a
        // 1000x1000 frame gets scale max(0.5, 1.0) = 1.0.
        float scale = Math.max((float) width / picture.getWidth(), (float) height / picture.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centres the scaled picture: in that example x shifts by (1000 - 2000) / 2 = -500, so the
        // middle 1000 columns remain.
        matrix.postTranslate((width - picture.getWidth() * scale) / 2.0f, (height - picture.getHeight() * scale) / 2.0f);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        canvas.save();
        canvas.clipRect(new RectF(0, 0, width, height));
        canvas.drawBitmap(picture, matrix, paint);
        canvas.restore();
        // The frame is drawn last, at its own size, so the picture shows only through the frame's
        // transparent areas.
        canvas.drawBitmap(frame, 0, 0, paint);
        return out;
    }

    public void apply() {
        if (bitmapListener == null) {
            return;
        }
        // resultBitmap stays null until setPosition has rendered; in that case the untouched
        // source is applied, or the panel closes when there is no picture at all.
        if (resultBitmap == null) {
            if (sourceBitmap == null) {
                bitmapListener.onClosed(false);
                return;
            }
            resultBitmap = sourceBitmap;
        }
        bitmapListener.onBitmapApplied(resultBitmap);
    }
}
