package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.common.core.toolkit.media.picker.image.ImagePicker;
import app.common.core.toolkit.runner.TaskRunner;
import app.common.core.toolkit.task.BackgroundTask;
import app.editor.core.adapter.FrameAdapter;
import app.editor.core.adapter.ItemAdapter;
import app.editor.core.data.FrameData;
import app.editor.core.fragment.AdjustFragment;
import app.editor.core.fragment.BlendFragment;
import app.editor.core.fragment.BrushFragment;
import app.editor.core.fragment.ColorFragment;
import app.blur.effect.CropFragment;
import app.editor.core.fragment.EffectFragment;
import app.blur.effect.FilterFragment;
import app.editor.core.fragment.FrameImageFragment;
import app.blur.effect.MotionFragment;
import app.editor.core.fragment.StickerFragment;
import app.editor.core.fragment.TextFragment;
import app.editor.core.fragment.ToolFragment;
import app.editor.core.permission.PermissionUtils;
import app.editor.core.tracking.Analytics;
import app.editor.core.util.AppUtils;
import app.editor.core.util.MatrixUtils;
import app.editor.core.util.PathUtils;
import app.editor.core.view.sticker.EditorListener;
import app.editor.core.view.sticker.EraserView;
import app.editor.core.view.sticker.GlitchView;
import app.editor.core.view.sticker.MaterialItem;
import app.editor.core.view.sticker.StickerController;
import app.editor.core.view.sticker.StickerView;
import app.editor.core.view.text.DataManager;
import app.editor.core.view.text.DecorView;
import beautyroom.easy.blur.photo.auto.background.R;
import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.canvas.WaterMarkView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(13)
public class FrameEditorActivity extends d.m.a.c_2 implements EditorListener {
    public static final int[] buttonIds;
    public LinearLayout mainPanel;
    public LinearLayout stickerPanel;
    public Bitmap originalBitmap;
    public LinearLayout skewToolLayout;
    public RelativeLayout eraserToolLayout;
    public LinearLayout alphaPanel;
    public LinearLayout hairColorLayout;
    public LinearLayoutManager layoutManager;
    public EraserView eraserView;
    public LinearLayoutManager horizontalLayoutManager;
    public StickerView stickerView;
    public RelativeLayout adjustLayout;
    public LinearLayout blurLayout;
    public boolean hasFrames;
    public EditCanvasView blurView;
    public RelativeLayout adjustPanel;
    public Animation slideInAnimation;
    public SeekBar motionBlurDistanceBar;
    public boolean adShown;
    public SeekBar motionBlurAngleBar;
    public SeekBar blurSeekBar;
    public View selectedView;
    public SeekBar focalHorizontalSeek;
    public Bitmap pendingBitmap;
    public StickerController stickerController;
    public SeekBar focalVerticalSeek;
    public ImagePicker imagePicker;
    public FrameLayout stickerContainer;
    public Bitmap cutBackgroundBitmap;
    public FrameLayout overlayContainer;
    public i.a.a.a.a.a blurAnimator;
    public ToolFragment toolFragment;
    public DataManager dataManager;
    public ImageView previewImage;
    public ViewFlipper toolFlipper;
    public StickerView photoStickerView;
    public int selectedToolId;
    public StickerFragment stickerFragment;
    public GlitchView glitchView;
    public FrameImageFragment frameImageFragment;
    public AdjustFragment adjustFragment;
    public MotionFragment motionFragment;
    public TextFragment textFragment;
    public BlendFragment blendFragment;
    public FilterFragment filterFragment;
    public ItemAdapter horizontalAdapter;
    public CropFragment cropFragment;
    public String imagePath;
    public EffectFragment effectFragment;
    public WaterMarkView waterMarkView;
    public BackgroundTask backgroundTask;
    public boolean isSaving;
    public ColorFragment colorFragment;
    public BrushFragment brushFragment;
    public int currentPosition;
    public SeekBar brushSizeSeekBar;
    public int selectedTool;
    public TextView titleText;
    public FrameAdapter frameAdapter;
    public TextView titleText2;
    public Bitmap drawBitmap;
    public CircleSizePaint circlePaint;
    public Bitmap backgroundBitmap;
    public Bitmap originalBitmap2;
    public LinearLayout layerPanel;
    public FrameLayout editorContainer;
    /**
     * These save codes are the types passed to recordSaveEvent, which decides logging from them.
     */
    public int saveQuitCode = 4;
    public int saveShareCode = 5;
    public int saveNormalCode = 3;
    public d.m.a.c_2 activity = this;
    /**
     * -1 means no frame is selected; applyFrameBitmap relies on that value.
     */
    public int selectedItemPosition = -1;
    public int containerId = R.id.pip_text_view_fragment_container;
    public List<String> assetNames = new ArrayList<>();
    public boolean hasChanges = false;
    public boolean isLoaded = false;
    public boolean isEditingStage = false;
    public boolean isHairColorMode = false;
    public boolean isAlphaMode = false;
    public boolean isAnimating = false;
    public boolean isEditable = true;
    public List<MaterialItem> frameItems = new ArrayList<>();
    public List<MaterialItem> cutItems = new ArrayList<>();
    public int lastSelectedPosition = -1;
    public boolean hasScrolled = false;
    public boolean framesReady = false;
    public boolean autoFitEnabled = true;
    public ArrayList<View> pendingViews = new ArrayList<>();

