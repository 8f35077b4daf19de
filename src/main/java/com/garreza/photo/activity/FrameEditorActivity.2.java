package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.RecyclerView;

import beautyroom.easy.blur.photo.auto.background.R;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.canvas.WaterMarkView;
import com.garreza.photo.widgets.textsticker.DecorateView;

import d.m.a.c_2;
import d.m.a.n_2;

import photo.editor.app.adapter.ColorAdapter;
import photo.editor.app.adapter.OptionAdapter;
import photo.editor.app.adapter.TabAdapter;
import photo.editor.app.adapter.WatermarkAdapter;
import photo.editor.app.fragment.AdjustFragment;
import app.blur.effect.BlurEffectFragment;
import app.blur.effect.CropFragment;
import app.blur.effect.FilterFragment;
import app.blur.effect.FilterFragment2;
import app.blur.effect.GlitchFragment;
import app.blur.effect.MotionFragment;
import photo.editor.app.fragment.PipFragment;
import photo.editor.app.fragment.ToolFragment;
import photo.editor.app.util.AppToasts;
import photo.editor.app.util.AppUtils;
import photo.editor.app.util.ChooserUiHelper;
import photo.editor.app.util.MaterialHelper;
import photo.editor.app.view.data.DataManager;
import photo.editor.app.view.sticker.EraserView;
import photo.editor.app.view.sticker.MaterialItem;
import photo.editor.app.view.sticker.OnMaterialSelectedListener;
import photo.editor.app.view.sticker.StickerView;
import photo.effects.lib.core.dialog.DialogHelper;
import photo.effects.lib.core.draw.effect.EffectParams;
import photo.effects.lib.core.draw.text.DecorateItem;
import photo.effects.lib.core.task.BackgroundTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity implements OnMaterialSelectedListener. Frame and cut lists are built from asset
 * folders, or for type 0 from files under the app's bg directory. The list position a user picks
 * is later used as an index into fontNames or assetNames, so each list must be shown in the same
 * order as the array it was built from.
 */
@TargetApi(13)
public class FrameEditorActivity extends c_2 implements OnMaterialSelectedListener {

    public static final int[] PRESET_SIZES;
    public LinearLayout mainPanel;
    public LinearLayout layerPanel;
    public LinearLayout stickerPanel;
    public ImageButton applyButton;
    public ImageButton redrawCutButton;
    public LinearLayout alphaPanel;
    public ImageButton brushButton;
    public LinearLayout hairColorLayout;
    public int currentTabIndex;
    public Matrix imageMatrix;
    public ColorAdapter colorAdapter;
    public Bundle extras;
    public SeekBar opacitySeekBar;
    public EraserView eraserView;
    public StickerView stickerView;
    public LinearLayout blurLayout;
    public EditCanvasView blurView;
    public SeekBar motionBlurDistanceBar;
    public SeekBar blendSeekBar;
    public SeekBar alphaSeekBar;
    public SeekBar focalHorizontalSeek;
    public Button[] toolButtons;
    public i.a.a.a.a.a stickerAdapter;
    public DataManager dataManager;
    public float scaleFactor;
    public ViewFlipper viewFlipper;
    public ImageView backFrameView;
    public StickerView currentSticker;
    public String[] fontNames;
    public ImageView assetHintView;
    public ToolFragment toolFragment;
    public FilterFragment2 filterFragment2;
    public CropFragment activeFragment;
    public View addTextWatermarkView;
    public AdjustFragment adjustPanel3;
    public BlurEffectFragment blurController;
    public View bottomBar;
    public GlitchFragment effectController;
    public OptionAdapter adjustPanel2;
    public HorizontalScrollView toolScroll;
    public PipFragment colorPicker;
    public OptionAdapter bottomRuler;
    public List<MaterialItem> frameItems;
    public String imagePath;
    public MotionFragment eraserController;
    public WaterMarkView waterMarkView;
    public BackgroundTask adLoader;
    public boolean adShown;
    public MaterialHelper progressDialog;
    public FilterFragment blurFragment2;
    public float adHeight;
    public int frameRotation;
    public Bitmap backupBitmap;
    public int blurAmount;
    public Bitmap resultBitmap;
    public EffectParams adjustParams;
    public SeekBar strengthSeekBar;
    public LinearLayout bottomBar2;
    public SeekBar colorBar;
    public int selectedTool;
    public TextView sizeText;
    public TextView titleText;
    public TabAdapter colorPickerAdapter;
    public TextView titleText2;
    public RecyclerView frameList3;
    public CircleSizePaint circlePaint;
    public RecyclerView bottomRecycler;
    public Bitmap originalBitmap2;
    public FrameLayout frameContainer;
    public LinearLayout eraserToolLayout;
    public FrameLayout editorContainer;
    public LinearLayout bottomPanel;
    public Bitmap originalBitmap;
    public Context appContext = this;
    public int imageMode = 2;
    public Matrix transformMatrix = new Matrix();
    public Matrix transformMatrix2 = new Matrix();
    public int lastButtonId2 = -1;
    public boolean autoSave = true;
    public int overlayAlpha = 255;
    public List<String> assetNames = new ArrayList<>();
    public boolean hasChanges = false;
    public boolean isAnimating = false;
    public boolean isEditable = true;
    public List<MaterialItem> cutItems = new ArrayList<>();
    public List<MaterialItem> currentFrames = new ArrayList<>();
    public List<MaterialItem> frameList2 = new ArrayList<>();
    public boolean hasLoadedCut = false;
    public int currentStickerPos = -1;
    public ArrayList<View> pendingViews = new ArrayList<>();
    public int defaultIntensity = 3;
    public int selectedToolId;
    public Bitmap pendingBitmap;
    public boolean hasBitmapFile;
    public boolean hideFrame;

