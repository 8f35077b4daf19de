package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import app.blur.effect.adapter.FrameAdapter;
import app.blur.effect.adapter.HairColorAdapter;
import app.blur.effect.GlitchFragment;
import app.blur.effect.MotionFragment;
import app.blur.effect.fragment.ShopFragment;
import app.blur.effect.helper.DialogHelper;
import app.blur.effect.helper.WatermarkLoader;
import app.blur.effect.util.AppConfig;
import app.blur.effect.util.AppUtils;
import app.blur.effect.util.ScreenUtils;
import app.blur.effect.widget.sticker.MaterialCallback;
import app.blur.effect.widget.sticker.MaterialItem;
import app.blur.effect.widget.sticker.StickerStateManager;
import app.blur.effect.widget.sticker.StickerView;
import app.blur.effect.widget.text.TextStateManager;
import beautyroom.easy.blur.photo.auto.background.R;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.textsticker.DecorateView;

import d.m.a.n_2;
import photo.editor.kit.core.model.effect.EffectParams;
import photo.editor.kit.core.model.effect.filter.EffectFilter;
import photo.editor.kit.core.model.sticker.DecorateItem;

import i.a.a.a.a.q;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@TargetApi(13)
public class FrameEditorActivity extends d.m.a.c_2
        implements MaterialCallback {
    public Context appContext = this;
    public boolean hasScrolled = false;
    public float scaleFactor;
    public LinearLayout transparentPhotoLayout;
    public View overlayView;
    public ShopFragment adjustPanel2;
    public EffectParams adjustParams;
    public TextView titleText2;
    public TextView sizeText;
    public RelativeLayout adjustPanel;
    public RelativeLayout adjustLayout;
    public boolean framesReady = false;
    public SeekBar blurSeekBar;
    public LinearLayout layerPanel;
    public LinearLayoutManager effectsLayoutManager;
    public ImageButton closeButton;
    public GlitchFragment adjustPanel3;
    public SeekBar blendSeekBar;
    public SeekBar focalHorizontalSeek;
    public MotionFragment eraserController;
    public SeekBar motionBlurDistanceBar;
    public LinearLayout hairColorLayout;
    public Bundle extras;
    public SeekBar opacitySeekBar;
    public ViewFlipper viewFlipper;
    public StickerStateManager frameList;
    public boolean autoSave = true;
    public Button[] toolButtons;
    public List<MaterialItem> frameList2 = new ArrayList<>();
    public View addTextWatermarkView;
    /**
     * originalBitmap is handed to the motion fragment only when this is 0 or 2. The default 2
     * qualifies.
     */
    public int imageMode = 2;
    public Bitmap originalBitmap2;
    public boolean hasBitmapFile;
    public FrameLayout editorContainer;
    public EffectFilter effectProcessor;
    public int containerId = R.id.pip_text_view_fragment_container;
    public StickerView currentSticker;
    public LinearLayout mainPanel;
    public Matrix transformMatrix = new Matrix();
    public SeekBar strengthSeekBar;
    public TextStateManager dataManager;
    public Animation slideOutAnimation;
    public boolean hideFrame;
    public RecyclerView bottomRecycler;
    public LinearLayout eraserToolLayout;
    public ImageButton redrawCutButton;
    public ImageView backFrameView;
    public List<MaterialItem> frameItems2 = new ArrayList<>();
    public RelativeLayout bitmapStickerPanel;
    /**
     * -1 means no frame is applied. setFrameBitmaps resets it to -1 whenever the frame is cleared.
     */
    public int editMode = -1;
    public HairColorAdapter colorAdapter;
    public Animation slideInAnimation;
    public FrameLayout frameContainer;
    public RelativeLayout rootLayout;
    public float adHeight;
    public Bitmap pendingBitmap;
    public View stickerToolsLayout;
    public Bitmap backgroundBitmap;
    public CircleSizePaint circlePaint;
    public LinearLayout alphaPanel;
    public int selectedTool;
    public LinearLayout stickerPanel;
    public boolean autoFitEnabled = true;
    public EditCanvasView blurView;
    public Animation slideInRight;
    public Bitmap originalBitmap;
    public Bitmap drawBitmap;
    public ImageButton applyButton;
    public Animation fadeOutAnimation;
    public List<MaterialItem> frameItems;
    public ImageButton brushButton;
    public i.a.a.a.a.a drawingAdapterAlt;
    public SeekBar alphaSeekBar;
    public String[] fontNames;
    public HorizontalScrollView toolScroll;
    public i.a.a.a.a.a drawingAdapter;
    public Bitmap overlayBitmap;
    public SeekBar colorBar;
    public boolean hasFrames2;
    public d.m.a.c_2 activityRef = this;
    public boolean autoFit = false;
    public FrameAdapter bottomRuler;
    public View bottomBar;
    public ArrayList<View> pendingViews = new ArrayList<>();
    public LinearLayout blurLayout;
    public TextView titleText;
    public FrameLayout stickerContainer;
    public int maxHeightRatio = 5;
    public RecyclerView framesRecycler;
    public LinearLayout bottomPanel;

    /**
     * Scans one file: connects on construction, scans once connected and disconnects when the scan
     * completes.
     */
    public final class MediaScanHelper
            implements MediaScannerConnection.MediaScannerConnectionClient {
        public MediaScannerConnection scanner;

        public String filePath;

        public String mimeType;

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnecting here ends the connection after its single scan. Each helper scans only
            // once.
            this.scanner.disconnect();
        }

        public MediaScanHelper(Context context, File toScan, String mime) {
            // filePath is set before connect() so it is in place when the asynchronous connected
            // callback fires.
            this.filePath = toScan.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }
    }

    // Hooks a touch-up callback onto every decorate view added to the container.
    public class DecorateViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        /**
         * Every child added to the container is cast to DecorateView. Adding any other view type
         * throws ClassCastException.
         */
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnTouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem item) {
                    // On touch-up the item takes the current display matrix, so its stored
                    // transform matches the canvas as it looked when the finger lifted.
                    item.applyMatrix(FrameEditorActivity.this.getDisplayMatrix());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {}
    }

    public final void showMotionBlurFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        // The fragment is looked up by tag first, so repeated calls reuse one instance instead of
        // adding another to the container.
        this.eraserController = (MotionFragment) u().d("motion_fragment");
        if (this.eraserController == null) {
            this.eraserController = MotionFragment.newInstance();
            this.eraserController.setCallback(eraserCallback);
            // originalBitmap is used only when it exists, isn't recycled and imageMode is 0 or 2.
            // Every other case falls back to originalBitmap2, which is null until setSourceBitmap
            // has run.
            if (originalBitmap == null || originalBitmap.isRecycled() || !(imageMode == 0 || imageMode == 2)) {
                this.eraserController.setSourceBitmap(originalBitmap2);
            } else {
                this.eraserController.setSourceBitmap(originalBitmap);
            }
            this.eraserController.v1(getIntent().getExtras());
            n_2 beginTransaction = u().a();
            beginTransaction.c(R.id.motion_fragment_container, this.eraserController, "motion_fragment");
            beginTransaction.g();
            return;
        }
        // A fragment found by tag may have been rebuilt by the fragment manager, which does not
        // carry the callback or source bitmap over. Both are set again on every call.
        this.eraserController.setCallback(eraserCallback);
        if (originalBitmap == null || originalBitmap.isRecycled() || !(imageMode == 0 || imageMode == 2)) {
            this.eraserController.setSourceBitmap(originalBitmap2);
        } else {
            this.eraserController.setSourceBitmap(originalBitmap);
        }
    }

    public final void setupHairColorList() {
        this.drawingAdapterAlt = new i.a.a.a.a.a(this);
        this.drawingAdapter = new i.a.a.a.a.a(this);
        // autoSave is cleared only after originalBitmap2 has been processed. If that bitmap is
        // still null, the flag stays true and a later call tries again.
        if (this.autoSave) {
            new Thread() {
                @Override
                public void run() {
                    if (FrameEditorActivity.this.originalBitmap2 != null) {
                        getStickerHelper(FrameEditorActivity.this).o(FrameEditorActivity.this.originalBitmap2);
                        FrameEditorActivity.this.autoSave = false;
                    }
                }
            }.start();
        }
        RecyclerView hairColorRecycler = (RecyclerView) findViewById(R.id.rcv_frame_hair_color);
        colorAdapter = new HairColorAdapter(this, hairColorRecycler, AppConfig.hairColors);
        colorAdapter.setListener(new HairColorAdapter.OnColorClickListener() {
            @Override
            public void onColorClick(int color) {
                getActiveSticker(FrameEditorActivity.this).setColorBitmap(applyHairColor(getActiveSticker(FrameEditorActivity.this).sourceBitmap, color));
            }

            @Override
            public void onColorItemClick(int color, int position) {
                // The color argument is a 1-based index into AppConfig.hairColors. For example, 1
                // picks hairColors[0], and 0 would be out of range.
                getActiveSticker(FrameEditorActivity.this).setColorStickerIndex(color);
                int colorToApply = AppConfig.hairColors[color - 1];
                getActiveSticker(FrameEditorActivity.this).setColorBitmap(applyHairColor(getActiveSticker(FrameEditorActivity.this).sourceBitmap, colorToApply));
            }
        });
        // Clipping is turned off so list items may draw past their bounds and into the padding.
        hairColorRecycler.setClipToPadding(false);
        hairColorRecycler.setClipChildren(false);
        // 0 is horizontal orientation, not reversed.
        hairColorRecycler.setLayoutManager(new LinearLayoutManager(this, 0, false));
        hairColorRecycler.setAdapter(colorAdapter);
    }

    /**
     * createBitmap(Bitmap) may return the source itself when it is immutable, so the two fields
     * are not guaranteed to be distinct objects. Recycling one can then recycle the other.
     */
    public final void setSourceBitmap(Bitmap bitmap) {
        this.originalBitmap2 = Bitmap.createBitmap(bitmap);
        this.originalBitmap = Bitmap.createBitmap(bitmap);
    }

    /**
     * Wraps the bitmap as a type 3 item added at index 0. The refresh and state reset happen only
     * when status is true.
     */
    public final void addSticker(Bitmap drawable, boolean status) {
        MaterialItem mItem = new MaterialItem();
        mItem.setBitmap(drawable);
        mItem.setType(3);
        addStickerItem(mItem, 0);
        if (status) {
            currentSticker.refresh();
            resetStateHook();
        }
        // While a bitmap file is loaded, adding a sticker also deselects every frame view.
        if (hasBitmapFile)
            deselectAllFrameViews();
    }

    /**
     * -2 is WRAP_CONTENT, rule 13 is CENTER_IN_PARENT and -1 is RelativeLayout.TRUE, so the canvas
     * view sits centred in rootLayout.
     */
    public final void setupOverlayView() {
        blurView = new EditCanvasView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(13, -1);
        rootLayout.addView(blurView, params);
        viewFlipper = (ViewFlipper) findViewById(R.id.pip_view_flipper);
        // Two pairs of flipper animations are loaded: top-to-bottom enter/exit and bottom-to-top
        // enter/exit. setFlipAnimations picks a pair.
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_top_bottom_for_start);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_top_bottom_for_exit);
        slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top_for_start);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top_for_exit);
    }

    /**
     * The first argument ends up in editMode, clamped so that negatives become 0. A null for
     * either bitmap clears the frame: both fields become null, editMode becomes -1, and no change
     * is notified.
     */
    public final void setFrameBitmaps(int color, Bitmap changeFrameOverlay,
                                      Bitmap changeFrameBitmap) {
        if (color < 0) {
            color = 0;
        }
        if (changeFrameBitmap == null || changeFrameOverlay == null) {
            overlayBitmap = null;
            drawBitmap = null;
            editMode = -1;
            if (blurView != null) {
                blurView.fitImage();
                blurView.invalidate();
                return;
            }
            return;
        }
        editMode = color;
        // The old bitmaps are recycled before being replaced. Callers must pass fresh instances,
        // because passing the bitmap already held would store a recycled one.
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
        }
        overlayBitmap = changeFrameOverlay;
        if (drawBitmap != null) {
            drawBitmap.recycle();
        }
        drawBitmap = changeFrameBitmap;
        if (blurView != null) {
            blurView.fitImage();
            blurView.invalidate();
        }
        AppUtils.notifyFrameChanged(this.appContext);
    }

    /**
     * Created lazily. The tag lookup reuses a fragment restored after recreation instead of adding
     * a second one.
     */
    public void showShopFragment() {
        if (adjustPanel2 == null) {
            adjustPanel2 = (ShopFragment) u().d("ShopFragmentTab");
            if (adjustPanel2 == null) {
                adjustPanel2 = ShopFragment.newInstance(getIntent().getExtras(), false);
                n_2 beginTransaction = u().a();
                beginTransaction.c(R.id.fml_sticker_shop_container, adjustPanel2, "ShopFragmentTab");
                beginTransaction.g();
            }
        }
    }

    public final void loadFrames() {
        this.backFrameView = (ImageView) findViewById(R.id.back_frame1);
        Button frameButton = (Button) findViewById(R.id.button_frame_overlay);
        if (this.hideFrame) {
            frameButton.setVisibility(View.GONE);
        } else {
            boolean z;
            this.frameItems2 = loadAllFrames();
            File cacheDir = AppUtils.getAppDir(this, "/f/", "");
            File[] files;
            // listFiles returns null when the path is not a readable directory. Null and an empty
            // listing both count as no cached frame files.
            if (cacheDir == null || (files = cacheDir.listFiles()) == null || files.length <= 0) {
                z = false;
            } else {
                z = true;
            }
            boolean available1 = false;
            // Frames are offered if loadAllFrames found any or the cache directory holds at least
            // one file.
            if (this.frameItems2.size() > 0 || z) {
                available1 = true;
            }

            this.hasFrames2 = available1;

            if (this.hasFrames2) {
                this.framesReady = true;
                frameButton.setVisibility(View.VISIBLE);
                findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
                backFrameView.setOnClickListener(v -> onFrameListClick(v));
                // With exactly one frame group, the back button is hidden and that group's items
                // load directly, so fontNames needs at least one entry here.
                if (this.frameItems2.size() == 1) {
                    this.backFrameView.setVisibility(View.GONE);
                    this.frameList2 = loadFrameItems(this.fontNames[0]);
                    setupOverlayList(this.frameList2, false);
                } else {
                    setupOverlayList(this.frameItems2, true);
                }
            }
        }
    }

    /**
     * A ViewFlipper uses whatever animations are set when it next flips, so this must be called
     * before showNext or showPrevious.
     */
    public final void setFlipAnimations(Animation append, Animation slide) {
        viewFlipper.setInAnimation(append);
        viewFlipper.setOutAnimation(slide);
    }

    public final void bindBlurSeekBars() {
        adjustLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_motion_blur);
        adjustPanel = (RelativeLayout) findViewById(R.id.ll_sticker_edit_focal_zoom);
        motionBlurDistanceBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_distance);
        // All four bars share seekBarListener, which has to tell them apart by the SeekBar it
        // receives.
        motionBlurDistanceBar.setOnSeekBarChangeListener(seekBarListener);
        blendSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_angle);
        blendSeekBar.setOnSeekBarChangeListener(seekBarListener);
        focalHorizontalSeek = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        focalHorizontalSeek.setOnSeekBarChangeListener(seekBarListener);
        blurSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    // Tints the bitmap with the given colour through the GPU filter, then runs one more filter pass.
    public Bitmap applyHairColor(Bitmap bitmap, int color) {
        drawingAdapterAlt.o(bitmap);
        // backgroundBitmap is replaced on every call and always matches the input's width and
        // height.
        backgroundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(backgroundBitmap);
        q filter = new i.a.a.a.a.f_2();
        filter.r(backgroundBitmap);
        drawingAdapterAlt.m(filter);
        canvas.drawColor(color);
        Bitmap result = drawingAdapterAlt.h().copy(Bitmap.Config.ARGB_8888, true)
                .copy(Bitmap.Config.ARGB_8888, true);
        f.l.a.e.a myEffect = new f.l.a.e.a();
        myEffect.a(new f.l.a.e.d.a(50));
        Bitmap finalBt = myEffect.c(result.copy(Bitmap.Config.ARGB_8888, true));
        return finalBt;
    }

    /**
     * viewFlipper is brought to front here, so setupOverlayView must have run first or this
     * throws. The shop container gets the panel height and -1 (MATCH_PARENT) width.
     */
    public final void initViews(Bundle savedInstanceState) {
        FrameLayout shopContainer = (FrameLayout) findViewById(R.id.fml_sticker_shop_container);
        ViewGroup.LayoutParams ll = shopContainer.getLayoutParams();
        ll.height = ScreenUtils.getPanelHeight();
        ll.width = -1;
        shopContainer.setLayoutParams(ll);
        viewFlipper.bringToFront();
        findViewById(R.id.rlt_pip_decoration_line).bringToFront();
        toolScroll = (HorizontalScrollView) findViewById(R.id.pip_footer);
        // The listener removes itself before doing anything else, so the footer height is recorded
        // once, after the first layout pass gives it a real size.
        toolScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16. Older versions only have the
                // removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT >= 16) {
                    getScrollContainer(FrameEditorActivity.this).getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                } else {
                    getScrollContainer(FrameEditorActivity.this).getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                }
                setPendingPosition(FrameEditorActivity.this, getScrollContainer(FrameEditorActivity.this).getHeight());
            }
        });
        toolScroll.bringToFront();
        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();
        findViewById(this.containerId).bringToFront();
        this.dataManager = new TextStateManager();
        this.frameList = new StickerStateManager();
        // Sticker and text state is restored only when the activity is being recreated.
        // stickerContainer is handed to both managers, so it must be bound before this runs.
        if (savedInstanceState != null) {
            if (this.dataManager != null) {
                this.dataManager.restoreState(this.activityRef, this.stickerContainer, containerId);
            }
            if (this.frameList != null) {
                this.frameList.restoreState(this.activityRef, this.stickerContainer);
            }
        }
        this.transparentPhotoLayout = (LinearLayout) findViewById(R.id.ll_frame_transparent_photo);
        this.sizeText = (TextView) findViewById(R.id.txt_frame_transparent_frame);
        SeekBar foregroundSeekBar = (SeekBar) findViewById(R.id.skb_pip_foreground);
        foregroundSeekBar.setOnSeekBarChangeListener(seekBarListener);
        AppUtils.styleSeekBar(this, foregroundSeekBar);
        SeekBar backgroundSeekBar = (SeekBar) findViewById(R.id.skb_pip_background);
        backgroundSeekBar.setOnSeekBarChangeListener(seekBarListener);
        AppUtils.styleSeekBar(this, backgroundSeekBar);
        SeekBar blurSeekBar = (SeekBar) findViewById(R.id.pip_blur_seek_bar);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        AppUtils.styleSeekBar(this, blurSeekBar);
        TextView blurTextView = (TextView) findViewById(R.id.pip_blur_text_view);
        this.adjustParams = new EffectParams();
        // resetEditorState runs off the main thread. The calls below do not wait for it.
        new Thread(() -> resetEditorState()).start();
        setupHairColorList();
        updateStickerButtonVisibility();
    }

    public final void selectStickerAt(int position) {
        if (FrameEditorActivity.this.bottomRuler != null) {
            // The caller's position is one less than the adapter index. For example, position 0
            // selects item 1.
            int newPosition = (position + 1);
            MaterialItem item = FrameEditorActivity.this.bottomRuler.getItem(newPosition);
            FrameEditorActivity.this.bottomRuler.setSelected(newPosition);
            applyResourceFrame(newPosition, item.resourceId);
            // Only indices above 4 are passed to the layout manager's u1. Smaller ones leave the
            // list where it is.
            if (newPosition > 4) {
                bottomRecycler.getLayoutManager().u1(newPosition);
            }
        }

    }

    public final void bindStickerEditViews() {
        this.frameContainer = (FrameLayout) findViewById(R.id.fl_sticker_edit);
        this.editorContainer = (FrameLayout) findViewById(R.id.fl_eraser_sticker);
        this.mainPanel = (LinearLayout) findViewById(R.id.ll_sticker_edit_option);
        this.bitmapStickerPanel = (RelativeLayout) findViewById(R.id.ll_sticker_edit_eraser);
        this.alphaPanel = (LinearLayout) findViewById(R.id.ll_sticker_edit_transparent);
        this.stickerPanel = (LinearLayout) findViewById(R.id.ll_sticker_skew);
        this.blurLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_blur);
        this.hairColorLayout = (LinearLayout) findViewById(R.id.ll_sticker_hair_color);
        this.titleText = (TextView) findViewById(R.id.tvSizeCount);
        this.titleText2 = (TextView) findViewById(R.id.tvHardnessCount);
        this.strengthSeekBar = (SeekBar) findViewById(R.id.seekbar_size_cut);
        this.colorBar = (SeekBar) findViewById(R.id.seekbar_hardness_cut);
        // Eraser size starts at 25 and hardness at 75. The eraser button starts selected.
        this.strengthSeekBar.setProgress(25);
        this.colorBar.setProgress(75);
        this.opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        this.alphaSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        this.circlePaint = (CircleSizePaint) findViewById(R.id.circleSize);
        // The size preview circle stays hidden until a size change shows it.
        this.circlePaint.setShow(false);
        this.closeButton = (ImageButton) findViewById(R.id.btnBackEraser);
        this.eraserToolLayout = (LinearLayout) findViewById(R.id.layout_eraser);
        this.bottomPanel = (LinearLayout) findViewById(R.id.layout_redraw);
        this.layerPanel = (LinearLayout) findViewById(R.id.layout_zoom);
        this.brushButton = (ImageButton) findViewById(R.id.btn_zoom_cut);
        this.applyButton = (ImageButton) findViewById(R.id.btn_eraser_cut);
        this.applyButton.setSelected(true);
        this.redrawCutButton = (ImageButton) findViewById(R.id.btn_redraw_cut);
        bindEraserSeekBars();
        bindToolbarClicks();
        AppUtils.styleSeekBar(this, this.opacitySeekBar);
    }

    public final void confirmDiscard() {
        boolean z = true;
        // Asks before discarding unsaved changes. The answer is handled in onExitDialogConfirm.
        DialogHelper.showConfirmDialog(this, null, getString(R.string.discard_unsave_change),
                getString(R.string.discard),
                z, z, (di, i) -> onExitDialogConfirm(di, i));
    }

    public final void initWatermarkViews() {
        this.addTextWatermarkView = findViewById(R.id.addTextWaterMarkView);
        // 0 is horizontal orientation. frameItems is loaded before setupWatermarkList, which fills
        // the list from it.
        this.effectsLayoutManager = new LinearLayoutManager(this, 0, false);
        this.overlayView = findViewById(R.id.imvNone);
        this.bottomBar = findViewById(R.id.watermarkView);
        this.framesRecycler = (RecyclerView) findViewById(R.id.recyclerView_Watermark);
        this.framesRecycler.setLayoutManager(this.effectsLayoutManager);
        this.frameItems = WatermarkLoader.load(this.activityRef);
        setupWatermarkList();
    }

}