    public final class DecorateChildListener implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        /**
         * The scanner connects as soon as the listener is created. Scanning starts only once the
         * connection is up, and the scanner disconnects after the scan completes.
         */
        public DecorateChildListener(Context context, File file, String type) {
            filePath = file.getAbsolutePath();
            (scanner = new MediaScannerConnection(context, this)).connect();
        }

        @Override
        public void onMediaScannerConnected() {
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanner.disconnect();
        }
    }

    public final void hideBlurLayout() {
        // The mode flag is cleared together with the panel so the next back press does not try to
        // close it again.
        isAnimating = false;
        mainPanel.setVisibility(View.VISIBLE);
        blurLayout.setVisibility(View.GONE);
    }

    public final void removeStickerViews() {
        // Matching children are collected first and removed afterwards. Removing inside the index
        // loop would shift later children and skip some of them.
        int count = stickerContainer.getChildCount();
        final List<View> views = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            final View child = stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                views.add(child);
            }
        }
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            stickerContainer.removeView(view);
        }
    }

    public final void hideHairColorPanel() {
        isHairColorMode = false;
        mainPanel.setVisibility(View.VISIBLE);
        hairColorLayout.setVisibility(View.GONE);
    }

    public final void applyFrameBitmap() {
        Bitmap bitmap;
        // -1 means no frame is selected, so the unframed original is shown. Any other negative
        // position, or a missing adapter, leaves the watermark unchanged.
        if (selectedItemPosition == -1) {
            bitmap = originalBitmap2;
        } else {
            if (horizontalAdapter == null || selectedItemPosition < 0) {
                return;
            }
            bitmap = BitmapFactory.decodeResource(getResources(), horizontalAdapter.getItem(selectedItemPosition).resId);
        }
        showWatermarkView(bitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        int orientation = 0;
        // Request 2311 returns from the sticker screen. -1 is RESULT_OK, and a null intent is
        // ignored.
        if (requestCode == 2311 && resultCode == -1) {
            if (intent != null) {
                String stickerName = intent.getStringExtra("is_use_sticker");
                // After a completed download the category index is looked up before the list is
                // reloaded, and that index is selected once the reload is done.
                if (intent.getBooleanExtra("is_download_completed", false)) {
                    StickerFragment fragment = stickerFragment;
                    if (fragment != null) {
                        int index = fragment.indexOfCategory(stickerName);
                        stickerFragment.reloadCategories();
                        stickerFragment.selectCategory(index);
                    }
                } else if (stickerName != null && !stickerName.equals("")) {
                    StickerFragment fragment = stickerFragment;
                    if (fragment != null) {
                        fragment.useSticker(stickerName);
                    }
                }
            }
        } else if (requestCode == 9 && resultCode == -1) {
            // The orientation is read from the returned Uri before picking starts, so the cut
            // screen gets it along with the picked path.
            int orientationImage = getImageOrientation(intent.getData());
            ImagePicker picker = new ImagePicker(this);
            picker.setCallback(new ImagePicker.Callback() {
                @Override
                public void onImageReady() {
                    Intent cutIntent = new Intent(FrameEditorActivity.this.getApplicationContext(), CutActivity.class);
                    cutIntent.putExtra("path", picker.path);
                    cutIntent.putExtra("orientationImage", orientationImage);
                    cutIntent.putExtra("from", -2);
                    // The cut screen's OK result comes back as request 10 and is handled below.
                    FrameEditorActivity.this.startActivityForResult(cutIntent, 10);
                }

                @Override
                public void onProcessingStarted() {
                    FrameEditorActivity.getProgressHelper(FrameEditorActivity.this).show();
                }

                @Override
                public void onProcessingFinished() {
                    FrameEditorActivity.getProgressHelper(FrameEditorActivity.this).hide();
                }
            });
            picker.handleResult(intent, 9);
        } else if (requestCode == 10 && resultCode == -1) {
            try {
                // Request 10 decodes the fixed app-private file and adds it as a photo sticker. If
                // the file is missing, the error is only logged and no sticker is added.
                addPhotoSticker(BitmapFactory.decodeStream(openFileInput("tmp191119")), true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == -1) {
            ImagePicker picker = imagePicker;
            if (picker != null) {
                picker.handleResult(intent, 1);
            }
        } else if (requestCode != 1 || resultCode != 0) {
            if (requestCode == 216 && resultCode == -1) {
                String path = PathUtils.getPath(this, intent.getData());
                try {
                    // If the EXIF read fails, orientation stays 0 and the decoded bitmap is passed
                    // on with that value.
                    orientation = AppUtils.getExifOrientation(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = AppUtils.rotateBitmap(BitmapFactory.decodeFile(path), path, orientation);
                // Replacing the photo clears the frame selection to -1, resets the canvas matrix,
                // marks the edit as changed and rebuilds the watermark over the new bitmap.
                setPhotoBitmap(bitmap);
                StickerView sticker = photoStickerView;
                if (sticker != null) {
                    fitStickerToScreen(sticker);
                }
                FrameAdapter adapter = this.frameAdapter;
                if (adapter != null) {
                    adapter.setSelected(-1);
                }
                EditCanvasView canvasView = blurView;
                if (canvasView != null) {
                    canvasView.resetMatrix();
                    blurView.invalidate();
                }
                setChanged(true);
                showWatermarkView(bitmap);
            } else if (requestCode == 2312 && resultCode == -1) {
                if (intent != null) {
                    // The fragment is looked up again by tag and stored back into the field. The
                    // result is used only when the h0() check passes.
                    FrameImageFragment fragment = (FrameImageFragment) u().d("frameImageFragment");
                    frameImageFragment = fragment;
                    if (fragment != null && fragment.h0()) {
                        if (intent.getBooleanExtra("is_download_completed", false)) {
                            frameImageFragment.reloadItems();
                        }
                        String stickerName = intent.getStringExtra("is_use_sticker");
                        if (stickerName != null && !stickerName.equals("")) {
                            frameImageFragment.useSticker(stickerName);
                        }
                    }
                }
            } else if (requestCode == 2313 && resultCode == -1 && intent != null) {
                if (intent.getBooleanExtra("is_download_completed", false)) {
                    // After a completed download the frame list is reloaded before the named
                    // material is used.
                    frameItems = loadMaterialItems();
                }
                String stickerName = intent.getStringExtra("is_use_sticker");
                if (stickerName != null && !stickerName.equals("")) {
                    useMaterial(stickerName);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When not editable, an open sub-mode takes the back press first, in this order: text
        // sticker, eraser stage, hair colour, alpha, blur. hasChanges is forced false here, so if
        // none of these modes is active the press falls through to the fragment chain.
        if (!isEditable) {
            hasChanges = false;
            if (isLoaded) {
                if (glitchView != null) {
                    finishTextSticker(false);
                }
                return;
            }
            if (isEditingStage) {
                isEditingStage = false;
                if (eraserView != null) {
                    finishBitmapSticker(false);
                }
                return;
            }
            if (isHairColorMode) {
                isHairColorMode = false;
                hideHairColorPanel();
                return;
            }
            if (isAlphaMode) {
                isAlphaMode = false;
                hideTransparentPanel();
                return;
            }
            if (isAnimating) {
                isAnimating = false;
                hideBlurLayout();
                return;
            }
        }
        // With unsaved changes, the canvas changes are cancelled first. Then the innermost active
        // mode is closed, or all changes are discarded if no mode is active.
        if (hasChanges) {
            blurView.cancelChanges();
            if (isEditingStage) {
                isEditingStage = false;
                finishBitmapSticker(false);
            } else if (isLoaded) {
                finishTextSticker(false);
            } else if (isHairColorMode) {
                isHairColorMode = false;
                hideHairColorPanel();
            } else if (isAlphaMode) {
                isAlphaMode = false;
                hideTransparentPanel();
            } else if (isAnimating) {
                isAnimating = false;
                hideBlurLayout();
            } else {
                discardChanges();
            }
        } else {
            // These are created lazily so the checks below never run against a null controller or
            // manager.
            if (stickerController == null) {
                stickerController = new StickerController();
            }
            if (dataManager == null) {
                dataManager = new DataManager();
            }
            // Each open fragment consumes the back press before the next one is checked
            Fragment brushFragment = this.brushFragment;
            if (brushFragment != null && brushFragment.h0()) {
                this.brushFragment.close();
            } else {
                Fragment effectFragment = this.effectFragment;
                if (effectFragment != null && effectFragment.h0()) {
                    this.effectFragment.close();
                } else {
                    Fragment filterFragment = this.filterFragment;
                    if (filterFragment != null && filterFragment.h0()) {
                        this.filterFragment.close();
                    } else {
                        Fragment motionFragment = this.motionFragment;
                        if (motionFragment != null && motionFragment.h0()) {
                            this.motionFragment.close();
                        } else {
                            Fragment fragment = frameImageFragment;
                            if (fragment != null && fragment.h0()) {
                                frameImageFragment.close();
                            } else {
                                Fragment colorFragment = this.colorFragment;
                                if (colorFragment != null && colorFragment.h0()) {
                                    this.colorFragment.close();
                                } else {
                                    DataManager manager = dataManager;
                                    // A true result from closeEditing consumes the back press.
                                    // Only after that do the blend and crop fragments get a turn.
                                    if (manager == null || !manager.closeEditing(activity)) {
                                        Fragment blendFragment = this.blendFragment;
                                        if (blendFragment != null && blendFragment.h0()) {
                                            this.blendFragment.close();
                                        } else {
                                            Fragment cropFragment = this.cropFragment;
                                            if (cropFragment != null && cropFragment.h0()) {
                                                this.cropFragment.close();
                                            } else {
                                                Fragment currentToolFragment = toolFragment;
                                                if (currentToolFragment != null && currentToolFragment.h0()) {
                                                    toolFragment.close();
                                                    throw null;
                                                }
                                                Fragment adjustFragment = this.adjustFragment;
                                                if (adjustFragment != null && adjustFragment.h0()) {
                                                    // With a panel open inside the adjust fragment, back
                                                    // closes only that panel. Otherwise it leaves adjust
                                                    // mode.
                                                    if (!this.adjustFragment.hasOpenPanel()) {
                                                        setAdjustMode(false);
                                                    } else {
                                                        Fragment currentAdjustFragment = this.adjustFragment;
                                                        if (currentAdjustFragment != null && currentAdjustFragment.h0()) {
                                                            this.adjustFragment.closePanel();
                                                        }
                                                    }
                                                } else if (toolFlipper.getDisplayedChild() != 9) {
                                                    showPage(9);
                                                    selectedToolId = -1;
                                                } else {
                                                    DataManager currentManager = dataManager;
                                                    if (currentManager != null && currentManager.cancelEditing(activity)) {
                                                        return;
                                                    }
                                                    StickerController controller = stickerController;
                                                    if (controller != null && controller.handleBack()) {
                                                        return;
                                                    }
                                                    // While the container holds an active sticker, back
                                                    // only hides the main panel and goes no further.
                                                    if (dataManager != null) {
                                                        FrameLayout layout = stickerContainer;
                                                        if (layout != null && DataManager.hasActiveSticker(layout)) {
                                                            if (mainPanel.getVisibility() == View.VISIBLE) {
                                                                mainPanel.setVisibility(View.GONE);
                                                            }
                                                            return;
                                                        }
                                                    }
                                                    showExitDialog();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        boolean hasItems = true;
        // These flags are 1 = FEATURE_NO_TITLE and 1024 = FLAG_FULLSCREEN. requestWindowFeature
        // must run before any content view is set.
        requestWindowFeature(1);
        getWindow().addFlags(1024);
        super.onCreate(bundle);
        setContentView(R.layout.activity_frame);
        setupViews();
        setupStickerContainer();
        setupLayoutManagers();
        setupSeekBars();
        setupFragments();
        setupAdapters();
        setupListeners();
        setupAds();
        setupImage();
        List<MaterialItem> items = FrameData.items;
        // A null or empty FrameData list leaves hasFrames false and skips setupFrames.
        if (items == null || items.size() <= 0) {
            hasItems = false;
        }
        hasFrames = hasItems;
        if (hasItems) {
            setupFrames();
        }
        setupToolbar();
        setupAnimations();
        // State is restored only after every view, adapter and fragment above exists.
        setupState(bundle);
        setupFinished();
    }

    @Override
    public void onDestroy() {
        Bitmap draw = drawBitmap;
        if (draw != null) {
            // Each bitmap is recycled and then the field is set to null, so nothing later draws a
            // recycled bitmap.
            draw.recycle();
        }
        drawBitmap = null;
        Bitmap background = backgroundBitmap;
        if (background != null) {
            background.recycle();
        }
        backgroundBitmap = null;
        Bitmap original = originalBitmap2;
        if (original != null) {
            original.recycle();
        }
        originalBitmap2 = null;
        Bitmap bitmap = cutBackgroundBitmap;
        if (bitmap != null) {
            bitmap.recycle();
        }
        super.onDestroy();
    }

    public void onEditStickerBtnClick(View view) {
        RelativeLayout layout;
        switch (view.getId()) {
            case R.id.apply_skew:
                finishTextSticker(true);
                return;
            case R.id.btn_blur_sticker_done:
                hideBlurLayout();
                return;
            case R.id.btn_eraser_redo:
                eraserView.redo();
                return;
            case R.id.btn_eraser_sticker_done:
                finishBitmapSticker(true);
                return;
            case R.id.btn_eraser_undo:
                eraserView.undo();
                return;
            case R.id.btn_focal_zoom_sticker_done:
                mainPanel.setVisibility(View.VISIBLE);
                layout = adjustPanel;
                // Only the two "done" buttons break out of the switch. They show the main panel
                // and then hide their own layout below.
                break;
            case R.id.btn_frame_hair_color:
                showHairColorPanel();
                return;
            case R.id.btn_frame_hair_color_back:
                hideHairColorPanel();
                return;
            case R.id.btn_frame_hair_color_none:
                {
                    StickerView sticker = stickerView;
                    sticker.setColorBitmap(sticker.colorBitmap);
                    return;
                }
            case R.id.btn_motion_blur_sticker_done:
                mainPanel.setVisibility(View.VISIBLE);
                layout = adjustLayout;
                break;
            case R.id.btn_sticker_blur:
                showBlurStickerPanel();
                return;
            case R.id.btn_sticker_eraser:
                showEraserPanel();
                return;
            case R.id.btn_sticker_focal_zoom:
                mainPanel.setVisibility(View.GONE);
                adjustPanel.setVisibility(View.VISIBLE);
                focalHorizontalSeek.setProgress(stickerView.getFocalZoomHorizontal());
                focalVerticalSeek.setProgress(stickerView.getFocalZoomVertical());
                return;
            case R.id.btn_sticker_motion_blur:
                {
                    mainPanel.setVisibility(View.GONE);
                    adjustLayout.setVisibility(View.VISIBLE);
                    // The current values are truncated to int for bars that run from 0 to 100.
                    int distance = (int) (stickerView.getMotionBlurDistance() * 1.0F);
                    motionBlurDistanceBar.setProgress(distance);
                    motionBlurDistanceBar.setMax(100);
                    int angle = (int) (stickerView.getMotionBlurAngle() * 1.0F);
                    motionBlurAngleBar.setProgress(angle);
                    motionBlurAngleBar.setMax(100);
                    return;
                }
            case R.id.btn_sticker_skew:
                showSkewPanel();
                return;
            case R.id.btn_sticker_transparent:
                showTransparentPanel();
                return;
            case R.id.btn_transparent_sticker_done:
                hideTransparentPanel();
                return;
            case R.id.resetSkew:
                glitchView.reset();
                return;
            default:
                return;
        }
        layout.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Missing managers and containers are recreated here so restoreInstanceState always
        // receives non-null objects. Both containers are brought to the front so they draw above
        // the editor views.
        if (dataManager == null) {
            dataManager = new DataManager();
        }
        if (stickerController == null) {
            stickerController = new StickerController();
        }
        if (stickerContainer == null) {
            (stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container))
                    .bringToFront();
        }
        if (overlayContainer == null) {
            (overlayContainer = (FrameLayout) findViewById(R.id.watermark_view_container))
                    .bringToFront();
        }
        DataManager manager = dataManager;
        if (manager != null) {
            manager.restoreInstanceState(activity, bundle, stickerContainer, containerId, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        DataManager manager = dataManager;
        if (manager != null) {
            // Sticker state is written into the bundle before super saves the view hierarchy.
            manager.saveInstanceState(bundle, stickerContainer, null);
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
        BackgroundTask task = this.backgroundTask;
        if (task != null) {
            // Passing true lets the task be interrupted if it is still running when the screen
            // stops.
            task.cancel(true);
        }
    }

    public final void finishBitmapSticker(boolean applyChanges) {
        // Without an eraser session there is nothing to finish. Because the field is cleared at
        // the end, a second call does nothing.
        if (eraserView == null) {
            return;
        }
        if (applyChanges) {
            // Only on apply is the erased bitmap copied to the sticker. The commit, the alpha
            // transfer and the view removal happen in both cases.
            stickerView.setBitmapSticker(eraserView.getSourceBitmap());
            stickerView.transform(0.0f, 0.0f, 0, 0, 0);
        }
        eraserView.commit();
        refreshFrameViews();
        stickerView.setBitmapAlpha(eraserView.getBitmapAlpha());
        editorContainer.removeView(eraserView);
        eraserView = null;
        eraserToolLayout.setVisibility(View.GONE);
        mainPanel.setVisibility(View.VISIBLE);
        // The watermark is hidden only in the non-editable state.
        if (!isEditable) {
            hideWaterMark();
        }
    }

    public final void showWatermarkView(Bitmap bitmap) {
        WaterMarkView markView = this.waterMarkView;
        // Visibility is read from the old watermark before it is removed, so the replacement keeps
        // that state. With no previous watermark it starts hidden.
        boolean isFront = markView == null ? false : markView.isMarkVisible();
        overlayContainer.removeView(this.waterMarkView);
        this.waterMarkView = null;
        EditCanvasView canvasView;
        // The new watermark is sized from blurView's image width, height and scale, so blurView
        // must already be set.
        WaterMarkView view = this.waterMarkView = new WaterMarkView(activity, bitmap, (canvasView = blurView).imageWidth,
                canvasView.imageHeight, EditCanvasView.getImageScale(canvasView), isFront, () -> onWatermarkClick());
        overlayContainer.addView(view);
        this.waterMarkView.invalidate();
    }

    public final void finishTextSticker(boolean applyChanges) {
        // Without a text session there is nothing to finish. Clearing glitchView makes a repeat
        // call do nothing.
        if (glitchView == null) {
            return;
        }
        if (applyChanges) {
            stickerView.setStickerSource(glitchView.getSourceBitmap());
            stickerView.transform(0.0f, 0.0f, 0, 0, 0);
        }
        // Alpha is reset to 255, fully opaque, whether or not the change is applied.
        stickerView.setBitmapAlpha(255);
        editorContainer.removeView(glitchView);
        glitchView = null;
        skewToolLayout.setVisibility(View.GONE);
        mainPanel.setVisibility(View.VISIBLE);
        // Clearing isLoaded keeps onBackPressed from routing back here.
        isLoaded = false;
    }

    public final void fitStickerToScreen(StickerView sticker) {
        Matrix matrix = MatrixUtils.fitCenter(sticker.getSavedStickerBitmap(), getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        // The bitmap centre is mapped through the fit matrix, so the scale pivots around where the
        // sticker actually appears. A bitmap fitted to 1000 px wide ends up 400 px wide, centred
        // on the same point.
        float[] center = {sticker.getSavedStickerBitmap().getWidth() / 2.0F, sticker.getSavedStickerBitmap().getHeight() / 2.0F};
        matrix.mapPoints(center);
        // Shrink around the sticker's centre so it starts smaller than the screen
        matrix.postScale(0.4F, 0.4F, center[0], center[1]);
        sticker.setMatix(matrix);
    }

    public final void hideTransparentPanel() {
        isAlphaMode = false;
        mainPanel.setVisibility(View.VISIBLE);
        alphaPanel.setVisibility(View.GONE);
    }

    public void recordSaveEvent(int type) {
        // The save task runs for every type. Only normal (3) and quit (4) saves are logged, so
        // share (5) returns before logging.
        new SaveImageTask(null).execute(type);
        String event;
        if (type == saveNormalCode) {
            event = "Frame-SaveNormal";
        } else {
            if (type != saveQuitCode) {
                return;
            }
            event = "Frame-SaveQuit";
        }
        Analytics.logEvent(this, event);
    }

    public final void showBlurStickerPanel() {
        // This flag is what lets onBackPressed route the press to hideBlurLayout.
        isAnimating = true;
        mainPanel.setVisibility(View.GONE);
        blurLayout.setVisibility(View.VISIBLE);
        blurSeekBar.setProgress(AppUtils.getBlurRadius(stickerView.getBlurSticker()));
    }

    public void checkPermissionThen(String note) {
        TaskRunner.runSafely(this, () -> selectItemByName(note));
    }

    public final void showHairColorPanel() {
        isHairColorMode = true;
        mainPanel.setVisibility(View.GONE);
        hairColorLayout.setVisibility(View.VISIBLE);
    }

    public final void removeMaskViews() {
        pendingViews.clear();
        int i = 0;
        // The getChildCount() bound is re-read on every pass. Matches are removed only after the
        // scan is finished.
        while (i < stickerContainer.getChildCount()) {
            View maskView = stickerContainer.getChildAt(i);
            if (maskView instanceof DecorView) {
                pendingViews.add(maskView);
            }
            i++;
        }
        int index = 0;
        while (index < pendingViews.size()) {
            View maskView = pendingViews.get(index);
            // A view is removed only while it is still a child of the container.
            for (int j = 0; j < stickerContainer.getChildCount(); j++) {
                if (maskView == stickerContainer.getChildAt(j)) {
                    stickerContainer.removeView(maskView);
                }
            }
            index++;
        }
    }
}
