package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.blur.effect.BlendPanel;
import app.blur.effect.BlurEffectFragment;
import app.blur.effect.BlurFragment;
import app.blur.effect.BrushFragment;
import app.blur.effect.CropFragment;
import app.blur.effect.FilterFragment;
import app.blur.effect.PipEffectFragment;
import app.blur.util.AppUtils;
import app.blur.util.EnvUtils;
import app.blur.util.PathUtils;
import app.blur.widget.frame.FrameActionListener;
import app.blur.widget.frame.FrameAdapter;
import app.blur.widget.frame.FrameView;
import app.blur.widget.frame.MaterialItem;

import beautyroom.easy.blur.photo.auto.background.R;

import com.garreza.photo.widgets.canvas.WaterMarkView;

import d.m.a.n_2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// This file holds one section of the FrameEditorActivity class. It covers the code that opens and
// closes the blur, brush, crop, effect and filter fragments, the watermark and toolbar animations,
// the tool panel switching and the media scan helper. Members used here but declared in other sections:
//   public CropFragment.CropCallback pipCallback
//   public EffectCallbacks.EffectSaveListener maskCallback
//   public BlurFragment.ResultListener blurCallback
//   public static boolean setRotating(FrameEditorActivity activity, boolean isEditingStage)
//   public static BlurFragment getBlurSticker(FrameEditorActivity activity)
//   public static void redrawAfterChange(FrameEditorActivity activity)
//   public static FrameView getTextSticker(FrameEditorActivity activity)
//   private void bringPipContainerToFront()
//   public static int setSelectedIndex(FrameEditorActivity activity, int index)
//   private void onPipClick(View view)
//   private void onCutListClick(View view)
//   public static PipEffectFragment getBlendHelper(FrameEditorActivity activity)
//   public final void setFlipAnimations(Animation animation, Animation animation1)
//   public final void setupPatternList(List<MaterialItem> items, boolean selected)
//   public final void initToolButtons()
//   public final List<MaterialItem> loadFrameItems()
//   public class EditCanvasView extends View
@TargetApi(13)
public class FrameEditorActivity extends d.m.a.c_2
        implements FrameActionListener {
    // Normal and selected icons of the tool buttons
    public static final int[] PRESET_SIZES;
    /**
     * Selected icons, indexed by the same position as PRESET_SIZES and toolButtons. All three
     * arrays must keep the same order.
     */
    public static final int[] buttonIds;

    public int defaultSize = 4;
    public int defaultIntensity = 3;

    public FrameLayout stickerContainer;
    public FrameLayout canvasContainer;

    // Editing state
    public FrameView stickerView;
    public EditCanvasView blurView;
    public String imagePath;
    /**
     * Mode 2 is one of the two modes (0 and 2) in which the panels use originalBitmap instead of
     * originalBitmap2.
     */
    public int imageMode = 2;
    public f.e.a.d.d.e.d_2 adjustParams;

    public Bitmap originalBitmap;
    public Bitmap originalBitmap2;

    public int currentTabIndex;
    public Bundle extras;
    public int blurAmount;

    // Rotation/mirror
    public Matrix transformMatrix2 = new Matrix();
    /**
     * Index into toolButtons of the highlighted button, or -1 when none is highlighted.
     */
    public int lastButtonId = -1;
    public boolean adShown = false;
    public boolean stickerEditing = false;
    public boolean isEditable = true;

    // Tool selection
    public int selectedTool;
    public Button[] toolButtons;

    // Fragment controllers
    public BlurFragment blurFragment;
    public BlurEffectFragment effectController;
    public BrushFragment brushFragment;
    public FilterFragment blurController;
    public PipEffectFragment activeFragment;

    public List<MaterialItem> cutItems = new ArrayList<>();

    public List<MaterialItem> currentFrames = new ArrayList<>();

    public List<MaterialItem> patternItems;

    public ArrayList<View> pendingViews = new ArrayList<>();

    public View overlayView;
    public View addBackgroundButton;

    public boolean hideFrame;
    public boolean isSaved;
    public boolean isFiltered;
    public boolean isLoaded;

    public WaterMarkView waterMarkView;

    public HorizontalScrollView toolScroll;

    // Flipper animations
    public Animation slideInLeft;
    public Animation slideOutLeft;
    public Animation slideInRight;
    public Animation slideOutRight;

    public LinearLayout menuLayout;
    public LinearLayout adjustMenuLayout;
    public LinearLayout toolLayout;
    public LinearLayout filterLayout;
    public LinearLayout editLayout;
    public RelativeLayout mainLayout;

    public SeekBar opacitySeekBar;
    public SeekBar sizeSeekBar;
    public SeekBar blurSeekBar;
    public SeekBar brushSeekBar;
    public TextView progressText;

    public LinearLayoutManager frameLayoutManager;
    public LinearLayoutManager patternLayoutManager;
    public RecyclerView frameRecyclerView;
    public FrameAdapter frameAdapter;

    public ImageView previewImageView;

    public final class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {

        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanHelper(Context context, File file,
                String type) {
            filePath = file.getAbsolutePath();

            // The scan is started from onMediaScannerConnected, because scanFile needs a live
            // connection. Each helper scans a single file and disconnects once it completes.
            scanner = new MediaScannerConnection(context, this);
            scanner.connect();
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

    // Shows the given page of the tool flipper, sliding in the direction of the move.
    // Page 9 deselects all tool buttons.
    public void switchPanel(int index) {
        // Returns before any button changes, so a missing flipper leaves the selection untouched
        // too. Indexes outside 0 to 9 fall through to the last branch and change nothing.
        if (viewFlipper == null) {
            return;
        }
        int displayedChild = viewFlipper.getDisplayedChild();
        Animation inAnimation;
        Animation outAnimation;
        if (index == 0) {
            selectButton(0);
            if (displayedChild == 0) {
                return;
            }
            setFlipAnimations(slideInLeft, slideOutRight);
            viewFlipper.setDisplayedChild(0);
            return;
        } else if (index == 1) {
            selectButton(1);
            if (displayedChild == 1) {
                return;
            }
            // Page 1 comes from the right only when leaving page 0. From any higher page it comes
            // from the left.
            if (displayedChild == 0) {
                inAnimation = slideInRight;
                outAnimation = slideOutLeft;
            } else {
                inAnimation = slideInLeft;
                outAnimation = slideOutRight;
            }
        } else if (index >= 2 && index <= 7) {
            selectButton(index);
            if (displayedChild == index) {
                return;
            }
            if (displayedChild == 9) {
                inAnimation = slideInLeft;
                outAnimation = slideOutRight;
            } else {
                inAnimation = slideInRight;
                outAnimation = slideOutLeft;
            }
        } else if (index == 8) {
            selectButton(8);
            if (displayedChild == 8) {
                return;
            }
            inAnimation = slideInLeft;
            outAnimation = slideOutRight;
        } else {
            // Only page 9 is handled here. Any other out-of-range index returns without touching
            // buttons or the flipper.
            if (index == 9) {
                selectButton(-1);
                if (displayedChild != 9) {
                    setFlipAnimations(slideInRight, slideOutLeft);
                    viewFlipper.setDisplayedChild(9);
                }
            }
            return;
        }
        setFlipAnimations(inAnimation, outAnimation);
        viewFlipper.setDisplayedChild(index);
    }

    public final void addPendingViews() {
        // Views are added in list order, so later entries draw above earlier ones.
        for (int i = 0; i < pendingViews.size(); i++) {
            stickerContainer.addView(pendingViews.get(i));
        }
    }

    public final void readIntentExtras() {
        // The launching intent must carry extras, because the result is read without a null check.
        extras = getIntent().getExtras();
        blurAmount = extras.getInt("fromFrame", 0);
        imagePath = extras.getString("selectedImagePath");
        extras.getInt("MAX_SIZE");
        currentTabIndex = extras.getInt("orientationImage");
        hideFrame = extras.getBoolean("hideFrame", false);
        // Editing is re-enabled on every read, whatever the extras hold.
        isEditable = true;
    }

    public RelativeLayout adjustLayout;

    public ImageView backFrameView;

    // Restores the icon and text color of the previously selected button and highlights the new one
    public final void selectButton(int position) {
        if (toolButtons == null) {
            initToolButtons();
        }
        // A value of -1 means nothing is selected, so nothing is restored. The old button gets its
        // normal icon from PRESET_SIZES and white text.
        if (lastButtonId >= 0) {
            Button prevBtn = toolButtons[lastButtonId];
            prevBtn.setCompoundDrawablesWithIntrinsicBounds(null,
                    d.i.e.a.d(this, PRESET_SIZES[lastButtonId]), null, null);
            prevBtn.setTextColor(d.i.e.a.b(this, R.color.white));
        }
        // Only the icon of the new button changes, not its text color. A position of -1, as sent
        // for page 9, only clears the old button and is stored as "no selection".
        if (position >= 0 && position < buttonIds.length) {
            int iconRes = buttonIds[position];
            toolButtons[position].setCompoundDrawablesWithIntrinsicBounds(null,
                    d.i.e.a.d(this, iconRes), null, null);
        }
        lastButtonId = position;
    }

    public void showBlurFragment(String fragmentType, Bitmap bitmapImage2, Bitmap extraBitmap) {
        FrameLayout container = (FrameLayout) findViewById(R.id.blur_fragment_container);
        container.bringToFront();

        blurFragment = (BlurFragment) u().d("blur_fragment");
        if (blurFragment == null) {
            blurFragment = BlurFragment.newInstance(fragmentType);
            blurFragment.setResultListener(blurCallback);
            // For eraser_sticker, this listener replaces blurCallback set just above. A result
            // goes to the sticker, and both outcomes clear the fragment's source bitmap before
            // committing a transaction on it.
            if (fragmentType.equalsIgnoreCase("eraser_sticker")) {
                blurFragment.setStickerView(stickerView);
                blurFragment.setOffset(blurView.getOffsetX(), blurView.getOffsetY());
                blurFragment.setResultListener(new BlurFragment.ResultListener() {
                    @Override
                    public void onResult(Bitmap bitmap) {
                        FrameEditorActivity.setRotating(FrameEditorActivity.this, false);
                        FrameEditorActivity.getTextSticker(FrameEditorActivity.this).setBitmapSticker(bitmap);
                        FrameEditorActivity.getBlurSticker(FrameEditorActivity.this).setSourceBitmap(null);
                        n_2 fragmentTransaction = u().a();
                        fragmentTransaction.m(FrameEditorActivity.getBlurSticker(FrameEditorActivity.this));
                        fragmentTransaction.f();
                    }

                    @Override
                    public void onClosed(boolean i) {
                        FrameEditorActivity.getBlurSticker(FrameEditorActivity.this).setSourceBitmap(null);
                        n_2 fragmentTransaction = u().a();
                        fragmentTransaction.m(FrameEditorActivity.getBlurSticker(FrameEditorActivity.this));
                        fragmentTransaction.f();
                    }
                });

            }

            if (extraBitmap != null) blurFragment.setSecondaryBitmap(extraBitmap);


            blurFragment.setSourceBitmap(bitmapImage2);

            n_2 ft = u().a();
            ft.c(R.id.blur_fragment_container, blurFragment, "blur_fragment");
            ft.g();
        } else {
            blurFragment.setResultListener(blurCallback);
            // When the fragment is reused, only the listener and the bitmap are reset. The
            // fragmentType, bitmapImage2 and extraBitmap arguments are not used on this path.
            blurFragment.setSourceBitmap((originalBitmap != null && !originalBitmap.isRecycled())
                    && (imageMode == 0 || imageMode == 2)
                    ? originalBitmap : originalBitmap2);
        }

    }

    public final int getImageRotation(Uri imageUri) {
        int exifRotation = 0;
        if (imageUri != null) {
            // A null uri, or an IOException while reading EXIF, yields 0 degrees.
            String imagePath = PathUtils.getRealPath(this, imageUri);
            try {
                exifRotation = AppUtils.getExifRotation(imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return exifRotation;
    }


    public void setPipEffectVisible(boolean visible) {
        // activeFragment must already be set by showFullFragment. Each transaction runs only when
        // the current state differs from the requested one.
        if (visible && activeFragment.isPanelHidden()) {
            n_2 transaction = u().a();
            transaction.q(activeFragment);
            transaction.g();
        }
        if (!visible && activeFragment.isPanelShown()) {
            n_2 transaction2 = u().a();
            transaction2.l(activeFragment);
            transaction2.g();
        }
        // The container is raised on every call, whether or not visibility changed.
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    public final void showBrushFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        brushFragment = (BrushFragment) u().d("brushFragment");
        if (brushFragment == null) {
            brushFragment = BrushFragment.newInstance();
        }
        // The callback is attached on every call, so a reused fragment also reports to this
        // activity instance.
        brushFragment.setBrushCallback(new BrushFragment.BrushCallback() {
            @Override
            public void onBrushed(Bitmap bitmap) {
                blurView.setBlurEraserBitmap(bitmap);
                n_2 fragmentTransaction = u().a();
                fragmentTransaction.m(brushFragment);
                fragmentTransaction.f();
                FrameEditorActivity.redrawAfterChange(FrameEditorActivity.this);
            }

            @Override
            public void onBrushCancelled() {
                n_2 fragmentTransaction = u().a();
                fragmentTransaction.m(brushFragment);
                fragmentTransaction.f();
            }
        });
        BrushFragment fragment = brushFragment;
        // Same rule as the other panels: originalBitmap is used only when it is non-null, not
        // recycled and imageMode is 0 or 2. Otherwise originalBitmap2 is used.
        fragment.setBitmap((originalBitmap == null || originalBitmap.isRecycled())
                || (imageMode != 0 && imageMode != 2)
                ? originalBitmap2 : originalBitmap);
        BrushFragment sameFragment = brushFragment;
        sameFragment.setBitmap((originalBitmap == null || originalBitmap.isRecycled())
                || (imageMode != 0 && imageMode != 2)
                ? originalBitmap2 : originalBitmap);
        brushFragment.setArguments(getIntent().getExtras());
        n_2 ft = u().a();
        ft.c(R.id.motion_fragment_container, brushFragment, "brushFragmemt");
        ft.g();
    }

    public final boolean hasFrameView() {
        // Only direct children of stickerContainer are checked.
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            if (stickerContainer.getChildAt(i) instanceof FrameView) {
                return true;
            }
        }
        return false;
    }

    public final void refreshFrameViews() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof FrameView) {
                ((FrameView) view).refresh();
            }
        }
    }

    public ViewFlipper viewFlipper;
    public CropFragment cropFragment;

    public void showCropFragment() {
        FrameLayout container = (FrameLayout) findViewById(R.id.crop_fragment_container);
        container.bringToFront();

        cropFragment = (CropFragment) u().d("crop_fragment");
        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setListener(pipCallback);
            // Listener, bitmap and arguments are set before the first commit. A reused fragment
            // gets only the listener and bitmap again.
            cropFragment.setBitmap((originalBitmap != null && !originalBitmap.isRecycled())
                    && (imageMode == 0 || imageMode == 2)
                    ? originalBitmap : originalBitmap2);

            cropFragment.setArguments(getIntent().getExtras());
            n_2 ft = u().a();
            ft.c(R.id.crop_fragment_container, cropFragment, "crop_fragment");
            ft.g();
        } else {
            cropFragment.setListener(pipCallback);
            cropFragment.setBitmap((originalBitmap != null && !originalBitmap.isRecycled())
                    && (imageMode == 0 || imageMode == 2)
                    ? originalBitmap : originalBitmap2);
        }

    }

    public final void pauseFrameViews() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof FrameView) {
                ((FrameView) view).pause();
            }
        }
    }

    public void showPermissionDialog(l.a.b_2 request) {
        new AlertDialog
                .Builder(this)
                .setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.a();
                    }
                })
                .setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setTitle(R.string.permission_education_title)
                .setCancelable(false)
                .setMessage(R.string.permission_write_storage_rationale)
                .show();
    }

    public final void showEffectFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        effectController = (BlurEffectFragment) u().d("effect_fragment");
        if (effectController == null) {
            effectController = BlurEffectFragment.newInstance();
            // Same create-or-reuse pattern as the crop panel. Arguments are only set when the
            // fragment is new.
            effectController.setSaveListener(maskCallback);
            effectController.setSourceBitmap((originalBitmap != null && !originalBitmap.isRecycled())
                    && (imageMode == 0 || imageMode == 2)
                    ? originalBitmap : originalBitmap2);

            effectController.setArguments(getIntent().getExtras());
            n_2 to = u().a();
            to.c(R.id.motion_fragment_container, effectController, "effect_fragment");
            to.g();
        } else {
            effectController.setSaveListener(maskCallback);
            effectController.setSourceBitmap((originalBitmap != null && !originalBitmap.isRecycled())
                    && (imageMode == 0 || imageMode == 2)
                    ? originalBitmap : originalBitmap2);
        }

    }

    public final void updateWaterMark() {
        if (waterMarkView != null) {
            // adShown mirrors the watermark's hidden state. This method only shows the watermark
            // and never hides it.
            adShown = !waterMarkView.isHidden();

            if (adShown)
                waterMarkView.show();
        }
    }

    public BlendPanel blendPanel;

    public final void animateToolbarsIn() {
        // Animate scroll view in first
        toolScroll.animate()
                .translationY(toolScroll.getHeight())
                .setDuration(0)
                .start();
        toolScroll.animate()
                .translationY(0)
                .setDuration(200)
                .start();

        // Animate flipper in second
        viewFlipper.animate()
                .translationY(0)
                .setDuration(200)
                .start();
    }

    public final void showOverlayFragment() {
        // Created only once. Later calls keep the first instance and its callbacks.
        if (blurController == null) {
            blurController = FilterFragment.newInstance();
            // The filter always works from originalBitmap2, and both callbacks overwrite
            // originalBitmap, so repeated filtering does not stack.
            blurController.setSourceBitmap((originalBitmap2));
            blurController.setSourceReady(true);
            blurController.attachActivity(this);
            blurController.setBitmapCallback(new FilterFragment.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    originalBitmap = bitmap;
                    blurView.postInvalidate();
                }

                @Override
                public void onBitmapUpdated(Bitmap bitmap) {
                    originalBitmap = bitmap;
                    blurView.postInvalidate();
                }
            });
        }
    }

    public final void animateToolbarsOut() {
        toolScroll.animate()
                .translationY(toolScroll.getHeight())
                .setDuration(200)
                .start();

        // Animate the flipper at the same time
        viewFlipper.animate()
                .translationY(toolScroll.getHeight())
                .setDuration(200)
                .start();
    }

    public final void hideWaterMark() {
        // Acts only while adShown is set by updateWaterMark.
        if (adShown) {
            if (waterMarkView != null)
                waterMarkView.setVisible(false);
        }
    }

    public void showFullFragment() {
        // The whole setup runs only while activeFragment is null. Later calls neither refresh the
        // preview nor reattach the callback.
        if (activeFragment == null) {
            activeFragment = (PipEffectFragment) u().d("FULL_FRAGMENT");
            if (activeFragment == null) {
                activeFragment = new PipEffectFragment();
                activeFragment.setArguments(getIntent().getExtras());
                activeFragment.setSourceBitmap(originalBitmap2);
                try {
                    n_2 transaction = u().a();
                    transaction.c(R.id.pip_effect_fragment_container, activeFragment, "FULL_FRAGMENT");
                    transaction.g();
                } catch (Exception e) {
                }
            } else {
                activeFragment.updatePreview(originalBitmap2, adjustParams);
            }
            try {
                n_2 transaction = u().a();
                transaction.l(activeFragment);
                transaction.g();
            } catch (Exception e) {
            }
            activeFragment.setCallback(new PipEffectFragment.FilterCallback() {

                @Override
                public void onCancel() {
                    setPipEffectVisible(false);
                    blurView.postInvalidate();
                }

                @Override
                public void onApply(Bitmap filterResult, f.e.a.d.d.e.d_2 params) {
                    // The filtered result replaces originalBitmap, which the crop, blur, brush and
                    // effect panels then pick up while imageMode is 0 or 2.
                    originalBitmap = filterResult;
                    blurView.recordStickerState(params);
                    blurView.postInvalidate();

                    n_2 ft = u().a();
                    ft.l(FrameEditorActivity.getBlendHelper(FrameEditorActivity.this));
                    ft.g();

                    blurView.postInvalidate();
                }

                @Override
                public void onFilterChanged(int index) {
                    FrameEditorActivity.setSelectedIndex(FrameEditorActivity.this, index);
                }
            });
            // Posted to the UI thread so the container is raised after the transactions above are
            // queued.
            runOnUiThread(() -> bringPipContainerToFront());
        }
    }

    /**
     * Initialize the add background and back buttons
     * and the frame pattern list
     */
    public final void initViews() {
        EnvUtils.init();

        addBackgroundButton = findViewById(R.id.btnAddBackground);
        addBackgroundButton.setVisibility(View.VISIBLE);
        addBackgroundButton.setOnClickListener(this::onPipClick);

        backFrameView = (ImageView) findViewById(R.id.back_frame);
        backFrameView.setOnClickListener(this::onCutListClick);

        // Frame pattern list setup
        cutItems = loadFrameItems();
        setupPatternList(cutItems, true);
    }

    public final void deselectAllFrameViews() {
        // A null or empty container returns at once. Only FrameView children are deselected.
        if (stickerContainer == null) return;
        if (stickerContainer.getChildCount() <= 0) return;
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child != null && child instanceof FrameView) {
                ((FrameView) child).setViewSelected(false);
            }
        }
    }

}
