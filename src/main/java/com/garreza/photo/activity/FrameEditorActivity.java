package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beautyroom.easy.blur.photo.auto.background.R;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.canvas.WaterMarkView;

import d.m.a.n_2;

import app.blur.effect.adapter.ColorAdapter;
import app.blur.effect.adapter.ColorPickerAdapter;
import app.blur.effect.adapter.ToolbarAdapter;
import app.blur.effect.fragment.AdjustFragment;
import app.blur.effect.fragment.BlendFragment;
import app.blur.effect.BlurEffectFragment;
import app.blur.effect.fragment.BlurFragment;
import app.blur.effect.fragment.BrushFragment;
import app.blur.effect.CropFragment;
import app.blur.effect.FilterFragment;
import app.blur.effect.fragment.FrameImageFragment;
import app.blur.effect.GlitchFragment;
import app.blur.effect.fragment.MaskFragment;
import app.blur.effect.MotionFragment;
import app.blur.effect.fragment.PipFragment;
import app.blur.effect.util.AppUtils;
import app.blur.effect.util.MaterialHelper;
import app.blur.effect.widget.data.DataManager;
import app.blur.effect.widget.editor.EraserView;
import app.blur.effect.widget.editor.GlitchView;
import app.blur.effect.widget.editor.MaterialItem;
import app.blur.effect.widget.editor.StickerEditorCallback;
import app.blur.effect.widget.editor.StickerListener;
import app.blur.effect.widget.editor.StickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen for frames, stickers, pip and eraser tools. Most of its state sits in public
 * fields read by the listeners below and by static accessors.
 */