    /**
     * This does nothing while the text watermark view is on screen. Otherwise it toggles the bar:
     * hiding it shows page 9 and clears the selected tool, and showing it shows page 6 and selects
     * the watermark tool.
     */
    private void toggleBottomBar() {
        if (addTextWatermarkView != null) {
            if (addTextWatermarkView.getVisibility() == View.VISIBLE) {
                return;
            }
        }
        if (bottomBar.getVisibility() == View.VISIBLE) {
            // INVISIBLE, not GONE, so the bar keeps its space and the layout does not shift.
            bottomBar.setVisibility(View.INVISIBLE);
            showPage(9);
            selectedToolId = -1;
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            showPage(6);
            selectedToolId = R.id.button_pip_watermark;
        }
    }

    private void onExitDialogConfirm(DialogInterface dialog, int which) {
        DialogHelper.runAfter(this, () -> exitEditor());
    }

    private void openSaveAndShare(String choose) {
        Intent intent = new Intent(appContext, SaveAndShareActivity.class);
        Bundle bundle = new Bundle();

        // With a null choice no activity is started.
        if (choose != null) {
            bundle.putString("KEY_CHOOSE", choose);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void onCutItemSelected(boolean isTemplates, MaterialItem item, int position) {
        if (isTemplates) {
            // Selected an outer folder, load inner items
            currentFrames = loadCutItems(assetNames.get(position), item.getType());
            setupPatternList(currentFrames, false);
        } else {
            // Selected an inner item, apply it
            applyPatternAsync(item, position);
        }
    }

    private void updateTabSelection(int previous, int current) {
        // Either holder may be null; that indicator is then left unchanged.
        TabAdapter.ViewHolder holder = (TabAdapter.ViewHolder) frameList3.Y(previous);
        if (holder != null) {
            holder.indicatorView.setVisibility(View.INVISIBLE);
        }
        holder = (TabAdapter.ViewHolder) frameList3.Y(current);
        if (holder != null) {
            holder.indicatorView.setVisibility(View.VISIBLE);
        }
    }

    private void onFrameItemSelected(boolean isTemplates, MaterialItem item, int position) {
        if (isTemplates) {

            // position indexes the folder names stored by the last loadAllFrames call.
            frameList2 = loadFrameItems(fontNames[position]);
            setupOverlayList(frameList2, false);
        } else {

            applyFrameAt(item, position);
        }
    }

    private void updateLayerVisibility(LinearLayout panel, MaterialItem item, int key) {
        // Picking the option that is already selected changes nothing. Key 0 drops originalBitmap
        // and hides the panel; any other key applies the item's effect and shows it.
        if (adjustPanel2.getSelectedPosition() != key) {
            int visibility;
            if (key == 0) {
                originalBitmap = null;
                visibility = View.GONE;
                if (blurView != null) {
                    blurView.postInvalidate();
                }
            } else {

                blurController.applyEffect(true, item.data);
                blurController.refreshPreview();
                visibility = View.VISIBLE;

            }


            panel.setVisibility(visibility);
            adjustPanel2.setSelectedPosition(key);
        }
    }

    private void onWatermarkMenuClick(WatermarkAdapter menu, View view) {

        menu.setSelectedPosition(-1);
        waterMarkView.reset();
    }

    private void restoreEraserUi() {
        applyButton.setSelected(true);
        brushButton.setSelected(false);
        redrawCutButton.setSelected(false);
        // Stored eraser size and hardness default to 50 when nothing has been saved yet.
        int progress = AppToasts.getInt(this, "sizeEraserSticker", 50);
        int progress2 = AppToasts.getInt(this, "hardnessEraser", 50);
        strengthSeekBar.setProgress(progress);
        colorBar.setProgress(progress2);
        // The size's upper bound is the content width divided by 5 in integer division, so a width
        // of 1000 gives 200. It is 0 if the view has not been laid out.
        eraserView.setSizeEraser((int) interpolate(progress, 0.0F, stickerView.contentView.getWidth() / 5));
        eraserView.setHardnessEraser(progress2);
    }

    private void setBlurBitmap2(Bitmap bitmap) {
        addSticker(bitmap, true);

    }

    private void onPickerButtonClick(View view) {
        openPicker(2313);
    }

    private void onPatternButtonClick(View view) {
        setupPatternList(loadPatternGroups(), true);
    }

    private void onFrameButtonClick(View view) {
        setupOverlayList(loadAllFrames(), true);
    }

    private void onPanelClosed() {
        closeSubPanels();
        updateToolbar();
    }

    private void exitEditor() {
        ChooserUiHelper.release(this);
        finish();
    }

    private void showPreviewBitmap(int i) {

        refreshOverlay(pendingBitmap);

        setFrameBitmaps(i, null, null);

        updateTransparencyLabel(true);
    }

    private void loadFrameBitmap(MaterialItem item, int position) {

        // Type 3 is read from bundled assets and type 0 from a file path. Any other type leaves
        // pendingBitmap holding the previous bitmap.
        if (item.getType() == 3) {
            pendingBitmap = loadAssetBitmap(item.getPath());
        } else if (item.getType() == 0) {
            pendingBitmap = BitmapFactory.decodeFile(item.getPath());
        }

        // The decode runs on the calling thread; only the preview update is posted, so view
        // changes happen on the main thread whichever thread called this.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> showPreviewBitmap(position));
    }

    public final List<MaterialItem> loadAllFrames() {
        backFrameView.setVisibility(View.GONE);

        List<MaterialItem> list = new ArrayList<>();
        try {
            // This overwrites fontNames, which onFrameItemSelected indexes by list position.
            fontNames = getAssets().list("frames");
            if (fontNames != null && fontNames.length > 0) {

                for (int i = 0; i < fontNames.length; i++) {
                    try {
                        String[] files = getAssets().list("frames/" + fontNames[i]);

                        // Only the first file of each folder becomes that folder's entry. If a
                        // folder is empty, files[0] throws an exception that is not an
                        // IOException, so the outer catch ends the loop and returns the entries
                        // built so far.
                        String item = "frames/" + fontNames[i] + "/" + files[0];

                        MaterialItem newItem = new MaterialItem(-1, item);
                        newItem.setType(3);
                        list.add(newItem);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    public final List<MaterialItem> loadFrameItems(String folderName) {
        List<MaterialItem> list = new ArrayList<>();
        String[] files;
        try {
            files = getAssets().list("frames/" + folderName);
            for (String file : files) {
                String item = "frames/" + folderName + "/" + file;
                MaterialItem newItem = new MaterialItem(-1, item);
                newItem.setType(3);
                list.add(newItem);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    public final List<MaterialItem> loadCutItems(String folderName, int type) {
        // The hint view is shown until hasLoadedCut becomes true.
        if (!hasLoadedCut) {
            assetHintView.setVisibility(View.VISIBLE);
        }
        List<MaterialItem> list = new ArrayList<>();
        String[] files;
        if (type == 3) { // Bundled cut assets
            try {
                files = getAssets().list("cut/" + folderName);
                for (String file : files) {
                    String item = "cut/" + folderName + "/" + file;
                    MaterialItem newItem = new MaterialItem(-1, item);
                    newItem.setType(3);
                    list.add(newItem);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (type == 0) { // Local background files
            File folder = new File(
                    "/data/data/beautyroom.easy.blur.photo.auto.background/files/bg/" + folderName
            );
            // The folder must exist. list() returns null for a missing or unreadable folder, and
            // the loop below then throws.
            files = folder.list();
            for (String file : files) {
                // File names containing ".io" are skipped and never become items.
                if (file.contains(".io")) {
                    continue;
                }
                String path = "/data/data/beautyroom.easy.blur.photo.auto.background/files/bg/" + folderName + "/" + file;

                MaterialItem item = new MaterialItem(-1, path);
                item.setType(0);
                list.add(item);
            }
        }
        return list;
    }

    public final void selectFrameItem(int position) {
        // A position past the end falls back to the first item. currentFrames must not be empty,
        // or get(0) throws.
        if (position >= currentFrames.size()) {
            position = 0;
        }
        applyPatternAsync(currentFrames.get(position), position);
    }

    public final void setPanelMargins(int left, int top, int right, int bottom) {
        setMargins(stickerPanel, left, top, right, bottom);
        setMargins(mainPanel, left, top, right, bottom);
        setMargins(alphaPanel, left, top, right, bottom);
        setMargins(blurLayout, left, top, right, bottom);
        setMargins(hairColorLayout, left, top, right, bottom);
    }

    /**
     * This needs at least one folder under "cut" with at least one file in it. It returns null if
     * opening fails with an IOException or the stream cannot be decoded.
     */
    public final Bitmap loadDefaultCutBitmap() { // first image of the first cut folder
        Bitmap bitmap = null;
        try {
            String[] files = getAssets().list("cut");
            String[] file = getAssets().list("cut/" + files[0]);
            InputStream stream = getAssets().open("cut/" + files[0] + "/" + file[0]);
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public final void setMargins(View view, int left, int top, int right, int bottom) {
        // Only views whose layout params carry margins are changed; others are left as they are.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    public final void initEditorImage() {
        hasBitmapFile = hasCutAssets();

        // The && short-circuits, so "typeItem" is read only when "shop" is true, and then it must
        // be present.
        final boolean isCut = extras.getBoolean("shop", false)
                && extras.getString("typeItem").equals("background");
        if (blurAmount == -3) {
            View pipButton = findViewById(R.id.button_pip);
            if (hasBitmapFile) {
                // For a background item, a blank 500x500 ARGB bitmap is used in place of the first
                // bundled cut image.
                setCutBitmap(isCut ? Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888) : loadDefaultCutBitmap());
                isEditable = false;
                pipButton.setVisibility(View.VISIBLE);
                pipButton = findViewById(R.id.button_pip_cut);
                pipButton.setVisibility(View.VISIBLE);
            } else {
                pipButton.setVisibility(View.GONE);
            }
            hideFrame = true;
            try {
                // A missing file is only logged, and no sticker is added.
                FileInputStream fos = openFileInput("tmp191119");
                Bitmap blurBitmap = BitmapFactory.decodeStream(fos);
                // The no-argument Handler binds to the current thread's looper. The sticker is
                // therefore added after the current message finishes, and this must run on a
                // thread that has a looper.
                Handler mainHandler = new Handler();
                mainHandler.post(() -> setBlurBitmap2(blurBitmap));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // A mutable bitmap lets later steps change the pixels in place.
                options.inMutable = true;


                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                // A width under 500 is scaled up and a width over 1500 is scaled down. A width of
                // 800 is kept. The second check also sees the result of scaleUp. If decodeFile
                // returns null, the exception is caught here and originalBitmap2 keeps its old
                // value.
                if (bitmap.getWidth() < 500) {
                    bitmap = AppUtils.scaleUp(bitmap);
                }
                if (bitmap.getWidth() > 1500) {
                    bitmap = AppUtils.scaleDown(bitmap);

                }
                originalBitmap2 = AppUtils.prepareBitmap(bitmap, imagePath, currentTabIndex);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        checkSaveLibLoaded();
    }

    public final void showPipFragment() {
        showPage(9);
        selectedToolId = -1;
        MotionFragment.Callback callback = new MotionFragment.Callback() {
            @Override
            public void onImageReady(Bitmap bitmap) {
                blurView.setBlurEraserBitmap(bitmap);
                n_2 transaction = u().a();
                transaction.m(colorPicker);
                transaction.f();


                redrawAfterChange(FrameEditorActivity.this);
            }

            @Override
            public void onFinished(boolean isEditable) {
                n_2 transaction = u().a();
                transaction.m(colorPicker);
                transaction.f();
            }
        };
        FrameLayout fragContainer = findViewById(R.id.motion_fragment_container);
        // Bringing the container to the front makes the fragment draw above its sibling views.
        fragContainer.bringToFront();
        // The tag must match the one used when the fragment is added. An existing instance is
        // reused, and only its callback and source bitmap are refreshed, so a second copy is never
        // added.
        colorPicker = (PipFragment) u().d("pip_fragment");
        if (colorPicker == null) {
            colorPicker = new PipFragment();
            // originalBitmap is used only when it exists, is not recycled, and imageMode is 0 or
            // 2; otherwise originalBitmap2 is used. The same rule is repeated in the else branch,
            // and the two must stay in step.
            if (originalBitmap == null || originalBitmap.isRecycled() || (imageMode != 0 && imageMode != 2)) {
                colorPicker.setSourceBitmap(originalBitmap2);
            } else {
                colorPicker.setSourceBitmap(originalBitmap);
            }
            colorPicker.setCallback(callback);
            colorPicker.v1(getIntent().getExtras());
            n_2 transaction = u().a();
            transaction.c(R.id.motion_fragment_container, colorPicker, "pip_fragment");
            transaction.g();
        } else {
            colorPicker.setCallback(callback);
            if (originalBitmap == null || originalBitmap.isRecycled() || (imageMode != 0 && imageMode != 2)) {
                colorPicker.setSourceBitmap(originalBitmap2);
            } else {
                colorPicker.setSourceBitmap(originalBitmap);
            }
        }
    }

    public Matrix getTransformMatrix() {
        // transformMatrix2 is reset just before the concat, so the result equals imageMatrix. The
        // returned object is the shared field, so a caller that keeps it will see it overwritten
        // on the next call.
        transformMatrix.reset();
        transformMatrix2.reset();
        transformMatrix.set(imageMatrix);
        transformMatrix.postConcat(transformMatrix2);
        return transformMatrix;
    }

    public final void syncColorSticker() {
        if (stickerView != null && colorAdapter != null) {
            colorAdapter.selectColor(stickerView.getColorStickerIndex());
        }
    }

    /**
     * Builds the blur bitmap off the UI thread. The progress dialog is shown before the work and
     * dismissed after it.
     */
    public class BlurEraserTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... voids) {
            return blurView.createBlurBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            progressDialog.dismiss();
            // Stickers are cleared and the pending views restored before the new eraser bitmap is
            // set.
            stickerContainer.removeAllViews();
            if (!pendingViews.isEmpty()) {
                restorePendingViews();
            }
            setEditingSticker(FrameEditorActivity.this, null);
            blurView.setBlurEraserBitmap(bitmap);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
    }

    public final class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scannerConnection;

        public MediaScannerClient(Context context, File file, String type) {
            // Connecting starts here. The scan waits for onMediaScannerConnected, because the
            // connection cannot scan before it is up.
            filePath = file.getAbsolutePath();
            (scannerConnection = new MediaScannerConnection(context, this)).connect();
        }

        @Override
        public void onMediaScannerConnected() {
            scannerConnection.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Each client scans one file and then disconnects.
            scannerConnection.disconnect();
        }
    }

    public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnTouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem item) {


                    // Each touch-up applies the current image transform to the item.
                    item.applyMatrix(getTransformMatrix());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }
}
