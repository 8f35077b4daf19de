package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import app.effect.core.ui.ads.BannerLoader;
import app.effect.core.ui.model.decorate.DecorateItem;
import app.effect.core.ui.model.params.EffectParams;
import app.photo.editor.adapter.StickerAdapter;
import app.photo.editor.data.OverlayData;
import app.photo.editor.dialog.ActionDialogs;
import app.photo.editor.fragment.AdjustFragment;
import app.blur.effect.FilterFragment;
import app.photo.editor.fragment.FrameImageFragment;
import app.photo.editor.fragment.PanelFragment;
import app.photo.editor.fragment.StickerFragment;
import app.photo.editor.helper.AdConfig;
import app.photo.editor.helper.AppUtils;
import app.photo.editor.helper.MaterialHelper;
import app.photo.editor.helper.SubscriptionHelper;
import app.photo.editor.util.DeviceUtils;
import app.photo.editor.util.EventLogger;
import app.photo.editor.view.item.MaterialItem;
import app.photo.editor.view.item.OnMaterialItemListener;
import app.photo.editor.view.item.StickerView;
import app.photo.editor.view.text.TextFragmentHelper;
import beautyroom.easy.blur.photo.auto.background.R;
import com.garreza.photo.widgets.textsticker.DecorateView;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends d.m.a.c_2 implements OnMaterialItemListener {
    public static final int[] buttonIds;

    public ImageButton actionButton;
    public RelativeLayout contentLayout;
    public LinearLayout footerLayout;
    public StickerFragment stickerFragment;
    public AdjustFragment adjustPanel2;
    public FrameImageFragment frameFragment;
    public PanelFragment panelFragment;
    public SeekBar seekBar;
    public LinearLayoutManager horizontalLayoutManager;
    public HorizontalScrollView toolScroll;
    public boolean hasFrames2;
    public int startMode;
    public int frameSource;

    public String imagePath;
    public TextFragmentHelper dataManager;
    public List<String> assetNames = new ArrayList<>();

    public d.m.a.c_2 activityRef = this;
    public RelativeLayout rootLayout;
    public i.a.a.a.a.a drawingAdapter;
    public FilterFragment blurController;
    public Bitmap backgroundBitmap;
    public EditCanvasView blurView;
    public ImageView backFrameView;
    public Button[] toolButtons;
    public MaterialHelper progressDialog;
    public int selectedTool;
    public Bundle extras;
    public int canvasHeight = 0;
    public int canvasWidth = 0;
    public boolean hasChanges = false;
    public boolean isAlphaMode = false;
    public boolean isAnimating = false;
    public EffectParams adjustParams;
    public Bitmap originalBitmap2;
    public boolean isEditable = true;
    public List<MaterialItem> cutItems = new ArrayList<>();
    public List<MaterialItem> currentFrames = new ArrayList<>();

    public FrameLayout stickerContainer;

    public int defaultIntensity = 3;
    public float adHeight;

    /**
     * Renders the canvas off the UI thread, then on the UI thread clears stickers and hands the
     * result to the canvas as its eraser bitmap. blurView is read when each step runs, so a
     * reloadCanvas in between targets the new view.
     */
    public class BlurBitmapTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... unused) {
            return blurView.renderBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);
            // The dialog shown in onPreExecute is always dismissed here, before the sticker views
            // are cleared.
            getProgressDialog(FrameEditorActivity.this).dismiss();
            stickerContainer.removeAllViews();
            if (!getPreviewViews(FrameEditorActivity.this).isEmpty()) {
                refreshFrameLayout(FrameEditorActivity.this);
            }
            setTextSticker(FrameEditorActivity.this, null);
            blurView.setBlurEraserBitmap(bmp);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getProgressDialog(FrameEditorActivity.this).show();
        }
    }

    /**
     * Connects in the constructor, scans one file once connected, and disconnects after the scan,
     * so each instance serves a single scan.
     */
    public final class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection connection;

        public MediaScannerClient(Context context, File file, String type) {
            filePath = file.getAbsolutePath();
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }

    public boolean autoFitEnabled = true;

    public int containerId = R.id.pip_text_view_fragment_container;

    public StickerAdapter stickerAdapter;
    public Context appContext = this;
    public StickerView stickerView;
    /**
     * Alpha applied to the canvas border paint, 0..255.
     */
    public int overlayAlpha = 255;
    /**
     * -1 means no sticker position is selected.
     */
    public int currentStickerPos = -1;

    public boolean hasScrolled = false;

    public boolean framesReady = false;

    @Override
    public void onFrameItemClicked(MaterialItem item, int pos) {
    }

    /**
     * True only when the "cut" asset folder has at least one entry. A listing failure counts as
     * none.
     */
    public final boolean hasCutAssets() {
        try {
            String[] files = this.getAssets().list("cut");
            return files.length > 0;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Linear blend from ref at input 0 to final_scale at input 100. For example, ref 1,
     * final_scale 3 and input 50 give 1 + 2 * 50 / 100 = 2. Inputs outside 0..100 extrapolate past
     * either end.
     */
    public float interpolate(int input, final float ref, final float final_scale) {
        return ref + ((final_scale - ref) * (input)) / 100f;
    }

    /**
     * The base bitmap is read only for its size. The result is a same-sized, fully black ARGB_8888
     * bitmap.
     */
    public Bitmap createBlackBitmap(Bitmap baseBitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.BLACK); // Fill the new bitmap with black color
        return newBitmap;
    }

    public void applyAdjustment() {
        adjustPanel2.updatePreview(originalBitmap2, adjustParams);
        setPipEffectVisible(true);
    }

    public void openShopForResult(int requestCode) {
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("request", requestCode);
        startActivityForResult(intent, requestCode);

    }

    /**
     * Shows the sticker button when bundled sticker assets or a downloaded pack exist. On a
     * listing failure the button keeps its current visibility.
     */
    public final void updateStickerButtonVisibility() {
        try {
            // 1. Check the app sticker asset folders
            String[] stickerAssets = getAssets().list("stickers");
            String[] stickerAssetsDefault = getAssets().list("stickerDefault");
            boolean hasStickerAssets = (stickerAssets != null && stickerAssets.length > 0) || (stickerAssetsDefault != null && stickerAssetsDefault.length > 0);

            // 2. Check the downloaded sticker folder
            File downloadDir = AppUtils.getStorageDir(this, "/s/", "");
            // listFiles returns null when the directory is missing or unreadable, hence the null
            // check below.
            File[] downloadedStickers = downloadDir.listFiles();

            // 3. A downloaded pack counts when it is a directory holding more than one file
            boolean hasDownloadedStickers = false;

            if (downloadedStickers != null && downloadedStickers.length > 0) {
                for (File dir : downloadedStickers) {
                    if (dir.isDirectory() && AppUtils.isStickerFolder(dir.getName())) {
                        if (dir.listFiles().length > 1) {
                            hasDownloadedStickers = true;
                            break;
                        }
                    }
                }
            }

            // 4. Final Visibility Decision
            if (hasStickerAssets || hasDownloadedStickers) {
                findViewById(R.id.button_pip_sticker).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.button_pip_sticker).setVisibility(View.GONE);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * num is the request code returned to onActivityResult. Without an app to pick from, a toast
     * is shown instead.
     */
    public void openImagePicker(int num) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), num);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(FrameEditorActivity.this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies the launch extras once; extras must be set before this runs. When "shop" is true the
     * extras are expected to carry "typeItem".
     */
    public final void applyIntentOptions() {


        boolean shop = extras.getBoolean("shop", false);
        boolean frameOpened = false;
        String typeItem;
        if (shop) {
             typeItem = extras.getString("typeItem");
            if (typeItem.equals("background")) {
                // A zero delay still defers loading until the current message finishes, so the
                // rest of this method runs first.
                new Handler().postDelayed(() -> loadPackageFrame(), 0);
            } else if (typeItem.equals("frame")) {
                // Reuse the existing frame fragment if it is still attached
                frameFragment = (FrameImageFragment) u().d("frameImageFragment");
                if (frameFragment == null || !frameFragment.h0()) {
                    setupFrameImageFragment();
                }
                new Handler().postDelayed(() -> initFrameImage(), 100);
                // Keeps showPipTool below from replacing the frame page just opened.
                frameOpened = true;
            } else if (typeItem.equals("sticker")) {
                // Stops the hasFrames2 branch below from jumping to page 0 over the sticker page.
                hasScrolled = true;
                new Handler().postDelayed(() -> showPackageFrame(), 50);
            }
        }


        if (startMode == -3)
            new Handler().postDelayed(() -> selectPipMode(), 100);


        if (autoFitEnabled && !frameOpened) {
            showPipTool();
        }

        boolean openMotion = extras.getBoolean("openMotion", false);
        boolean openPip = extras.getBoolean("openPIP", false);
        boolean openGlitch = extras.getBoolean("openGlitch", false);
        boolean openSplash = extras.getBoolean("openSplash", false);
        boolean openBrush = extras.getBoolean("openBrush", false);
        boolean openCrop = extras.getBoolean("openCrop", false);
        boolean openBlur = extras.getBoolean("openBlur", false);
        String selectedSticker = extras.getString("selectedSticker", null);

        // Only the first set flag acts, in this priority: motion, pip, glitch, splash, brush,
        // crop, blur, then frames, then a selected sticker, then a frame type.
        if (openMotion) {
            resetToolSelection();
        } else if (openPip) {
            findViewById(R.id.button_pip_pip).setVisibility(View.VISIBLE);
            showPipFragment();
        } else if (openGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.VISIBLE);
            setupGlitchFragment();
        } else if (openSplash) {
            findViewById(R.id.button_pip_color).setVisibility(View.VISIBLE);
            applyColorSplash();
        } else if (openBrush) {
            findViewById(R.id.button_pip_brush).setVisibility(View.VISIBLE);
            showBrushFragment();
        } else if (openCrop) {
            showCropFragment();
            showPipTool();
        } else if (openBlur) {
            applyBlurEffect();
        } else if (hasFrames2) {
            // Frames are available: open the frame page on the first item
            if (!hasScrolled && framesReady) {
                showPage(0);
                selectStickerAt(0);
                selectFrameOverlayTool();
            }
        } else if (selectedSticker != null && !selectedSticker.equals("")) {
            // The default overlay is selected by the position passed in the extras
            if (!selectedSticker.equals("_default_overlay")) {
                showPipTool();
            } else if (stickerAdapter != null) {
                showPage(8);
                int defaultStickerPos = extras.getInt("selectedStickerPos", -1);
                // The default of -1 means no overlay is selected. The position is also checked
                // against the overlay list size before use.
                if (defaultStickerPos >= 0) {
                    List<MaterialItem> stickers = OverlayData.overlays;
                    if (stickers != null && stickers.size() > defaultStickerPos) {
                        MaterialItem item = stickers.get(defaultStickerPos);
                        blurController.selectOverlay(true, item.source);
                        blurController.applyOverlay();
                        stickerAdapter.setSelectedPosition(defaultStickerPos);
                        if (horizontalLayoutManager != null) {
                            horizontalLayoutManager.u1(defaultStickerPos);
                        }
                    }
                }
            }
        } else {
            extras.getString("selectedPackFrame", null);
            int selectedFrameType = extras.getInt("selectedFrameType", -1);

            // Frame type 0 selects the frame at selectedFrameRes and sets frameSource to -2. Type
            // 2 opens the overlay tool with no selection. Type -2 shows page 9. The default -1
            // changes nothing.
            if (selectedFrameType == 0) {
                int selectedFrameRes = extras.getInt("selectedFrameRes", 0);
                selectStickerAt(selectedFrameRes);
                selectFrameOverlayTool();

                if (selectedFrameType == 1) { // frame user
                    frameSource = -1;
                } else if (selectedFrameType == 0) { // frame from package
                    frameSource = -2;
                }
            } else if (selectedFrameType == 2) {
                selectFrameOverlayTool();
            } else if (selectedFrameType == -2) {
                showPage(9);
            }
        }

        // The hide flags run after the open branches, so "hideGlitch" hides the glitch button even
        // when "openGlitch" made it visible.
        boolean hideEffect = extras.getBoolean("hideEffect", false);
        boolean hideBlur = extras.getBoolean("hideBlur", false);
        boolean hideGlitch = extras.getBoolean("hideGlitch", false);

        if (hideEffect) {
            findViewById(R.id.button_pip_blur_effect).setVisibility(View.GONE);
        }
        if (hideBlur) {
            findViewById(R.id.button_pip_blur).setVisibility(View.GONE);
        }
        if (hideGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.GONE);
        }

        if (isEditable) {
            setLayerMargins(0, 0, 0, 0);
        }

        // On tablets the footer scrolls to the buttons after 500 ms and back to the left after
        // 1500 ms. The second delay must stay longer than the first.
        boolean tabletSize = DeviceUtils.isTablet(this);
        if (tabletSize) {
            final int TIME_RESUME = 500;
            final int TIME_FIRST_SCROLL = 1500;
            // horizontal footer
            LinearLayout buttonsContainer = findViewById(R.id.square_footer_inner_container);
            toolScroll.postDelayed(() -> {
                scrollToChild(buttonsContainer);
            }, TIME_RESUME);


            toolScroll.postDelayed(() -> {
                scrollToLeft();
            }, TIME_FIRST_SCROLL);
        }

    }

    public final void resetStateHook() {
    }

    /**
     * Matches by substring and the first hit wins, so "a" matches "abc". With no match
     * currentFrames is left as it was. assetNames and cutItems must stay index-aligned.
     */
    public final void selectItemByName(String fileNameWithoutExt) {
        int itemIndex = -1;

        // Find the index of the frame that matches the file name
        for (int i = 0; i < assetNames.size(); i++) {
            if (assetNames.get(i).contains(fileNameWithoutExt)) {
                itemIndex = i;
                break;
            }
        }

        if (itemIndex != -1) {
            int itemID = cutItems.get(itemIndex).getId();
            currentFrames = loadCutItems(assetNames.get(itemIndex), itemID);
            setupPatternList(currentFrames, false);
        }
    }

    public float scaleFactor;

    /**
     * Nine slots in a fixed order. Code indexing toolButtons relies on this order.
     */
    public final void initToolButtons() {
        toolButtons = new Button[9];
        toolButtons[0] = findViewById(R.id.button_frame_overlay);
        toolButtons[1] = findViewById(R.id.button_pip);
        toolButtons[2] = findViewById(R.id.button_pip_layout);
        toolButtons[3] = findViewById(R.id.button_pip_sticker);
        toolButtons[4] = findViewById(R.id.button_pip_blender);
        toolButtons[5] = findViewById(R.id.button_pip_blur);
        toolButtons[6] = findViewById(R.id.button_pip_watermark);
        toolButtons[7] = findViewById(R.id.button_pip_cartoon);
        toolButtons[8] = findViewById(R.id.button_overlay);
    }

    public final void initLayoutAndAds() {
        progressDialog = new MaterialHelper(this);
        // Density times 140 dp; density 2 gives 280 px.
        scaleFactor = getResources().getDisplayMetrics().density * 140;

        WindowManager wm = this.getWindowManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            canvasWidth = size.x;
            canvasHeight = size.y;
        } else {
            Display d = wm.getDefaultDisplay();
            canvasWidth = d.getWidth();
            canvasHeight = d.getHeight();
        }

        rootLayout = findViewById(R.id.layout_pip_main);

        // Banner Ad
        if (AdConfig.isBannerEnabled()) {
            // With the banner disabled adHeight stays 0 and the container's height is set to 0.
            adHeight = AdSize.j.b(this);
        } else {
            adHeight = 0;
            FrameLayout bannerAdView = findViewById(R.id.fml_frame_sponsored);
            ViewGroup.LayoutParams params = bannerAdView.getLayoutParams();
            params.height = 0;
        }

        // Premium users get no banner, and the container is hidden.
        if (!SubscriptionHelper.isPremium(appContext)) {
            BannerLoader.load(this, findViewById(R.id.fml_frame_sponsored), 1);
        } else {
            findViewById(R.id.fml_frame_sponsored).setVisibility(View.GONE);
        }

    }

    public final void showStickerPack(String packName) {
        if (stickerFragment != null) {
            int packIndex = stickerFragment.indexOfPack(packName);
            stickerFragment.refreshPacks();
            stickerFragment.selectPack(packIndex);
        }
        if (stickerFragment != null) {
            stickerFragment.openPack(packName);
        }
        showPage(3);
        selectedTool = R.id.button_pip_sticker;
        EventLogger.log(this, "Frame-Sticker");
    }

    /**
     * Effect params are reapplied only when either level is nonzero, but update always runs.
     * adjustParams must be non-null whenever blurController is.
     */
    public final void reloadCanvas(Bitmap bitmap) {
        setSourceBitmap(bitmap);
        if (blurController != null) {
            blurController.setBitmap(originalBitmap2);
            if (adjustParams.secondaryLevel != 0 || adjustParams.primaryLevel != 0) {
                blurController.setEffectParams(adjustParams);
            }
            blurController.update(currentStickerPos, adjustParams);
        }
        // Replace the canvas view with a fresh one centered in the root layout
        rootLayout.removeView(blurView);
        blurView = new EditCanvasView(activityRef);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Carries the current overlay alpha (0..255, 255 opaque) onto the new view.
        blurView.borderPaint.setAlpha(overlayAlpha);
        // Index 0 puts the canvas below every other child of the root layout.
        rootLayout.addView(blurView, 0, params);
        applyFrameBitmap();
    }

    /**
     * Passing true also re-renders the eraser bitmap in the background with a progress dialog.
     */
    public final void saveAndRefresh(boolean renderBlur) {
        animateToolbarsIn();
        if (renderBlur) {
            new BlurBitmapTask().execute();
        }
        showEditorHeader();
    }

    /**
     * Each tap first finishes any bitmap sticker and deselects the sticker view. Page tools record
     * their id in selectedTool, while one-shot actions reset it to -1.
     */
    public void myClickHandler(View view) {
        finishBitmapSticker(false);
        if (stickerView != null) {
            stickerView.setViewSelected(false);
        }
        int id = view.getId();

        // Tapping the selected tool again, or the dispersion tool, clears the selection
        if (selectedTool == id || id == R.id.button_pip_dispersion) {
            showPage(9);
            selectedTool = -1;
        } else if (id == R.id.button_frame_overlay) {
            showPage(0);
            selectedTool = id;
        } else if (id == R.id.button_overlay) {
            showPage(8);
            selectedTool = id;
        } else if (id == R.id.button_pip_sticker) {
            // The sticker page clears the frame bitmaps and resets the canvas matrix.
            setFrameBitmaps(0, null, null);
            showPage(3);
            selectedTool = id;
            EventLogger.log(this, "Frame-Sticker");
            blurView.resetMatrix();
        } else if (id == R.id.button_pip_text) {
            showPage(9);
            if (dataManager != null) {
                dataManager.show(activityRef, stickerContainer, containerId);
            }
            selectedTool = -1;
            EventLogger.log(this, "Frame-Text");
        } else if (id == R.id.button_pip_adj) {
            showPage(9);
            applyAdjustment();
            selectedTool = -1;
            EventLogger.log(this, "Frame-Adjustment");
        } else if (id == R.id.button_pip) {
            showPage(1);
            selectedTool = id;
            EventLogger.log(this, "Frame-FrameBtn");
        } else if (id == R.id.button_save_pip_image) {
            // A non-editable session never has pending changes, so save goes straight to the
            // dialog.
            if (!isEditable) {
                hasChanges = false;
            }
            // With pending changes the first save tap commits the matrix and re-renders. A later
            // tap, with no changes left, opens the save dialog.
            if (hasChanges) {
                blurView.saveMatrix();
                hasChanges = false;
                removeMaskViews();
                saveAndRefresh(true);
            } else {
                ActionDialogs.show(this, Integer.valueOf(defaultIntensity));
            }
        } else if (id == R.id.button_cancel_pip_image) {
            if (!isEditable) {
                hasChanges = false;
            }
            // With pending changes cancel returns to default mode. Otherwise it asks to discard.
            if (hasChanges) {
                blurView.saveMatrix();
                resetToDefaultMode();
            } else {
                confirmDiscard();
            }
        } else if (id == R.id.button_pip_layout) {
            showPage(2);
            selectedTool = id;
            EventLogger.log(this, "Frame-Tool");
        } else if (id == R.id.button_straighten_rotate_left) {
            // Codes by button: 3 rotates left, 2 rotates right, 5 flips horizontally, 4 flips
            // vertically.
            blurView.setScaleMatrix(3);
        } else if (id == R.id.button_straighten_rotate_right) {
            blurView.setScaleMatrix(2);
        } else if (id == R.id.button_straighten_flip_horizontal) {
            blurView.setScaleMatrix(5);
        } else if (id == R.id.button_straighten_flip_vertical) {
            blurView.setScaleMatrix(4);
        } else if (id == R.id.button_pip_crop) {
            showPage(9);
            showCropFragment();
            selectedTool = -1;
            EventLogger.log(this, "Frame-Crop");
        } else if (id == R.id.button_pip_blur) {
            applyBlurEffect();
        } else if (id == R.id.button_pip_brush) {
            showBrushFragment();
        } else if (id == R.id.button_pip_blender) {
            showPage(4);
            selectedTool = id;
        } else if (id == R.id.btn_sticker_shop) {
            // 2311 is both the request code and the "request" extra the shop receives.
            openShopForResult(2311);
        } else if (id == R.id.button_pip_cut) {
            showPage(9);
            selectedTool = -1;
            // Request code 9 marks the result of picking an image for the cut tool.
            openImagePicker(9);
        } else if (id == R.id.button_pip_motion) {
            resetToolSelection();
        } else if (id == R.id.button_pip_watermark) {
            showPage(6);
            selectedTool = id;
        } else if (id == R.id.button_pip_pip) {
            showPipFragment();
        } else if (id == R.id.button_pip_glitch) {
            setupGlitchFragment();
        } else if (id == R.id.button_pip_color) {
            applyColorSplash();
        } else if (id == R.id.button_pip_blur_effect) {
            showEffectFragment();
        } else {
            // Other buttons belong to the adjustment panel
            AdjustFragment panel = this.adjustPanel2;
            if (panel != null && panel.h0()) {
                panel.myClickHandler(view);
            }
        }
    }

    public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Every child added to the watched group must be a DecorateView, or this cast throws.
            DecorateView view = (DecorateView) child;
            view.setOnDecorateViewTouchUp(new DecorateView.OnTouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem decorate) {
                    // On touch up the item takes the transform current at that moment, not the one
                    // at the time it was added.
                    decorate.applyMatrix(getTransformMatrix());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }
}