@TargetApi(13)
public class FrameEditorActivity extends d.m.a.c_2 implements StickerEditorCallback {
    /**
     * Scanning cannot start until the connection is up, so the scan is issued from
     * onMediaScannerConnected. The connection is released after the single scan completes. The
     * constructor never assigns mimeType, so it stays null.
     */
    public final class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanHelper(Context context, File file, String str) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String str, Uri uri) {
            this.scanner.disconnect();
        }
    }

    // Tool icons in their normal state.
    public static final int[] PRESET_SIZES;
    // Tool icons in their selected state, in the same order.
    public static final int[] buttonIds;
    public LinearLayout stickerFragsLayout;
    public LinearLayout eraserModeLayout;
    public Bitmap sourceBitmap;
    public LinearLayout optionsLayout;
    public ImageButton applyButton;
    public RelativeLayout textSectionLayout;
    public ImageButton redrawCutButton;
    public LinearLayout stickerContainer;
    public ImageButton brushButton;
    public RelativeLayout rootLayout;
    public LinearLayout filterContainer;
    public int frameRotation;
    public Matrix frameMatrix;
    public ColorPickerAdapter colorPickerAdapter;
    public Bundle extras;
    public Matrix savedMatrix;
    public SeekBar foregroundSeekBar;
    public LinearLayoutManager toolLayoutManager;
    public Matrix tempMatrix;
    public EraserView eraserView;
    public LinearLayoutManager colorLayoutManager;
    public StickerView currentSticker;
    public RecyclerView colorRecyclerView;
    public RelativeLayout layersContainer;
    public View selectedView;
    public LinearLayout adjustContainer;
    public boolean hasFrames;
    public PipView pipView;
    public RelativeLayout blurContainer;
    public boolean hasFrames2;
    public Animation showAnimation;
    public SeekBar pipBlurSeekBar;
    public boolean isPanelOpen;
    public Animation hideAnimation;
    public SeekBar stickerOpacitySeekBar;
    public boolean isToolbarHidden;
    public Animation enterAnimation;
    public SeekBar stickerBlurSeekBar;
    public View lastSelectedView;
    public Animation exitAnimation;
    public SeekBar focalHorizontalSeek;
    public Bitmap previewBitmap;
    public StickerListener stickerListener;
    public SeekBar focalVerticalSeek;
    public Button[] toolButtons;
    public f.e.a.d.d.e.f.a effectProcessor;
    public FrameLayout stickerCanvas;
    public Bitmap filteredBitmap;
    public FrameLayout mainFrameLayout;
    public i.a.a.a.a.a imageFilter;
    public BlendFragment blendFragment;
    public DataManager dataManager;
    public String[] frameNames;
    public float scale;
    public ImageView backgroundImageView;
    public ViewFlipper toolbarFlipper;
    public ImageView foregroundImageView;
    public i.a.a.a.a.a previewFilter;
    public StickerView stickerView;
    public int selectedToolId;
    public BlurEffectFragment blurEffectFragment;
    public GlitchView glitchView;
    public FrameImageFragment frameFragment;
    public FilterFragment filterFragment;
    public View stickerPanel;
    public GlitchFragment glitchFragment;
    public BrushFragment brushFragment;
    public View textPanel;
    public MaskFragment maskFragment;
    public ColorAdapter colorAdapter;
    public HorizontalScrollView toolScroll;
    public MotionFragment motionFragment;
    public ColorAdapter backgroundColorAdapter;
    public AdjustFragment adjustFragment;
    public List<MaterialItem> materialItems;
    public String savedPath;
    public PipFragment pipFragment;
    public WaterMarkView waterMarkView;
    public f.e.a.d.c.a backgroundTask;
    public boolean isLoaded;
    public BlurFragment blurFragment;
    public MaterialHelper materialHelper;
    public CropFragment blurFragment2;
    public float ratio;
    public int frameIndex;
    public Bitmap backupBitmap;
    public int colorIndex;
    public Bitmap resultBitmap;
    public f.e.a.d.d.e.d_2 effectParams;
    public SeekBar eraserSizeSeekBar;
    public LinearLayout seekBarLayout;
    public SeekBar eraserOffsetSeekBar;
    public int frameCount;
    public TextView titleText;
    public TextView eraserSizeText;
    public ToolbarAdapter toolbarAdapter;
    public TextView eraserOffsetText;
    public Bitmap originalBitmap;
    public RecyclerView toolRecyclerView;
    public CircleSizePaint circleSizePaint;
    public Bitmap frameBitmap;
    public RecyclerView frameRecyclerView;
    public ImageButton eraserResetButton;
    public Bitmap maskBitmap;
    public FrameLayout frameContainer;
    public LinearLayout eraserLayout;
    public FrameLayout overlayContainer;
    public LinearLayout eraserSizeLayout;
    public int frameColumns = 4;
    public int stickerColumns = 5;
    public int colorColumns = 3;
    public d.m.a.c_2 hostActivity = this;
    public Context context = this;
    public int blurMode = 2;
    public Matrix imageMatrix = new Matrix();
    public Matrix stickerMatrix = new Matrix();
    public int touchMode = 0;
    public int touchCount = 0;
    /**
     * -1 means no tool button has been pressed yet.
     */
    public int lastButtonId = -1;
    public int containerId = R.id.pip_text_view_fragment_container;
    public int editMode = -1;
    public boolean autoFitEnabled = true;
    /**
     * 255 is fully opaque on the 0 to 255 paint alpha scale.
     */
    public int foregroundAlpha = 255;
    /**
     * Cancel and apply both remove the crop fragment. Apply crops the pip view first, then drops
     * the fragment's bitmap, and redraws only after the fragment is gone.
     */
    public CropFragment.CropCallback cropListener = new CropFragment.CropCallback() {
        @Override
        public void onCropCancelled() {
            n_2 beginTransaction = FrameEditorActivity.this.u().a();
            beginTransaction.m(FrameEditorActivity.getCropFragment(FrameEditorActivity.this));
            beginTransaction.f();
        }

        @Override
        public void onCropApplied(int i, int i2, int i3, int i4) {
            FrameEditorActivity.this.pipView.cropImage(i, i2, i3, i4);
            FrameEditorActivity.getCropFragment(FrameEditorActivity.this).setBitmap(null);
            n_2 beginTransaction = FrameEditorActivity.this.u().a();
            beginTransaction.m(FrameEditorActivity.getCropFragment(FrameEditorActivity.this));
            beginTransaction.f();
            FrameEditorActivity.redrawAfterChange(FrameEditorActivity.this);
        }
    };
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            Paint ob;
            if (id == R.id.seekbar_sticker_opacity) {
                if (currentSticker != null) {
                    currentSticker.setBitmapAlpha(progress);
                    return;
                }
                return;
            } else if (id == R.id.seekbar_sticker_blur) {
                if (currentSticker != null) {
                    currentSticker.setBlurSticker((int) AppUtils.mapProgress(progress));
                    return;
                }
                return;
            } else if (id == R.id.skb_pip_foreground) {
                FrameEditorActivity.setForegroundAlpha(FrameEditorActivity.this, progress);
                ob = FrameEditorActivity.this.pipView.borderPaint;
            } else if (id != R.id.skb_pip_background) {
                return;
            } else {
                ob = FrameEditorActivity.this.pipView.dashPaint;
            }
            ob.setAlpha(progress);
            FrameEditorActivity.this.pipView.postInvalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Motion blur and focal point are applied only when the finger lifts, so the effect is
        // computed once per drag rather than on every progress step. The pip blur bar is ignored
        // here.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int id = seekBar.getId();
            if (id == R.id.pip_blur_seek_bar) {
                return;
            }
            if (id == R.id.seekbar_sticker_motion_blur_distance || id == R.id.seekbar_sticker_motion_blur_angle) {
                if (currentSticker != null) {
                    // Angle progress is scaled by 3.6, so a bar running 0 to 100 covers 0 to 360
                    // degrees; progress 25 gives 90. Distance passes through unchanged as a float.
                    // Both bars are read on every release, so moving either one reapplies both
                    // values.
                    currentSticker.setMotionBlur(
                            ((float) FrameEditorActivity.getMotionBlurDistanceBar(FrameEditorActivity.this).getProgress()) / 1.0f,
                            ((float) FrameEditorActivity.getMotionBlurAngleBar(FrameEditorActivity.this).getProgress()) * 3.6f);
                    return;
                }
                return;
            }
            if (id == R.id.seekbar_sticker_focal_zoom_vertical || id == R.id.seekbar_sticker_focal_zoom_horizontal) {
                if (currentSticker != null) {
                    // Horizontal comes first and vertical second, whichever of the two bars was
                    // moved.
                    currentSticker.setFocalPoint(focalHorizontalSeek.getProgress(), focalVerticalSeek.getProgress());
                }
            }
        }
    };
    public List<String> framePaths = new ArrayList<>();
    public boolean hasChanges = false;
    public boolean buttonPressed = false;
    public boolean isEditingStage = false;
    public boolean isSaving = false;
    public boolean isCropping = false;
    public boolean isFiltering = false;
    public boolean autoSave = true;
    public List<MaterialItem> frameItems = new ArrayList<>();
    public List<MaterialItem> stickerItems = new ArrayList<>();
    public List<MaterialItem> backgroundItems = new ArrayList<>();
    public List<MaterialItem> overlayItems = new ArrayList<>();
    public boolean isPipMode = false;
    public int currentStickerPos = -1;
    public boolean stickerAdded = false;
    public boolean frameChanged = false;
    public boolean firstFrame = true;
    public ArrayList<View> toolViews = new ArrayList<>();
    /**
     * Keeps the eraser undo and redo buttons enabled only while the eraser history allows that
     * step.
     */
    public EraserView.HistoryListener historyListener = new EraserView.HistoryListener() {
        @Override
        public void onUndoDisabled() {
            FrameEditorActivity.this.findViewById(R.id.btn_eraser_undo).setEnabled(false);
        }

        @Override
        public void onRedoEnabled() {
            FrameEditorActivity.this.findViewById(R.id.btn_eraser_redo).setEnabled(true);
        }

        @Override
        public void onRedoDisabled() {
            FrameEditorActivity.this.findViewById(R.id.btn_eraser_redo).setEnabled(false);
        }

        @Override
        public void onUndoEnabled() {
            FrameEditorActivity.this.findViewById(R.id.btn_eraser_undo).setEnabled(true);
        }
    };
    public StickerView.StickerCallback stickerCallback = new StickerView.StickerCallback() {
        @Override
        public void onStickerCreated(Bitmap bitmap, Matrix matrix) {
            // The new sticker shares backupBitmap and resultBitmap with the activity. The same
            // matrix is shifted 100 px right, so the copy does not sit exactly over its source.
            // postTranslate changes the caller's matrix too.
            stickerView = new StickerView(FrameEditorActivity.this, bitmap, null, backupBitmap, resultBitmap, "", "");
            stickerView.setTextAndStickerSelectedListner(StickerListener.create(FrameEditorActivity.this.stickerCanvas));
            stickerView.setStickerViewEditModeListener(FrameEditorActivity.getStickerCallback(FrameEditorActivity.this));
            matrix.postTranslate(100.0f, 0.0f);
            stickerView.setMatix(matrix);
            // The sticker is selected before it is added to the canvas.
            FrameEditorActivity.this.selectSticker(stickerView);
            FrameEditorActivity.this.stickerCanvas.addView(stickerView);
        }

        @Override
        public void onStickerDeselected(StickerView sticker) {
            setActiveSticker(FrameEditorActivity.this, null);
            FrameEditorActivity.getStickerLayer(FrameEditorActivity.this).setVisibility(8);
            FrameEditorActivity.getStickerFragsLayout(FrameEditorActivity.this).setVisibility(8);
            if (!FrameEditorActivity.checkStickerMode(FrameEditorActivity.this)) {
                FrameEditorActivity.setShowingSticker(FrameEditorActivity.this, false);
                FrameEditorActivity.setStickerPanelState(FrameEditorActivity.this, false);
            }
            FrameEditorActivity.refreshStickerPanel(FrameEditorActivity.this);
        }

        @Override
        public void onStickerSelected(StickerView sticker) {
            FrameEditorActivity.setShowingSticker(FrameEditorActivity.this, true);
            // Opening page 9 and resetting the tool id to -1 clears any toolbar selection while a
            // sticker is edited.
            FrameEditorActivity.this.showPage(9);
            FrameEditorActivity.setSelectedButtonId(FrameEditorActivity.this, -1);
            setActiveSticker(FrameEditorActivity.this, sticker);
            FrameEditorActivity.getStickerLayer(FrameEditorActivity.this).setVisibility(0);
            FrameEditorActivity.getStickerFragsLayout(FrameEditorActivity.this).setVisibility(0);
            FrameEditorActivity.getTextSectionLayout(FrameEditorActivity.this).setVisibility(8);
            FrameEditorActivity.getStickerContainer(FrameEditorActivity.this).setVisibility(8);
            FrameEditorActivity.getFilterContainer(FrameEditorActivity.this).setVisibility(8);
            // The sticker layer is raised while the other panels are hidden around it.
            FrameEditorActivity.getStickerLayer(FrameEditorActivity.this).bringToFront();
            FrameEditorActivity.getLayersContainer(FrameEditorActivity.this).setVisibility(8);
            FrameEditorActivity.getAdjustContainer(FrameEditorActivity.this).setVisibility(8);
            FrameEditorActivity.getBlurContainer(FrameEditorActivity.this).setVisibility(8);
            FrameEditorActivity.refreshLayerState(FrameEditorActivity.this);
        }
    };
    public PipFragment.EffectSaveListener pipSaveListener = new PipFragment.EffectSaveListener() {
        // The result goes to the pip view before the fragment's source is cleared, so the bitmap
        // is in place when the redraw runs.
        @Override
        public void onSaved(Bitmap bitmap) {
            FrameEditorActivity.this.pipView.setBlurEraserBitmap(bitmap);
            FrameEditorActivity.getPipFragment(FrameEditorActivity.this).setSourceBitmap(null);
            n_2 beginTransaction = FrameEditorActivity.this.u().a();
            beginTransaction.m(FrameEditorActivity.getPipFragment(FrameEditorActivity.this));
            beginTransaction.f();
            FrameEditorActivity.redrawAfterChange(FrameEditorActivity.this);
        }

        @Override
        public void onClosed(boolean z) {
            n_2 beginTransaction = FrameEditorActivity.this.u().a();
            beginTransaction.m(FrameEditorActivity.getPipFragment(FrameEditorActivity.this));
            beginTransaction.f();
        }
    };
    public PipFragment.EffectSaveListener maskSaveListener = new PipFragment.EffectSaveListener() {
        // Unlike the pip listener, this leaves the mask fragment's bitmap untouched before
        // removing it.
        @Override
        public void onSaved(Bitmap bitmap) {
            FrameEditorActivity.this.pipView.setBlurEraserBitmap(bitmap);
            n_2 beginTransaction = FrameEditorActivity.this.u().a();
            beginTransaction.m(FrameEditorActivity.getMaskFragment(FrameEditorActivity.this));
            beginTransaction.f();
            FrameEditorActivity.redrawAfterChange(FrameEditorActivity.this);
        }

        @Override
        public void onClosed(boolean z) {
            n_2 beginTransaction = FrameEditorActivity.this.u().a();
            beginTransaction.m(FrameEditorActivity.getMaskFragment(FrameEditorActivity.this));
            beginTransaction.f();
        }
    };
    public BlurFragment.BlurCallback blurListener = new BlurFragment.BlurCallback() {
        // Applying blur also removes the mask fragment when one exists, so neither editor stays on
        // screen.
        @Override
        public void onBlurApplied(Bitmap bitmap) {
            FrameEditorActivity.this.pipView.setBlurEraserBitmap(bitmap);
            FrameEditorActivity.getBlurFragment(FrameEditorActivity.this).setSourceBitmap(null);
            n_2 beginTransaction = FrameEditorActivity.this.u().a();
            beginTransaction.m(FrameEditorActivity.getBlurFragment(FrameEditorActivity.this));
            beginTransaction.f();
            // The mask fragment may be null when it was never created.
            if (FrameEditorActivity.getMaskFragment(FrameEditorActivity.this) != null) {
                n_2 maskTransaction = FrameEditorActivity.this.u().a();
                maskTransaction.m(FrameEditorActivity.getMaskFragment(FrameEditorActivity.this));
                maskTransaction.f();
            }
        }

        @Override
        public void onBlurClosed(boolean z) {
            n_2 beginTransaction = FrameEditorActivity.this.u().a();
            beginTransaction.m(FrameEditorActivity.getBlurFragment(FrameEditorActivity.this));
            beginTransaction.f();
        }
    };

    static {
        // Native code used by the image filters.
        System.loadLibrary("NativeImageProcessor");
        PRESET_SIZES = new int[]{R.drawable.ic_add_frame,
                R.drawable.background,
                R.drawable.magic_wand,
                R.drawable.like,
                R.drawable.transparency_white,
                R.drawable.blur_white,
                R.drawable.watermark,
                R.drawable.eraser_nomal,
                R.drawable.ic_overlay};
        // Both icon arrays hold nine entries, and one index picks the pair, so an entry added to
        // one must go in the same slot of the other.
        buttonIds = new int[]{R.drawable.ic_add_frame_sel,
                R.drawable.background_blue,
                R.drawable.magic_wand_blue,
                R.drawable.like_blue,
                R.drawable.transparency,
                R.drawable.blur_blue,
                R.drawable.watermark_blue,
                R.drawable.eraser_selected,
                R.drawable.ic_overlay_blue};
    }

    /**
     * Writes isEditingStage and returns the value, so the call can be used inside an expression;
     * the setters below follow the same pattern.
     */
    public static boolean setRotating(FrameEditorActivity activity, boolean rotating) {
        activity.isEditingStage = rotating;
        return rotating;
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    public static BlurFragment getBlurFragment(FrameEditorActivity activity) {
        return activity.blurFragment;
    }

    /**
     * The crop fragment is kept in blurFragment2.
     */
    public static CropFragment getCropFragment(FrameEditorActivity activity) {
        return activity.blurFragment2;
    }

    public static SeekBar getFocalHorizontalSeek(FrameEditorActivity activity) {
        return activity.focalHorizontalSeek;
    }

    /**
     * Exactly one of the three eraser mode buttons is left selected: apply for mode 2, redraw-cut
     * for mode 3 and brush for mode 4. The buttons update even when no eraser view exists.
     */
    private void onModeTwoClick(View view) {
        if (this.eraserView != null) {
            this.eraserView.setMode(2);
        }
        this.applyButton.setSelected(true);
        this.redrawCutButton.setSelected(false);
        this.brushButton.setSelected(false);
    }

    public static void redrawAfterChange(FrameEditorActivity activity) {
        activity.applyFrameBitmap();
    }

    public static SeekBar getFocalVerticalSeek(FrameEditorActivity activity) {
        return activity.focalVerticalSeek;
    }

    public static int setSelectedButtonId(FrameEditorActivity activity, int id) {
        activity.selectedToolId = id;
        return id;
    }

    /**
     * Reads the same hasChanges flag that setShowingSticker writes.
     */
    public static boolean isShowingSticker(FrameEditorActivity activity) {
        return activity.hasChanges;
    }

    private void onModeThreeClick(View view) {
        if (this.eraserView != null) {
            this.eraserView.setMode(3);
        }
        this.applyButton.setSelected(false);
        this.brushButton.setSelected(false);
        this.redrawCutButton.setSelected(true);
    }

    /**
     * The sticker layer is the frame container.
     */
    public static FrameLayout getStickerLayer(FrameEditorActivity activity) {
        return activity.frameContainer;
    }

    public static boolean setShowingSticker(FrameEditorActivity activity, boolean showing) {
        activity.hasChanges = showing;
        return showing;
    }

    public static LinearLayout getStickerFragsLayout(FrameEditorActivity activity) {
        return activity.stickerFragsLayout;
    }

    private void onModeFourClick(View view) {
        this.applyButton.setSelected(false);
        this.brushButton.setSelected(true);
        this.redrawCutButton.setSelected(false);
        if (this.eraserView != null) {
            this.eraserView.setMode(4);
        }
    }

    public static RelativeLayout getTextSectionLayout(FrameEditorActivity activity) {
        return activity.textSectionLayout;
    }

    public static LinearLayout getStickerContainer(FrameEditorActivity activity) {
        return activity.stickerContainer;
    }

    /**
     * The fragment is looked up by tag and set to the first position only if it exists and is
     * ready. extras must be non-null.
     */
    private void initFrameImage() {
        String packageName = this.extras.getString("package");
        this.frameFragment = (FrameImageFragment) this.u().d("frameImageFragment");
        if (this.frameFragment != null && this.frameFragment.isReady()) {
            this.frameFragment.setPackageName(packageName);
            this.frameFragment.setPosition(0);
        }
    }

    public static LinearLayout getFilterContainer(FrameEditorActivity activity) {
        return activity.filterContainer;
    }

    public static RelativeLayout getLayersContainer(FrameEditorActivity activity) {
        return activity.layersContainer;
    }

    private void showPackageFrame() {
        loadPackageFrame(this.extras.getString("package"));
    }

    public static LinearLayout getAdjustContainer(FrameEditorActivity activity) {
        return activity.adjustContainer;
    }

    public static RelativeLayout getBlurContainer(FrameEditorActivity activity) {
        return activity.blurContainer;
    }

    private void selectPipMode() {
        showPage(1);
        this.selectedToolId = R.id.button_pip;
    }

    public static void refreshLayerState(FrameEditorActivity activity) {
        activity.updateLayerState();
    }

    public static StickerView getActiveSticker(FrameEditorActivity activity) {
        return activity.currentSticker;
    }

    private void scrollToChild(LinearLayout linearLayout) {
        // With no frames the offset is the width of child 1, otherwise child 0. Before layout the
        // measured width is 0, so nothing scrolls; the child must exist or this throws.
        this.toolScroll.scrollTo(linearLayout.getChildAt(!this.hasFrames ? 1 : 0).getMeasuredWidth(), 0);
    }

    public static boolean checkStickerMode(FrameEditorActivity activity) {
        return activity.isStickerMode();
    }

    public static StickerView setActiveSticker(FrameEditorActivity activity, StickerView sticker) {
        activity.currentSticker = sticker;
        return sticker;
    }

    private void scrollToLeft() {
        // 17 is View.FOCUS_LEFT, which scrolls to the start of the toolbar.
        this.toolScroll.fullScroll(17);
    }

    public static void setStickerPanelState(FrameEditorActivity activity, boolean visible) {
        activity.changeStickerPanelState(visible);
    }

    public static void refreshStickerPanel(FrameEditorActivity activity) {
        activity.updateStickerPanel();
    }

    /**
     * The package item is selected before its first frame, so the frame index refers to that
     * package.
     */
    private void showFirstPackageFrame() {
        selectItemByName(this.extras.getString("package"));
        selectFrameItem(0);
    }

    public static StickerView getStickerView(FrameEditorActivity activity) {
        return activity.stickerView;
    }

    public static StickerView setStickerView(FrameEditorActivity activity, StickerView sticker) {
        activity.stickerView = sticker;
        return sticker;
    }

    private void bringPipContainerToFront() {
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }
}
