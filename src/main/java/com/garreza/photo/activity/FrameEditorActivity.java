/*
 * Runs a full-screen photo editor that decodes the photo named in the launch extras, or starts
 * from bundled cut assets with a saved cut-out as a sticker. The inner EditCanvasView draws that
 * photo through imageMatrix, and can clip it with a black mask under a frame overlay. Tool buttons
 * switch ViewFlipper pages or open effect fragments. Each fragment gets filteredPhoto or
 * photoBitmap and returns a bitmap that setPhotoBitmap puts back on the canvas. Stickers, text and
 * a watermark sit in containers over the canvas, and saving renders everything into one bitmap on
 * a background task.
 */
package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beautyroom.easy.blur.photo.auto.background.R;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.canvas.WaterMarkView;
import com.garreza.photo.widgets.textsticker.DecorateView;
import com.garreza.photo.widgets.textview.TextViewMainFont;
import com.google.android.gms.ads.AdSize;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;

import app.blur.config.EditorConfig;
import app.blur.effect.BlendPanel;
import app.blur.effect.BlurEffectFragment;
import app.blur.effect.BlurFragment;
import app.blur.effect.BrushFragment;
import app.blur.effect.CropFragment;
import app.blur.effect.CutHelper;
import app.blur.effect.EffectCallbacks;
import app.blur.effect.FilterFragment;
import app.blur.effect.FilterFragment2;
import app.blur.effect.GlitchFragment;
import app.blur.effect.ImageEffects;
import app.blur.effect.MotionFragment;
import app.blur.effect.adapter.HairColorAdapter;
import app.blur.effect.adapter.ToolbarAdapter;
import app.blur.effect.fragment.MaskFragment;
import app.blur.effect.fragment.PipFragment;
import app.blur.effect.helper.WatermarkLoader;
import app.blur.effect.sticker.text.TextStickerModel;
import app.blur.effect.util.ScreenUtils;
import app.blur.effect.widget.editor.StickerEditorCallback;
import app.blur.util.EnvUtils;
import app.blur.widget.touch.TouchHandler;
import app.common.core.adapter.ItemListAdapter;
import app.common.core.adapter.PatternAdapter;
import app.common.core.adapter.WatermarkAdapter;
import app.common.core.data.OverlayItems;
import app.common.core.panel.FilterPanel;
import app.common.core.kit.media.image.picker.ImageSelector;
import app.common.core.toolkit.runner.TaskRunner;
import app.common.core.util.AppPrefs;
import app.common.core.view.sticker.StickerSelectionListener;
import app.editor.core.adapter.FrameAdapter;
import app.editor.core.data.FrameData;
import app.editor.core.draw.decor.effect.io.BitmapLoader;
import app.editor.core.draw.decor.model.DecorateData;
import app.editor.core.fragment.AdjustFragment;
import app.editor.core.fragment.BlendFragment;
import app.editor.core.fragment.ColorFragment;
import app.editor.core.fragment.StickerFragment;
import app.editor.core.fragment.TextFragment;
import app.editor.core.fragment.ToolFragment;
import app.editor.core.permission.PermissionUtils;
import app.editor.core.util.MatrixUtils;
import app.editor.core.view.sticker.EraserView;
import app.editor.core.view.sticker.GlitchView;
import app.editor.core.view.sticker.StickerController;
import app.editor.core.view.sticker.StickerView;
import app.editor.core.view.text.DataManager;
import app.editor.core.view.text.DecorView;
import app.effect.core.ui.ads.BannerLoader;
import app.photo.core.fragment.ColorPickerFragment;
import app.photo.core.fragment.FrameImageFragment;
import app.photo.core.fragment.ShopFragment;
import app.photo.core.helper.DialogHelper;
import app.photo.core.shop.item.MaterialItem;
import app.photo.core.view.gesture.RotationGesture;
import app.photo.core.util.AppConfig;
import app.photo.core.util.AppToasts;
import app.photo.core.util.AppUtils;
import app.photo.core.util.ChooserUiHelper;
import app.photo.core.util.MaterialHelper;
import app.photo.core.util.UriUtils;
import app.photo.editor.data.OverlayData;
import app.photo.editor.dialog.ActionDialogs;
import app.photo.editor.fragment.PanelFragment;
import app.photo.editor.helper.AdConfig;
import app.photo.editor.helper.SubscriptionHelper;
import app.photo.editor.util.DeviceUtils;
import app.photo.editor.util.EventLogger;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import lib.editor.core.panel.FramePanel;
import lib.editor.core.widget.blur.BlurTool;
import lib.editor.core.widget.sticker.StickerData;
import lib.editor.core.widget.text.TextStickerRenderer;
import lib.editor.core.widget.text.TextStickerView;
import app.sticker.model.StickerLayer;
import permissions.dispatcher.PermissionRequest;
import photo.common.lib.core.data.params.EffectParams;
import photo.editor.kit.core.model.effect.filter.EffectFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends AppCompatActivity implements StickerEditorCallback {
    /**
     * Scanning cannot start until the connection is up, so the scan is issued from
     * onMediaScannerConnected. The connection is released after the single scan completes. The
     * callers pass null for the mime type.
     */
    public final class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        /**
         * SaveImageTask creates one helper after each successful write and keeps no reference to
         * it. The connection's own callbacks, first the connect and then the scan completion,
         * carry the work to its end.
         */
        public MediaScanHelper(Context context, File file, String mimeType) {
            // The path is taken before connect() is called, because onMediaScannerConnected can
            // fire at any point after that and reads this field.
            this.filePath = file.getAbsolutePath();
            this.mimeType = mimeType;
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            this.scanner.disconnect();
        }
    }

    // Tool icons in their normal state.
    public static final int[] TOOL_ICONS;
    // Tool icons in their selected state, in the same order.
    public static final int[] SELECTED_TOOL_ICONS;
    public LinearLayout eraserModeLayout;
    public Bitmap sourceBitmap;
    public LinearLayout optionsLayout;
    public ImageButton applyButton;
    public ImageButton redrawCutButton;
    public ImageButton brushButton;
    public RelativeLayout rootLayout;
    public int frameRotation;
    public Matrix frameMatrix;
    public Bundle extras;
    public Matrix savedMatrix;
    public SeekBar foregroundSeekBar;
    public LinearLayoutManager toolLayoutManager;
    public EraserView eraserView;
    public LinearLayoutManager colorLayoutManager;
    public StickerView currentSticker;
    public RecyclerView colorRecyclerView;
    public View selectedView;
    public boolean hasFrames;
    public boolean hasFrameOverlays;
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
    public StickerSelectionListener stickerListener;
    public SeekBar focalVerticalSeek;
    public Button[] toolButtons;
    public Bitmap filteredBitmap;
    public FrameLayout mainFrameLayout;
    public GPUImage imageFilter;
    public BlendFragment blendFragment;
    public DataManager dataManager;
    public String[] frameNames;
    public float scale;
    public ImageView backgroundImageView;
    public ViewFlipper toolbarFlipper;
    public ImageView foregroundImageView;
    public GPUImage previewFilter;
    public StickerView stickerView;
    public BlurEffectFragment blurEffectFragment;
    public GlitchView glitchView;
    public FrameImageFragment frameFragment;
    public FilterFragment filterFragment;
    public GlitchFragment glitchFragment;
    public BrushFragment brushFragment;
    public View textPanel;
    public MaskFragment maskFragment;
    public HorizontalScrollView toolScroll;
    public MotionFragment motionFragment;
    public HairColorAdapter backgroundColorAdapter;
    public AdjustFragment adjustFragment;
    public String savedPath;
    public PipFragment pipFragment;
    public WaterMarkView waterMarkView;
    public boolean isSkewMode;
    public MaterialHelper materialHelper;
    public CropFragment blurFragment2;
    public float ratio;
    public int frameIndex;
    public Bitmap deleteIcon;
    public int colorIndex;
    public Bitmap zoomIcon;
    public EffectParams effectParams;
    public SeekBar eraserSizeSeekBar;
    public LinearLayout seekBarLayout;
    public SeekBar eraserOffsetSeekBar;
    public int frameCount;
    public TextView sizeCountText;
    public TextView eraserSizeText;
    public ToolbarAdapter toolbarAdapter;
    public TextView eraserOffsetText;
    public Bitmap filteredPhoto;
    public RecyclerView toolRecyclerView;
    public CircleSizePaint circleSizePaint;
    public Bitmap frameBitmap;
    public RecyclerView frameRecyclerView;
    public ImageButton eraserResetButton;
    public Bitmap maskBitmap;
    public FrameLayout stickerEditLayer;
    public LinearLayout eraserLayout;
    public FrameLayout overlayContainer;
    public LinearLayout eraserSizeLayout;
    public int frameColumns = 4;
    public int stickerColumns = 5;
    public int colorColumns = 3;
    public int blurMode = 2;
    public Matrix imageMatrix = new Matrix();
    public Matrix stickerMatrix = new Matrix();
    public int touchMode = 0;
    public int touchCount = 0;
    /**
     * Index into toolButtons, TOOL_ICONS and SELECTED_TOOL_ICONS of the highlighted tool.
     * selectButton restores that button's normal icon before highlighting the next one. The value
     * -1 means no button needs restoring.
     */
    public int lastButtonId = -1;
    /**
     * Container id handed to DataManager when text views are shown, restored or saved.
     * initViews(Bundle) also brings this container to the front.
     */
    public int containerId = R.id.pip_text_view_fragment_container;
    public boolean autoFitEnabled = true;
    /**
     * Last value of the foreground bar. setForegroundAlpha writes it together with overlayAlpha,
     * and only overlayAlpha is read back when reloadCanvas or cropImage rebuilds the canvas paint.
     */
    public int foregroundAlpha = 255;
    /**
     * Receives the crop fragment's outcome. Both outcomes look the fragment up through
     * getCropFragment and remove it in a fresh transaction, so the crop container is empty again
     * afterwards.
     */
    public CropFragment.CropCallback cropListener = new CropFragment.CropCallback() {
        @Override
        public void onCropCancelled() {
            FragmentTransaction beginTransaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            beginTransaction.remove(FrameEditorActivity.getCropFragment(FrameEditorActivity.this));
            beginTransaction.commit();
        }

        @Override
        public void onCropApplied(int left, int top, int right, int bottom) {
            // The four edges are in photoBitmap pixels. cropImage clamps right and bottom to the
            // image and ignores a rectangle that has no width or no height, so a bad rectangle
            // leaves the photo unchanged.
            FrameEditorActivity.this.blurView.cropImage(left, top, right, bottom);
            FrameEditorActivity.getCropFragment(FrameEditorActivity.this).setBitmap(null);
            FragmentTransaction beginTransaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            beginTransaction.remove(FrameEditorActivity.getCropFragment(FrameEditorActivity.this));
            beginTransaction.commit();
            // redrawAfterChange runs applyFrameBitmap, which rebuilds the watermark view against
            // the cropped image's new on-screen bounds.
            FrameEditorActivity.redrawAfterChange(FrameEditorActivity.this);
        }
    };
    /**
     * One listener serves the sticker opacity and blur bars, the foreground and background bars,
     * the blur bar and the motion-blur and focal-zoom bars. Each callback branches on the bar's
     * view id, so a bar is wired just by passing it this listener.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            Paint paint;
            // Opacity progress goes straight to the sticker as its bitmap alpha, and nothing
            // happens while no sticker is active.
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
                paint = FrameEditorActivity.this.blurView.foregroundPaint;
            } else if (id != R.id.skb_pip_background) {
                return;
            } else {
                // The background bar changes only the canvas backgroundPaint, which drawContent
                // uses when it lays the frame mask into its layer.
                paint = FrameEditorActivity.this.blurView.backgroundPaint;
            }
            // Either paint below 255 makes saveEditedImage write PNG instead of JPEG. For example,
            // dragging the foreground bar to 200 switches the next save to a PNG file, and moving
            // it back to 255 restores JPEG.
            paint.setAlpha(progress);
            FrameEditorActivity.this.blurView.postInvalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Motion blur and focal zoom are applied only when the finger lifts. Each drag therefore
        // costs one effect pass on the sticker rather than one per progress step.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int id = seekBar.getId();
            if (id == R.id.pip_blur_seek_bar) {
                return;
            }
            if (id == R.id.seekbar_sticker_motion_blur_distance || id == R.id.seekbar_sticker_motion_blur_angle) {
                if (currentSticker != null) {
                    // Distance is passed on unchanged as a float. The angle bar gets a maximum of
                    // 100 in onEditStickerBtnClick, and its progress is multiplied by 3.6, so
                    // progress 25 becomes 90 and 100 becomes 360.
                    currentSticker.setMotionBlur(
                            ((float) FrameEditorActivity.getMotionBlurDistanceBar(FrameEditorActivity.this).getProgress()) / 1.0f,
                            ((float) FrameEditorActivity.getMotionBlurAngleBar(FrameEditorActivity.this).getProgress()) * 3.6f);
                    return;
                }
                return;
            }
            // Either focal bar sends both current values, horizontal first, so the sticker
            // receives a complete focal point from a single release.
            if (id == R.id.seekbar_sticker_focal_zoom_vertical || id == R.id.seekbar_sticker_focal_zoom_horizontal) {
                if (currentSticker != null) {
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
    /**
     * Stays true until the thread started in setupHairColorList has loaded photoBitmap into
     * drawingAdapter. That thread clears it only after a successful load, so a null photo leaves
     * it set for a later attempt.
     */
    public boolean gpuImagePending = true;
    public List<MaterialItem> watermarkItems = new ArrayList<>();
    public List<MaterialItem> stickerItems = new ArrayList<>();
    public List<MaterialItem> backgroundItems = new ArrayList<>();
    public List<MaterialItem> overlayItems = new ArrayList<>();
    public boolean isPipMode = false;
    public boolean stickerAdded = false;
    public boolean frameChanged = false;
    public boolean firstFrame = true;
    public ArrayList<View> toolViews = new ArrayList<>();
    /**
     * EraserView reports undo and redo availability through these four calls, and each one enables
     * or disables the matching button. initUndoRedoState calls the two disabling methods when a
     * session starts.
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
            // The new sticker shares deleteIcon and zoomIcon with the activity. The same
            // matrix is shifted 100 px right, so the copy does not sit exactly over its source.
            // postTranslate changes the caller's matrix too.
            stickerView = new StickerView(FrameEditorActivity.this, bitmap, null, deleteIcon, zoomIcon, "", "");
            // The selection listener is built from the container, and the edit-mode listener is
            // this same stickerCallback. A copy made from a copy therefore still reports its own
            // creation and selection here.
            stickerView.setTextAndStickerSelectedListner(StickerSelectionListener.create(FrameEditorActivity.this.stickerContainer));
            stickerView.setStickerViewEditModeListener(FrameEditorActivity.getStickerCallback(FrameEditorActivity.this));
            matrix.postTranslate(100.0f, 0.0f);
            stickerView.setMatix(matrix);
            FrameEditorActivity.this.selectSticker(stickerView);
            FrameEditorActivity.this.stickerContainer.addView(stickerView);
        }

        @Override
        public void onStickerDeselected(StickerView sticker) {
            // Deselecting clears currentSticker and hides both the sticker edit layer and the
            // option panel, so no sticker controls remain on screen.
            setActiveSticker(FrameEditorActivity.this, null);
            FrameEditorActivity.getStickerEditLayer(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getMainPanel(FrameEditorActivity.this).setVisibility(View.GONE);
            // The header returns to the editor state only when the sticker page, page 3, is not
            // displayed. While that page is showing, the sticker header with its done button
            // stays.
            if (!FrameEditorActivity.checkStickerMode(FrameEditorActivity.this)) {
                FrameEditorActivity.setShowingSticker(FrameEditorActivity.this, false);
                FrameEditorActivity.setStickerPanelState(FrameEditorActivity.this, false);
            }
            FrameEditorActivity.refreshStickerPanel(FrameEditorActivity.this);
        }

        @Override
        public void onStickerSelected(StickerView sticker) {
            // Selecting a sticker marks the sticker state and moves the flipper to page 9, which
            // unhighlights every tool button. selectedTool is set to -1, so the next tool tap in
            // myClickHandler is never read as a repeat tap.
            FrameEditorActivity.setShowingSticker(FrameEditorActivity.this, true);
            FrameEditorActivity.this.showPage(9);
            FrameEditorActivity.setSelectedButtonId(FrameEditorActivity.this, -1);
            setActiveSticker(FrameEditorActivity.this, sticker);
            setStickerView(FrameEditorActivity.this, sticker);
            // The edit layer and option panel are shown. The eraser, skew, alpha, motion-blur,
            // hair-colour and focal-zoom panels are all hidden, so a newly selected sticker opens
            // on the main option panel.
            FrameEditorActivity.getStickerEditLayer(FrameEditorActivity.this).setVisibility(View.VISIBLE);
            FrameEditorActivity.getMainPanel(FrameEditorActivity.this).setVisibility(View.VISIBLE);
            FrameEditorActivity.getEraserPanel(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getSkewPanel(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getAlphaPanel(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getStickerEditLayer(FrameEditorActivity.this).bringToFront();
            FrameEditorActivity.getMotionBlurPanel(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getHairColorLayout(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getFocalZoomPanel(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.refreshStickerPanel(FrameEditorActivity.this);
        }
    };
    public EffectCallbacks.EffectSaveListener effectCallback = new EffectCallbacks.EffectSaveListener() {
        // This leaves the mask fragment's bitmap untouched before
        // removing it.
        @Override
        public void onSaveEffect(Bitmap bitmap) {
            // setPhotoBitmap also sets filteredPhoto to null and refits the canvas through
            // transformImage(0), so later panels start from this result.
            FrameEditorActivity.this.blurView.setPhotoBitmap(bitmap);
            FragmentTransaction beginTransaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            beginTransaction.remove(FrameEditorActivity.getEffectFragment(FrameEditorActivity.this));
            beginTransaction.commit();
            FrameEditorActivity.redrawAfterChange(FrameEditorActivity.this);
        }

        @Override
        public void onCloseEffect(boolean closed) {
            FragmentTransaction beginTransaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            beginTransaction.remove(FrameEditorActivity.getEffectFragment(FrameEditorActivity.this));
            beginTransaction.commit();
        }
    };
    public BlurFragment.BlurCallback blurListener = new BlurFragment.BlurCallback() {
        @Override
        public void onBlurApplied(Bitmap bitmap) {
            FrameEditorActivity.this.blurView.setPhotoBitmap(bitmap);
            // The blur fragment's source is cleared before the fragment is removed.
            FrameEditorActivity.getBlurFragment(FrameEditorActivity.this).setSourceBitmap(null);
            FragmentTransaction beginTransaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            beginTransaction.remove(FrameEditorActivity.getBlurFragment(FrameEditorActivity.this));
            beginTransaction.commit();
            // When an effect fragment has been created, it is removed in a second transaction, so
            // applying a blur also closes the mask editor.
            if (FrameEditorActivity.getEffectFragment(FrameEditorActivity.this) != null) {
                FragmentTransaction maskTransaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                maskTransaction.remove(FrameEditorActivity.getEffectFragment(FrameEditorActivity.this));
                maskTransaction.commit();
            }
        }

        @Override
        public void onBlurClosed(boolean applied) {
            FragmentTransaction beginTransaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            beginTransaction.remove(FrameEditorActivity.getBlurFragment(FrameEditorActivity.this));
            beginTransaction.commit();
        }
    };
    /**
     * Result of the motion fragment: the blurred bitmap replaces the canvas image and the fragment
     * is removed, then the frame and watermark are redrawn. Closing only removes the fragment.
     */
    public MotionFragment.Callback motionCallback = new MotionFragment.Callback() {
        @Override
        public void onApply(Bitmap bitmap) {
            FrameEditorActivity.this.blurView.setPhotoBitmap(bitmap);
            FragmentTransaction beginTransaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            beginTransaction.remove(FrameEditorActivity.this.motionFragment);
            beginTransaction.commit();
            FrameEditorActivity.redrawAfterChange(FrameEditorActivity.this);
        }

        @Override
        public void onClose(boolean result) {
            FragmentTransaction beginTransaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            beginTransaction.remove(FrameEditorActivity.this.motionFragment);
            beginTransaction.commit();
        }
    };

    static {
        // Native code used by the image filters.
        System.loadLibrary("NativeImageProcessor");
        // Index order matches toolButtons in initToolButtons: 0 frame overlay, 1 pip, 2 layout, 3
        // sticker, 4 blender, 5 blur, 6 watermark, 7 cartoon, 8 overlay. showPage's pages 0 to 8
        // highlight the button with the same index.
        TOOL_ICONS = new int[]{R.drawable.ic_add_frame,
                R.drawable.background,
                R.drawable.magic_wand,
                R.drawable.like,
                R.drawable.transparency_white,
                R.drawable.blur_white,
                R.drawable.watermark,
                R.drawable.eraser_nomal,
                R.drawable.ic_overlay};
        SELECTED_TOOL_ICONS = new int[]{R.drawable.ic_add_frame_sel,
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
     * The static accessors and setters below let the anonymous listeners and the inner canvas view
     * reach activity fields. The setters hand back the value they were given.
     */
    public static boolean setEditingStage(FrameEditorActivity activity, boolean editing) {
        activity.isEditingStage = editing;
        return editing;
    }

    /**
     * The eraser's close button goes through onBackPressed, so closing the eraser follows the same
     * branch order as a hardware back press.
     */
    private void onBackClick(View view) {
        onBackPressed();
    }

    public static BlurFragment getBlurFragment(FrameEditorActivity activity) {
        return activity.blurFragment;
    }

    /**
     * The crop fragment is the one showCropFragment keeps in cropFragment.
     */
    public static CropFragment getCropFragment(FrameEditorActivity activity) {
        return activity.cropFragment;
    }

    public static SeekBar getFocalHorizontalSeek(FrameEditorActivity activity) {
        return activity.focalHorizontalSeek;
    }

    /**
     * The three eraser buttons map to EraserView modes. The eraser layout sets mode 2 and
     * highlights applyButton, the redraw layout sets 3 with redrawCutButton, and the zoom layout
     * sets 4 with brushButton. Each handler leaves exactly one of the three selected.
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
        activity.selectedTool = id;
        return id;
    }

    /**
     * This reads hasChanges. The canvas asks it, together with isEditable, whether a pinch scales
     * the photo around the finger focus and whether touches are consumed without dragging.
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

    public static FrameLayout getStickerEditLayer(FrameEditorActivity activity) {
        return activity.stickerEditLayer;
    }

    public static boolean setShowingSticker(FrameEditorActivity activity, boolean showing) {
        activity.hasChanges = showing;
        return showing;
    }

    public static LinearLayout getMainPanel(FrameEditorActivity activity) {
        return activity.mainPanel;
    }

    private void onModeFourClick(View view) {
        this.applyButton.setSelected(false);
        this.brushButton.setSelected(true);
        this.redrawCutButton.setSelected(false);
        if (this.eraserView != null) {
            this.eraserView.setMode(4);
        }
    }

    public static RelativeLayout getEraserPanel(FrameEditorActivity activity) {
        return activity.eraserPanel;
    }

    public static LinearLayout getSkewPanel(FrameEditorActivity activity) {
        return activity.skewPanel;
    }

    /**
     * Runs 100 ms after openFrameImageFragment is called from applyIntentOptions. If the fragment
     * is not found by its tag or is not ready yet, the package name and first position are not
     * applied.
     */
    private void initFrameImage() {
        String packageName = this.extras.getString("package");
        this.frameFragment = (FrameImageFragment) this.getSupportFragmentManager().findFragmentByTag("frameImageFragment");
        if (this.frameFragment != null && this.frameFragment.isReady()) {
            this.frameFragment.setPackageName(packageName);
            this.frameFragment.setPosition(0);
        }
    }

    public static LinearLayout getAlphaPanel(FrameEditorActivity activity) {
        return activity.alphaPanel;
    }

    public static RelativeLayout getMotionBlurPanel(FrameEditorActivity activity) {
        return activity.motionBlurPanel;
    }

    private void showPackageFrame() {
        showStickerPack(this.extras.getString("package"));
    }

    public static LinearLayout getHairColorLayout(FrameEditorActivity activity) {
        return activity.hairColorLayout;
    }

    public static RelativeLayout getFocalZoomPanel(FrameEditorActivity activity) {
        return activity.focalZoomPanel;
    }

    private void selectPipMode() {
        showPage(1);
        this.selectedTool = R.id.button_pip;
    }

    public static StickerView getActiveSticker(FrameEditorActivity activity) {
        return activity.currentSticker;
    }

    /**
     * Scrolls the tool bar right by the measured width of its first child, or its second when
     * hasFrames is false. On tablets, applyIntentOptions scrolls back to the start one second
     * later.
     */
    private void scrollToChild(LinearLayout linearLayout) {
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
        // FOCUS_LEFT scrolls to the start of the toolbar.
        this.toolScroll.fullScroll(View.FOCUS_LEFT);
    }

    public static void setStickerPanelState(FrameEditorActivity activity, boolean visible) {
        activity.changeStickerPanelState(visible);
    }

    public static void refreshStickerPanel(FrameEditorActivity activity) {
        activity.updateStickerPanel();
    }

    /**
     * If the package name matches no entry in assetNames, currentFrames keeps its old list, and
     * selectFrameItem(0) applies the first item of whatever list that is.
     */
    private void showFirstPackageFrame() {
        selectItemByName(this.extras.getString("package"));
        selectFrameItem(0);
    }

    /**
     * Raises the adjustment fragment's container so the fragment draws above the canvas and the
     * toolbars.
     */
    private void bringPipContainerToFront() {
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    public static StickerView.StickerCallback getStickerCallback(FrameEditorActivity activity) {
        return activity.stickerCallback;
    }

    /**
     * The mask editor is the blur effect fragment that showEffectFragment keeps in
     * effectFragment.
     */
    public static BlurEffectFragment getEffectFragment(FrameEditorActivity activity) {
        return activity.effectFragment;
    }

    public static SeekBar getMotionBlurDistanceBar(FrameEditorActivity activity) {
        return activity.motionBlurDistanceBar;
    }

    public static SeekBar getMotionBlurAngleBar(FrameEditorActivity activity) {
        return activity.motionBlurAngleBar;
    }

    /**
     * The photo alpha is also kept in overlayAlpha, which reloadCanvas and cropImage put back on a
     * rebuilt canvas.
     */
    public static int setForegroundAlpha(FrameEditorActivity activity, int alpha) {
        activity.foregroundAlpha = alpha;
        activity.overlayAlpha = alpha;
        return alpha;
    }

    public static StickerView getStickerView(FrameEditorActivity activity) {
        return activity.stickerView;
    }

    /**
     * The filter index picked in the adjust panel; cropImage hands it to the cut helper again.
     */
    public static int setSelectedIndex(FrameEditorActivity activity, int index) {
        activity.selectedIndex = index;
        return index;
    }

    public static int getSelectedIndex(FrameEditorActivity activity) {
        return activity.selectedIndex;
    }

    public static HorizontalScrollView getScrollContainer(FrameEditorActivity activity) {
        return activity.toolScroll;
    }

    /**
     * The measured footer height replaces the 140 dp estimate that initLayoutAndAds puts in
     * footerHeight.
     */
    public static float setFooterHeight(FrameEditorActivity activity, int height) {
        activity.footerHeight = height;
        return height;
    }

    public static float getFooterHeight(FrameEditorActivity activity) {
        return activity.footerHeight;
    }

    /**
     * Height of the banner, 0 when no banner is shown.
     */
    public static float getAdHeight(FrameEditorActivity activity) {
        return activity.adHeight;
    }

    public static CutHelper getCutHelper(FrameEditorActivity activity) {
        return activity.cutHelper;
    }

    public static TransformState getTransformState(FrameEditorActivity activity) {
        return activity.transformState;
    }

    public static int getAlpha(FrameEditorActivity activity) {
        return activity.overlayAlpha;
    }

    public static StickerLayer setStickerLayer(FrameEditorActivity activity, StickerLayer layer) {
        return layer;
    }

    public static WaterMarkView getWaterMarkView(FrameEditorActivity activity) {
        return activity.waterMarkView;
    }

    public static MaterialHelper getProgressDialog(FrameEditorActivity activity) {
        return activity.progressDialog;
    }

    public static EraserView getEraserController(FrameEditorActivity activity) {
        return activity.eraserView;
    }

    public static TextView getSizeCountText(FrameEditorActivity activity) {
        return activity.sizeCountText;
    }

    public static TextView getHardnessCountText(FrameEditorActivity activity) {
        return activity.hardnessCountText;
    }

    public static CircleSizePaint getSizePaint(FrameEditorActivity activity) {
        return activity.circlePaint;
    }

    public static boolean isEditable(FrameEditorActivity activity) {
        return activity.isEditable;
    }

    /**
     * Sticker mode lasts while the sticker page (page 3) is on screen.
     */
    public boolean isStickerMode() {
        return viewFlipper != null && viewFlipper.getDisplayedChild() == 3;
    }

    /**
     * Switches the header between the sticker header (done button) and the editor header (save
     * button).
     */
    public void changeStickerPanelState(boolean visible) {
        if (visible) {
            showStickerHeader();
        } else {
            showEditorHeader();
        }
    }

    /**
     * The sticker option panel is shown only while a sticker is active.
     */
    public void updateStickerPanel() {
        if (mainPanel != null) {
            mainPanel.setVisibility(currentSticker != null ? View.VISIBLE : View.GONE);
        }
    }

    public static Collection<View> getPendingViews(FrameEditorActivity activity) {
        return activity.pendingViews;
    }

    public static void refreshFrameLayout(FrameEditorActivity activity) {
        activity.addPendingViews();
    }

    public static StickerView setStickerView(FrameEditorActivity activity, StickerView sticker) {
        activity.stickerView = sticker;
        return sticker;
    }

    /**
     * Routes a bitmap through setPhotoBitmap. The canvas's applyMatrixToBitmap uses this after
     * rotating or flipping the photo.
     */
    public static void applyBitmap(FrameEditorActivity activity, Bitmap bitmap) {
        activity.blurView.setPhotoBitmap(bitmap);
    }

    public final void useMaterial(String name) {
        // selectItemByName assigns a new list only when a name matches, so comparing references
        // shows whether a background group was found and loaded.
        List<MaterialItem> shown = currentFrames;
        selectItemByName(name);
        // Like a bought frame pack, the chosen background group opens with its first background on.
        if (currentFrames != shown && !currentFrames.isEmpty()) {
            selectFrameItem(0);
        }
    }

    /**
     * startEraserMode must come first. It creates eraserView, which restoreEraserUi then sizes
     * from the saved preferences.
     */
    public final void showEraserPanel() {
        startEraserMode();
        restoreEraserUi();
    }

    public LinearLayout mainPanel;
    public LinearLayout layerPanel;
    public LinearLayout skewPanel;
    public LinearLayout alphaPanel;
    public LinearLayout hairColorLayout;
    public int imageOrientation;
    public SeekBar opacitySeekBar;
    public LinearLayout blurLayout;
    /**
     * The inner canvas view. reloadCanvas replaces it with a new instance, so listeners and tasks
     * read this field each time instead of keeping a reference.
     */
    public EditCanvasView blurView;
    public SeekBar motionBlurDistanceBar;
    public SeekBar stickerBlurBar;
    public float footerHeight;
    public ViewFlipper viewFlipper;
    public ImageView backFrameView;
    public String[] frameFolders;
    public ImageView assetHintView;
    public ToolFragment toolFragment;
    public FilterFragment2 filterFragment2;
    public View addTextWatermarkView;
    public View watermarkBar;
    public PipFragment pipEffectFragment;
    public String imagePath;
    public AsyncTask adLoader;
    public boolean watermarkShown;
    public MaterialHelper progressDialog;
    public float adHeight;
    public int fromFrame;
    public EffectParams adjustParams;
    public SeekBar eraserSizeBar;
    public SeekBar eraserHardnessBar;
    public TextView transparencyLabel;
    public TextView hardnessCountText;
    public RecyclerView patternRecycler;
    public CircleSizePaint circlePaint;
    public RecyclerView bottomRecycler;
    /**
     * The photo the canvas draws and every effect panel falls back to. onCreate stops after
     * initEditorImage when this is still null, and every later setup step assumes it exists.
     */
    public Bitmap photoBitmap;
    public LinearLayout eraserToolLayout;
    public FrameLayout editorContainer;
    public LinearLayout bottomPanel;
    public Matrix transformMatrix = new Matrix();
    public List<String> assetNames = new ArrayList<>();
    public boolean isBlurMode = false;
    public boolean isEditable = true;
    public List<MaterialItem> cutItems = new ArrayList<>();
    /**
     * The items shown inside a background group. onCutItemSelected, selectItemByName and
     * selectFrameItem fill it or index into it by list position.
     */
    public List<MaterialItem> currentFrames = new ArrayList<>();
    public List<MaterialItem> groupFrames = new ArrayList<>();
    public boolean hasLoadedCut = false;
    /**
     * DecorView children that removeMaskViews takes out of stickerContainer before a render.
     * addPendingViews puts them back after the render finishes.
     */
    public ArrayList<View> pendingViews = new ArrayList<>();
    public int defaultIntensity = 3;
    /**
     * Written on a worker thread by loadFrameBitmap and read on the main thread by
     * showPreviewBitmap, through the runnable posted between them.
     */
    public Bitmap pendingBitmap;
    public boolean hasCutImages;
    public boolean hideFrame;

    /**
     * Called by the watermark view through the callback passed in showWatermarkView. While the
     * add-text view is visible the tap is ignored. Otherwise the watermark bar and page 6 are
     * shown or hidden together, with selectedTool kept in step.
     */
    private void toggleBottomBar() {
        if (addTextWatermarkView != null) {
            if (addTextWatermarkView.getVisibility() == View.VISIBLE) {
                return;
            }
        }
        if (watermarkBar.getVisibility() == View.VISIBLE) {
            watermarkBar.setVisibility(View.INVISIBLE);
            showPage(9);
            selectedTool = -1;
        } else {
            watermarkBar.setVisibility(View.VISIBLE);
            showPage(6);
            selectedTool = R.id.button_pip_watermark;
        }
    }

    private void onExitDialogConfirm(DialogInterface dialog, int which) {
        // The dialog click does not exit at once. DialogHelper.runAfter receives exitEditor as the
        // work to run.
        DialogHelper.runAfter(this, () -> exitEditor());
    }

    /**
     * Opens the save-and-share screen with the saved file path under KEY_CHOOSE. A null path
     * starts nothing. The intent is built from the activity field, which refers to this instance.
     */
    private void openSaveAndShare(String choose) {
        Intent intent = new Intent(activity, SaveAndShareActivity.class);
        Bundle bundle = new Bundle();

        if (choose != null) {
            bundle.putString("KEY_CHOOSE", choose);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * isTemplates is the editMode the list was built with: true for the group list from
     * loadBackgroundItems and false inside a group. A group position indexes assetNames, which
     * loadBackgroundItems fills in step with that list. The group item's type then picks assets
     * (3) or local files (0).
     */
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
        // Only holders that are currently laid out are found. A tab scrolled off screen returns
        // null and is skipped, and it binds fresh when it scrolls back.
        PatternAdapter.ViewHolder holder = (PatternAdapter.ViewHolder) patternRecycler.findViewHolderForAdapterPosition(previous);
        if (holder != null) {
            holder.indicatorView.setVisibility(View.INVISIBLE);
        }
        holder = (PatternAdapter.ViewHolder) patternRecycler.findViewHolderForAdapterPosition(current);
        if (holder != null) {
            holder.indicatorView.setVisibility(View.VISIBLE);
        }
    }

    private void onFrameItemSelected(boolean isTemplates, MaterialItem item, int position) {
        // The frame lists start with a "none" cell (a null item at position 0), so list entry i
        // sits at position i + 1.
        if (item == null) {
            // The none cell clears both frame bitmaps and sets framePosition to -1, which returns
            // the canvas to the plain photo.
            setFrameBitmaps(0, null, null);
            return;
        }
        if (isTemplates) {

            // For example, tapping the first group at position 1 loads frameFolders[0].
            // frameFolders must still be the array that loadAllFrames built the shown list from.
            groupFrames = loadFrameItems(frameFolders[position - 1]);
            setupOverlayList(groupFrames, false);
            // Inside a group the back button leads back to the groups.
            backFrameView.setVisibility(View.VISIBLE);
        } else {

            applyFrameAt(item, position);
        }
    }

    private void updateLayerVisibility(LinearLayout panel, MaterialItem item, int key) {
        // Picking the option that is already selected changes nothing. Key 0 drops filteredPhoto
        // and hides the panel; any other key applies the item's effect and shows it.
        if (overlayAdapter.getSelectedPosition() != key) {
            int visibility;
            if (key == 0) {
                filteredPhoto = null;
                visibility = View.GONE;
                if (blurView != null) {
                    blurView.postInvalidate();
                }
            } else {

                // The overlay is rendered over the photo now on the canvas.
                overlayFragment.setSourceBitmap(photoBitmap);
                overlayFragment.setOverlayState(true, item.source);
                overlayFragment.refresh();
                visibility = View.VISIBLE;

            }

            panel.setVisibility(visibility);
            overlayAdapter.setSelectedPosition(key);
        }
    }

    private void onWatermarkMenuClick(WatermarkAdapter menu, View view) {

        // Choosing none clears the adapter highlight with -1 and hides the watermark. The
        // watermark view itself is kept for the next selection.
        menu.setSelectedPosition(-1);
        waterMarkView.setVisible(false);
    }

    private void restoreEraserUi() {
        applyButton.setSelected(true);
        brushButton.setSelected(false);
        redrawCutButton.setSelected(false);
        // The saved size and hardness default to 50. Both bars and the eraser are set from the
        // same values, so the sliders and the brush agree when the panel opens.
        int progress = AppToasts.getInt(this, "sizeEraserSticker", 50);
        int hardness = AppToasts.getInt(this, "hardnessEraser", 50);
        eraserSizeBar.setProgress(progress);
        eraserHardnessBar.setProgress(hardness);
        // Size maps bar progress linearly from 0 up to a fifth of the sticker width, using integer
        // division. A 500 px wide sticker at progress 50 gives interpolate(50, 0, 100) = 50.
        eraserView.setSizeEraser((int) interpolate(progress, 0.0F, stickerView.image.getWidth() / 5));
        eraserView.setHardnessEraser(hardness);
    }

    private void addPhotoSticker(Bitmap bitmap) {
        // Passing true makes addSticker refresh the new sticker and call resetStateHook.
        addSticker(bitmap, true);

    }

    private void onPickerButtonClick(View view) {
        // Request 2313 returns to onActivityResult. A finished download reloads the background
        // groups there, and a named item is opened through useMaterial.
        openShopForResult(2313);
    }

    private void onPatternButtonClick(View view) {
        // Returns from a background group to the top-level group list built by
        // loadBackgroundItems.
        setupPatternList(loadBackgroundItems(), true);
    }

    private void onFrameButtonClick(View view) {
        // Returns from a frame group to the list of frame groups.
        setupOverlayList(loadAllFrames(), true);
    }

    private void onPanelClosed() {
        // The sub-panels close first, leaving the main sticker options visible, before the
        // toolbars slide back in.
        closeSubPanels();
        animateToolbarsIn();
    }

    private void exitEditor() {
        ChooserUiHelper.resetState(this);
        finish();
    }

    private void showPreviewBitmap(int position) {

        // reloadCanvas replaces photoBitmap and the canvas view with the chosen background, so
        // each background starts with a fresh view and image matrix.
        reloadCanvas(pendingBitmap);

        // Passing null bitmaps clears any frame; the position argument has no effect on that path.
        setFrameBitmaps(position, null, null);

        // Passing true switches the label to photo transparency and hides both the blender button
        // and the frame-transparency layout.
        updateTransparencyLabel(true);
    }

    private void loadFrameBitmap(MaterialItem item, int position) {

        // Runs on the worker thread started by applyPatternAsync. Type 3 decodes from assets and
        // type 0 from a file, and any other type leaves pendingBitmap as it was.
        if (item.getType() == 3) {
            pendingBitmap = loadAssetBitmap(item.getPath());
        } else if (item.getType() == 0) {
            pendingBitmap = BitmapFactory.decodeFile(item.getPath());
        }

        // Canvas and view changes must happen on the main thread, so the preview step is posted
        // there with the position captured.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> showPreviewBitmap(position));
    }

    /**
     * Frame and cut lists are built from asset
     * folders, or for type 0 from files under the app's bg directory. The list position a user picks
     * is later used as an index into frameFolders or assetNames, so each list must be shown in the same
     * order as the array it was built from.
     */
    public final List<MaterialItem> loadAllFrames() {
        backFrameView.setVisibility(View.GONE);

        List<MaterialItem> list = new ArrayList<>();
        try {
            // This overwrites frameFolders, which onFrameItemSelected indexes by list position.
            frameFolders = getAssets().list("frames");
            if (frameFolders != null && frameFolders.length > 0) {

                // Each frame folder becomes one entry whose path is the folder's first file, shown
                // as the group's thumbnail.
                for (int i = 0; i < frameFolders.length; i++) {
                    try {
                        String[] files = getAssets().list("frames/" + frameFolders[i]);

                        String item = "frames/" + frameFolders[i] + "/" + files[0];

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

    /**
     * Lists every file of one frame folder as an asset item of type 3. A listing error is only
     * logged and gives an empty list.
     */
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
        // The hint view is shown while hasLoadedCut is false. This method reads the flag but does
        // not change it.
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
            // Local groups are folders named after the group under the app's fixed bg files
            // directory.
            File folder = new File(
                    "/data/data/beautyroom.easy.blur.photo.auto.background/files/bg/" + folderName
            );
            files = folder.list();
            for (String file : files) {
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
        // A position at or past the end falls back to the first item. For example, position 7 in a
        // five-item list applies item 0.
        if (position >= currentFrames.size()) {
            position = 0;
        }
        applyPatternAsync(currentFrames.get(position), position);
    }

    /**
     * Applies the same margins to the five sticker panels. applyIntentOptions sets them to zero
     * while the editor is editable.
     */
    public final void setPanelMargins(int left, int top, int right, int bottom) {
        setMargins(skewPanel, left, top, right, bottom);
        setMargins(mainPanel, left, top, right, bottom);
        setMargins(alphaPanel, left, top, right, bottom);
        setMargins(blurLayout, left, top, right, bottom);
        setMargins(hairColorLayout, left, top, right, bottom);
    }

    public final Bitmap loadDefaultCutBitmap() { // first image of the first cut folder
        Bitmap bitmap = null;
        try {
            String[] files = getAssets().list("cut");
            // Only the first entry under cut and the first file inside it are opened. On an I/O
            // error the result stays null.
            String[] folderFiles = getAssets().list("cut/" + files[0]);
            InputStream stream = getAssets().open("cut/" + files[0] + "/" + folderFiles[0]);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public final void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            // Margins are changed on the existing params object, so requestLayout is needed before
            // they take effect. A view whose params carry no margins is left untouched.
            view.requestLayout();
        }
    }

    public final void initEditorImage() {
        hasCutImages = hasCutAssets();

        // A shop launch for a background item starts from a blank 500 x 500 canvas instead of the
        // first bundled cut image.
        final boolean isCut = extras.getBoolean("shop", false)
                && extras.getString("typeItem").equals("background");
        // fromFrame -3 is the cut-out flow: the background comes from the cut assets and the
        // cut-out becomes a sticker. Any other value decodes imagePath as the photo.
        if (fromFrame == -3) {
            View pipButton = findViewById(R.id.button_pip);
            if (hasCutImages) {
                setSourceBitmap(isCut ? Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888) : loadDefaultCutBitmap());
                // isEditable false changes back handling, what the save and cancel buttons do, and
                // how a pinch on the canvas behaves.
                isEditable = false;
                pipButton.setVisibility(View.VISIBLE);
                pipButton = findViewById(R.id.button_pip_cut);
                pipButton.setVisibility(View.VISIBLE);
            } else {
                // Without cut assets the pip button is hidden and photoBitmap stays null, so
                // checkSaveLibLoaded below closes the activity.
                pipButton.setVisibility(View.GONE);
            }
            // hideFrame makes loadFrames hide the frame button in this flow.
            hideFrame = true;
            try {
                // The cut-out is read from the same private file that onActivityResult reads after
                // request 10.
                FileInputStream in = openFileInput("tmp191119");
                Bitmap cutOut = BitmapFactory.decodeStream(in);
                in.close();
                // Posting defers addPhotoSticker until onCreate has returned. By then
                // stickerContainer and the other views it needs exist.
                Handler mainHandler = new Handler();
                mainHandler.post(() -> addPhotoSticker(cutOut));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;

                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                // A width under 500 is scaled up and a width over 1500 is scaled down. A width of
                // 800 is kept. The second check also sees the result of scaleUp. If decodeFile
                // returns null, the exception is caught here and photoBitmap keeps its old
                // value.
                if (bitmap.getWidth() < 500) {
                    bitmap = AppUtils.scaleUp(bitmap);
                }
                if (bitmap.getWidth() > 1500) {
                    bitmap = AppUtils.scaleDown(bitmap);

                }
                // applyRotation receives the decoded bitmap, its path and imageOrientation from
                // the extras, and its result becomes photoBitmap.
                photoBitmap = AppUtils.applyRotation(bitmap, imagePath, imageOrientation);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This check runs on both paths, so a missing photo from either one ends the activity
        // before onCreate builds any views.
        checkSaveLibLoaded();
    }

    public final void showPipFragment() {
        showPage(9);
        selectedTool = -1;
        // A new callback is built on every call, so a reused fragment gets a fresh one too. Both
        // outcomes remove the fragment, and an applied result goes to the canvas and redraws the
        // watermark.
        MotionFragment.Callback callback = new MotionFragment.Callback() {
            @Override
            public void onApply(Bitmap bitmap) {
                blurView.setPhotoBitmap(bitmap);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(pipEffectFragment);
                transaction.commit();

                redrawAfterChange(FrameEditorActivity.this);
            }

            @Override
            public void onClose(boolean closed) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(pipEffectFragment);
                transaction.commit();
            }
        };
        FrameLayout fragContainer = findViewById(R.id.motion_fragment_container);
        fragContainer.bringToFront();
        // A fragment that survives under the pip_fragment tag is reused instead of adding a second
        // one.
        pipEffectFragment = (PipFragment) getSupportFragmentManager().findFragmentByTag("pip_fragment");
        if (pipEffectFragment == null) {
            pipEffectFragment = new PipFragment();
            // filteredPhoto is used only when it exists, is not recycled, and imageMode is 0 or
            // 2; otherwise photoBitmap is used. The same rule is repeated in the else branch,
            // and the two must stay in step.
            if (filteredPhoto == null || filteredPhoto.isRecycled() || (imageMode != 0 && imageMode != 2)) {
                pipEffectFragment.setSourceBitmap(photoBitmap);
            } else {
                pipEffectFragment.setSourceBitmap(filteredPhoto);
            }
            pipEffectFragment.setCallback(callback);
            // The arguments are the launch extras, the same ones every effect fragment here
            // receives.
            pipEffectFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.motion_fragment_container, pipEffectFragment, "pip_fragment");
            // commitAllowingStateLoss lets the add go through even after the activity state has
            // been saved, at the cost of the change not being restored.
            transaction.commitAllowingStateLoss();
        } else {
            pipEffectFragment.setCallback(callback);
            if (filteredPhoto == null || filteredPhoto.isRecycled() || (imageMode != 0 && imageMode != 2)) {
                pipEffectFragment.setSourceBitmap(photoBitmap);
            } else {
                pipEffectFragment.setSourceBitmap(filteredPhoto);
            }
        }
    }

    public Matrix getTransformMatrix() {
        // mirrorMatrix is reset just before the concat, so the result equals imageMatrix. The
        // returned object is the shared field, so a caller that keeps it will see it overwritten
        // on the next call.
        transformMatrix.reset();
        mirrorMatrix.reset();
        transformMatrix.set(imageMatrix);
        transformMatrix.postConcat(mirrorMatrix);
        return transformMatrix;
    }

    /**
     * Highlights, in the hair colour list, the colour index stored on the current stickerView.
     */
    public final void syncColorSticker() {
        if (stickerView != null && colorAdapter != null) {
            colorAdapter.selectColor(stickerView.getColorStickerIndex());
        }
    }

    /**
     * Closes the sticker sub-panels (blur, hair colour, transparency); each shows the main sticker
     * panel again.
     */
    public final void closeSubPanels() {
        hideBlurLayout();
        hideHairColorPanel();
        hideTransparentPanel();
    }

    public int defaultSize = 4;

    public FrameLayout stickerContainer;
    public FrameLayout canvasContainer;

    /**
     * Mode 2 is one of the two modes (0 and 2) in which the panels use filteredPhoto instead of
     * photoBitmap.
     */
    public int imageMode = 2;

    // Rotation/mirror
    public Matrix mirrorMatrix = new Matrix();
    public boolean stickerEditing = false;

    // Tool selection
    public int selectedTool;

    // Fragment controllers
    public BlurFragment blurFragment;
    public BlurEffectFragment effectFragment;
    public FilterFragment overlayFragment;
    public FilterFragment2 activeFragment;

    public List<MaterialItem> patternItems;

    public View watermarkNoneView;
    public View addBackgroundButton;

    public boolean isSaved;
    public boolean isFiltered;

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

    public SeekBar sizeSeekBar;
    public SeekBar brushSeekBar;
    public TextView progressText;

    public LinearLayoutManager frameLayoutManager;
    public LinearLayoutManager patternLayoutManager;
    public FrameAdapter frameAdapter;

    public ImageView previewImageView;

    // Shows the given page of the tool flipper, sliding in the direction of the move.
    // Page 9 deselects all tool buttons.
    public void showPage(int index) {
        // The flipper is looked up in setupOverlayView, and calls before that do nothing.
        if (viewFlipper == null) {
            return;
        }
        // The page on screen now decides which way the new page slides.
        int displayedChild = viewFlipper.getDisplayedChild();
        Animation inAnimation;
        Animation outAnimation;
        // Page 0 always uses slideInLeft and slideOutRight. Its tool highlight is refreshed even
        // when page 0 is already displayed.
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
            // Page 1 slides in with slideInRight when leaving page 0, and with slideInLeft from
            // any other page.
            if (displayedChild == 0) {
                inAnimation = slideInRight;
                outAnimation = slideOutLeft;
            } else {
                inAnimation = slideInLeft;
                outAnimation = slideOutRight;
            }
        } else if (index >= 2 && index <= 7) {
            // Pages 2 to 7 highlight the tool button with the same index.
            selectButton(index);
            if (displayedChild == index) {
                return;
            }
            // Leaving the empty page 9 uses slideInLeft. Coming from any other page uses
            // slideInRight.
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
            // Page 8 always uses slideInLeft and slideOutRight.
            inAnimation = slideInLeft;
            outAnimation = slideOutRight;
        } else {
            // Page 9 clears the highlight with -1. Any other index, such as 10 or a negative,
            // changes nothing.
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
        // Views go back in the order removeMaskViews collected them, each added on top of the
        // container's current children.
        for (int i = 0; i < pendingViews.size(); i++) {
            stickerContainer.addView(pendingViews.get(i));
        }
    }

    public final void readIntentExtras() {
        extras = getIntent().getExtras();
        // startMode keeps the launch value for applyIntentOptions, which checks it for -3.
        fromFrame = extras.getInt("fromFrame", 0);
        startMode = fromFrame;
        imagePath = extras.getString("selectedImagePath");
        extras.getInt("MAX_SIZE");
        imageOrientation = extras.getInt("orientationImage");
        // isEditable starts true here, and initEditorImage sets it false in the cut-out flow.
        hideFrame = extras.getBoolean("hideFrame", false);
        isEditable = true;
    }

    public RelativeLayout motionBlurPanel;

    // Restores the icon and text color of the previously selected button and highlights the new one
    public final void selectButton(int position) {
        if (toolButtons == null) {
            // The buttons are looked up lazily, so showPage works even before onCreate reaches
            // initToolButtons.
            initToolButtons();
        }
        // A value of -1 means nothing is selected, so nothing is restored. The old button gets its
        // normal icon from TOOL_ICONS and white text.
        if (lastButtonId >= 0) {
            Button prevBtn = toolButtons[lastButtonId];
            prevBtn.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(this, TOOL_ICONS[lastButtonId]), null, null);
            prevBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
        // A position outside 0 to 8, such as -1 from page 9, only restores the old button.
        if (position >= 0 && position < SELECTED_TOOL_ICONS.length) {
            int iconRes = SELECTED_TOOL_ICONS[position];
            toolButtons[position].setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(this, iconRes), null, null);
        }
        lastButtonId = position;
    }

    /**
     * Adds or reuses the blur fragment in blur_fragment_container. The type string picks its tool,
     * and eraser_sticker ties it to the current sticker instead of the photo.
     */
    public void showBlurFragment(String fragmentType, Bitmap source, Bitmap extraBitmap) {
        FrameLayout container = findViewById(R.id.blur_fragment_container);
        container.bringToFront();

        // A fragment already under the blur_fragment tag keeps the type it was created with.
        blurFragment = (BlurFragment) getSupportFragmentManager().findFragmentByTag("blur_fragment");
        if (blurFragment == null) {
            blurFragment = BlurFragment.newInstance(fragmentType);
            blurFragment.setResultListener(blurListener);
            // For eraser_sticker, this listener replaces blurListener set just above. A result
            // goes to the sticker, and both outcomes clear the fragment's source bitmap before
            // committing a transaction on it.
            if (fragmentType.equalsIgnoreCase("eraser_sticker")) {
                blurFragment.setStickerView(stickerView);
                blurFragment.setOffset(blurView.getOffsetX(), blurView.getOffsetY());
                blurFragment.setResultListener(new BlurFragment.ResultListener() {
                    @Override
                    public void onResult(Bitmap bitmap) {
                        FrameEditorActivity.setEditingStage(FrameEditorActivity.this, false);
                        FrameEditorActivity.getStickerView(FrameEditorActivity.this).setBitmapSticker(bitmap);
                        FrameEditorActivity.getBlurFragment(FrameEditorActivity.this).setSourceBitmap(null);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.remove(FrameEditorActivity.getBlurFragment(FrameEditorActivity.this));
                        fragmentTransaction.commit();
                    }

                    @Override
                    public void onClosed(boolean applied) {
                        FrameEditorActivity.getBlurFragment(FrameEditorActivity.this).setSourceBitmap(null);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.remove(FrameEditorActivity.getBlurFragment(FrameEditorActivity.this));
                        fragmentTransaction.commit();
                    }
                });

            }

            if (extraBitmap != null) blurFragment.setSecondaryBitmap(extraBitmap);

            blurFragment.setSourceBitmap(source);

            // The fragment goes into blur_fragment_container, which was raised above.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.blur_fragment_container, blurFragment, "blur_fragment");
            ft.commitAllowingStateLoss();
        } else {
            blurFragment.setResultListener(blurListener);
            // When the fragment is reused, only the listener and the bitmap are reset. The
            // fragmentType, source and extraBitmap arguments are not used on this path.
            blurFragment.setSourceBitmap((filteredPhoto != null && !filteredPhoto.isRecycled())
                    && (imageMode == 0 || imageMode == 2)
                    ? filteredPhoto : photoBitmap);
        }

    }

    /**
     * Looks up the file path for the URI and reads its EXIF orientation. A null URI or a read
     * error gives 0.
     */
    public final int getImageRotation(Uri imageUri) {
        int exifRotation = 0;
        if (imageUri != null) {
            String imagePath = UriUtils.getRealPath(this, imageUri);
            try {
                exifRotation = AppUtils.readExifOrientation(imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return exifRotation;
    }

    public void setPipEffectVisible(boolean visible) {
        // activeFragment must exist, which showFullFragment in onCreate arranges. Show runs only
        // when the fragment is hidden and hide only when it is visible, so repeated calls add no
        // extra transactions.
        if (visible && activeFragment.isHidden()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.show(activeFragment);
            transaction.commitAllowingStateLoss();
        }
        if (!visible && activeFragment.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(activeFragment);
            transaction.commitAllowingStateLoss();
        }
        // The container is raised in every case, so the fragment, once shown, draws above the
        // canvas.
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * Opens the brush fragment in the shared motion container, fed the photo by the same source
     * rule as the other panels.
     */
    public final void showBrushFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        brushFragment = (BrushFragment) getSupportFragmentManager().findFragmentByTag("brushFragment");
        if (brushFragment == null) {
            brushFragment = BrushFragment.newInstance();
        }
        // The callback is replaced on every call, so results always reach the activity's current
        // canvas and the fragment held in brushFragment.
        brushFragment.setBrushCallback(new BrushFragment.BrushCallback() {
            @Override
            public void onBrushed(Bitmap bitmap) {
                blurView.setPhotoBitmap(bitmap);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(brushFragment);
                fragmentTransaction.commit();
                FrameEditorActivity.redrawAfterChange(FrameEditorActivity.this);
            }

            @Override
            public void onBrushCancelled() {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(brushFragment);
                fragmentTransaction.commit();
            }
        });
        BrushFragment fragment = brushFragment;
        // Same rule as the other panels: filteredPhoto is used only when it is non-null, not
        // recycled and imageMode is 0 or 2. Otherwise photoBitmap is used.
        fragment.setBitmap((filteredPhoto == null || filteredPhoto.isRecycled())
                || (imageMode != 0 && imageMode != 2)
                ? photoBitmap : filteredPhoto);
        BrushFragment sameFragment = brushFragment;
        sameFragment.setBitmap((filteredPhoto == null || filteredPhoto.isRecycled())
                || (imageMode != 0 && imageMode != 2)
                ? photoBitmap : filteredPhoto);
        // The fragment is added to motion_fragment_container, the same container the motion,
        // effect, glitch and pip fragments use.
        brushFragment.setArguments(getIntent().getExtras());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.motion_fragment_container, brushFragment, "brushFragment");
        ft.commitAllowingStateLoss();
    }

    public final boolean hasStickerView() {
        // Returns true at the first StickerView child. Text and mask views do not count.
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            if (stickerContainer.getChildAt(i) instanceof StickerView) {
                return true;
            }
        }
        return false;
    }

    public final void refreshStickerViews() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof StickerView) {
                ((StickerView) view).refresh();
            }
        }
    }

    public CropFragment cropFragment;

    /**
     * Adds or reuses the crop fragment. Its result comes back through cropListener.
     */
    public void showCropFragment() {
        FrameLayout container = findViewById(R.id.crop_fragment_container);
        container.bringToFront();

        cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
        // A new crop fragment gets the listener and source before it is added, and the reuse
        // branch below sets the same two values.
        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setListener(cropListener);
            cropFragment.setBitmap((filteredPhoto != null && !filteredPhoto.isRecycled())
                    && (imageMode == 0 || imageMode == 2)
                    ? filteredPhoto : photoBitmap);

            cropFragment.setArguments(getIntent().getExtras());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.crop_fragment_container, cropFragment, "crop_fragment");
            ft.commitAllowingStateLoss();
        } else {
            cropFragment.setListener(cropListener);
            cropFragment.setBitmap((filteredPhoto != null && !filteredPhoto.isRecycled())
                    && (imageMode == 0 || imageMode == 2)
                    ? filteredPhoto : photoBitmap);
        }

    }

    public final void pauseStickerViews() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof StickerView) {
                ((StickerView) view).pause();
            }
        }
    }

    public void showPermissionDialog(PermissionRequest request) {
        // The rationale dialog cannot be cancelled by back or an outside tap, so the request
        // always ends in proceed or cancel.
        new AlertDialog
                .Builder(this)
                .setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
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

    /**
     * Adds or reuses the mask editor in the motion container. Results come back through
     * effectCallback.
     */
    public final void showEffectFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        effectFragment = (BlurEffectFragment) getSupportFragmentManager().findFragmentByTag("effect_fragment");
        // Both branches give the fragment effectCallback and the same source choice the other
        // panels use.
        if (effectFragment == null) {
            effectFragment = BlurEffectFragment.newInstance();
            effectFragment.setSaveListener(effectCallback);
            effectFragment.setSourceBitmap((filteredPhoto != null && !filteredPhoto.isRecycled())
                    && (imageMode == 0 || imageMode == 2)
                    ? filteredPhoto : photoBitmap);

            effectFragment.setArguments(getIntent().getExtras());
            FragmentTransaction to = getSupportFragmentManager().beginTransaction();
            to.add(R.id.motion_fragment_container, effectFragment, "effect_fragment");
            to.commitAllowingStateLoss();
        } else {
            effectFragment.setSaveListener(effectCallback);
            effectFragment.setSourceBitmap((filteredPhoto != null && !filteredPhoto.isRecycled())
                    && (imageMode == 0 || imageMode == 2)
                    ? filteredPhoto : photoBitmap);
        }

    }

    public final void updateWaterMark() {
        if (waterMarkView != null) {
            // watermarkShown mirrors the watermark's hidden state. This method only shows the watermark
            // and never hides it.
            watermarkShown = !waterMarkView.isHidden();

            if (watermarkShown)
                waterMarkView.setVisible(true);
        }
    }

    public BlendPanel blendPanel;

    /**
     * The first zero-length animation moves the bar down by its own height, so the second always
     * slides it up from there over 200 ms. The flipper only slides back to 0.
     */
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
        // Created once and not added to the fragment manager. Later calls return at once.
        if (overlayFragment == null) {
            overlayFragment = FilterFragment.newInstance();
            // The filter always works from photoBitmap, and both callbacks overwrite
            // filteredPhoto, so repeated filtering does not stack.
            overlayFragment.setSourceBitmap(photoBitmap);
            overlayFragment.setSourceReady(true);
            overlayFragment.attachActivity(this);
            overlayFragment.setBitmapCallback(new FilterFragment.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    filteredPhoto = bitmap;
                    blurView.postInvalidate();
                }

                @Override
                public void onBitmapUpdated(Bitmap bitmap) {
                    filteredPhoto = bitmap;
                    blurView.postInvalidate();
                }
            });
        }
    }

    /**
     * Both the bar and the flipper move down by the bar's height over 200 ms, so they leave the
     * screen together.
     */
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
        // Acts only while watermarkShown is set by updateWaterMark.
        if (watermarkShown) {
            if (waterMarkView != null)
                waterMarkView.setVisible(false);
        }
    }

    public void showFullFragment() {
        // The body runs only while activeFragment is null, which in practice means once per
        // activity instance, from onCreate.
        if (activeFragment == null) {
            activeFragment = (FilterFragment2) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            if (activeFragment == null) {
                activeFragment = new FilterFragment2();
                activeFragment.setArguments(getIntent().getExtras());
                activeFragment.setSourceBitmap(photoBitmap);
                try {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.pip_effect_fragment_container, activeFragment, "FULL_FRAGMENT");
                    transaction.commitAllowingStateLoss();
                } catch (Exception e) {
                }
            } else {
                // A fragment restored under FULL_FRAGMENT gets the current photo and adjustment
                // params instead of a new instance.
                activeFragment.updatePreview(photoBitmap, adjustParams);
            }
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The fragment starts hidden, and applyAdjustment later shows it through
                // setPipEffectVisible.
                transaction.hide(activeFragment);
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
            }
            activeFragment.setCallback(new FilterFragment2.FilterCallback() {

                @Override
                public void onFilterClosed() {
                    setPipEffectVisible(false);
                    blurView.postInvalidate();
                }

                @Override
                public void onFilterApplied(Bitmap filterResult, EffectParams params) {
                    // The filtered result replaces filteredPhoto, which the crop, blur, brush and
                    // effect panels then pick up while imageMode is 0 or 2.
                    filteredPhoto = filterResult;
                    // The params are stored, so the next applyAdjustment and reloadCanvas start
                    // from them.
                    adjustParams = params;
                    blurView.postInvalidate();

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.hide(activeFragment);
                    ft.commitAllowingStateLoss();

                    blurView.postInvalidate();
                }

                @Override
                public void onFilterIndexSaved(int index) {
                    // The saved index is read back by cropImage through getSelectedIndex.
                    FrameEditorActivity.setSelectedIndex(FrameEditorActivity.this, index);
                }
            });
            runOnUiThread(() -> bringPipContainerToFront());
        }
    }

    /**
     * Initialize the add background and back buttons
     * and the frame pattern list
     */
    public final void initViews() {
        // EnvUtils.init runs before the lists below are built.
        EnvUtils.init();

        addBackgroundButton = findViewById(R.id.btnAddBackground);
        addBackgroundButton.setVisibility(View.VISIBLE);
        // The add-background button opens the shop for request 2313.
        addBackgroundButton.setOnClickListener(this::onPickerButtonClick);

        backFrameView = findViewById(R.id.back_frame);
        // Back from a background group returns to the full group list.
        backFrameView.setOnClickListener(this::onPatternButtonClick);
        // The same back_frame view serves as the hint the cut lists show and hide; loadFrames
        // later points backFrameView at back_frame1.
        assetHintView = backFrameView;

        // Frame pattern list setup
        cutItems = loadBackgroundItems();
        // cutItems keeps this top-level list. selectItemByName reads item types from it at the
        // index it finds in assetNames.
        setupPatternList(cutItems, true);
    }

    public final void deselectAllStickerViews() {
        // A null or empty container returns at once. Only StickerView children are deselected.
        if (stickerContainer == null) return;
        if (stickerContainer.getChildCount() <= 0) return;
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child != null && child instanceof StickerView) {
                ((StickerView) child).setViewSelected(false);
            }
        }
    }

    public boolean stickerPackOpened = false;
    public LinearLayout transparentPhotoLayout;
    public ShopFragment shopFragment;
    public RelativeLayout focalZoomPanel;
    public boolean framesReady = false;
    public LinearLayoutManager watermarkLayoutManager;
    public ImageButton closeButton;
    public StickerController stickerStateController;
    public EffectFilter effectProcessor;
    public List<MaterialItem> frameGroups = new ArrayList<>();
    public RelativeLayout eraserPanel;
    public int framePosition = -1;
    public HairColorAdapter colorAdapter;
    public View stickerToolsLayout;
    public Bitmap backgroundBitmap;
    public Bitmap drawBitmap;
    public GPUImage drawingAdapterAlt;
    public GPUImage drawingAdapter;
    public Bitmap overlayBitmap;
    public boolean autoFit = false;
    public int maxHeightRatio = 5;
    public RecyclerView watermarkRecycler;

    /**
     * Adds or reuses the motion fragment in the motion container. Results go through
     * motionCallback.
     */
    public final void showMotionBlurFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        this.motionFragment = (MotionFragment) getSupportFragmentManager().findFragmentByTag("motion_fragment");
        if (this.motionFragment == null) {
            this.motionFragment = MotionFragment.newInstance();
            this.motionFragment.setCallback(motionCallback);
            // filteredPhoto is used only when it exists, isn't recycled and imageMode is 0 or 2.
            // Every other case falls back to photoBitmap, which is null until setSourceBitmap
            // has run.
            if (filteredPhoto == null || filteredPhoto.isRecycled() || !(imageMode == 0 || imageMode == 2)) {
                this.motionFragment.setSourceBitmap(photoBitmap);
            } else {
                this.motionFragment.setSourceBitmap(filteredPhoto);
            }
            this.motionFragment.setArguments(getIntent().getExtras());
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.add(R.id.motion_fragment_container, this.motionFragment, "motion_fragment");
            beginTransaction.commitAllowingStateLoss();
            return;
        }
        this.motionFragment.setCallback(motionCallback);
        if (filteredPhoto == null || filteredPhoto.isRecycled() || !(imageMode == 0 || imageMode == 2)) {
            this.motionFragment.setSourceBitmap(photoBitmap);
        } else {
            this.motionFragment.setSourceBitmap(filteredPhoto);
        }
    }

    public final void setupHairColorList() {
        // Two GPU helpers are used. drawingAdapter is loaded once with the photo in the
        // background, and drawingAdapterAlt is reloaded by each applyHairColor call.
        this.drawingAdapterAlt = new GPUImage(this);
        this.drawingAdapter = new GPUImage(this);
        // gpuImagePending is cleared only after photoBitmap has been processed. If that bitmap is
        // still null, the flag stays true and a later call tries again.
        if (this.gpuImagePending) {
            new Thread() {
                @Override
                public void run() {
                    if (FrameEditorActivity.this.photoBitmap != null) {
                        FrameEditorActivity.this.drawingAdapter.setImage(FrameEditorActivity.this.photoBitmap);
                        FrameEditorActivity.this.gpuImagePending = false;
                    }
                }
            }.start();
        }
        RecyclerView hairColorRecycler = findViewById(R.id.rcv_frame_hair_color);
        colorAdapter = new HairColorAdapter(this, hairColorRecycler, AppConfig.hairColors);
        colorAdapter.setListener(new HairColorAdapter.OnColorClickListener() {
            @Override
            public void onColorClick(int color) {
                // A plain colour click tints the active sticker's source bitmap with that colour.
                // It needs an active sticker.
                getActiveSticker(FrameEditorActivity.this).setColorBitmap(applyHairColor(getActiveSticker(FrameEditorActivity.this).sourceBitmap, color));
            }

            @Override
            public void onColorItemClick(int color, int position) {
                getActiveSticker(FrameEditorActivity.this).setColorStickerIndex(color);
                // The index argument is 1-based against AppConfig.hairColors, so 1 picks
                // hairColors[0] and 3 picks hairColors[2].
                int colorToApply = AppConfig.hairColors[color - 1];
                getActiveSticker(FrameEditorActivity.this).setColorBitmap(applyHairColor(getActiveSticker(FrameEditorActivity.this).sourceBitmap, colorToApply));
            }
        });
        hairColorRecycler.setClipToPadding(false);
        hairColorRecycler.setClipChildren(false);
        // Horizontal, not reversed.
        hairColorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        hairColorRecycler.setAdapter(colorAdapter);
    }

    public final void setSourceBitmap(Bitmap bitmap) {
        // Both fields are built by createBitmap from the same source, so filteredPhoto starts as
        // the photo. Panels in imageMode 0 or 2 use it until an effect replaces it.
        this.photoBitmap = Bitmap.createBitmap(bitmap);
        this.filteredPhoto = Bitmap.createBitmap(bitmap);
    }

    public final void addSticker(Bitmap bitmap, boolean status) {
        MaterialItem item = new MaterialItem();
        item.setBitmap(bitmap);
        item.setType(3);
        // Type 3 falls through to the bitmap branch of addStickerItem, which uses the bitmap set
        // above.
        addStickerItem(item, 0);
        if (status) {
            // currentSticker is the view addStickerItem just created and selected.
            currentSticker.refresh();
            resetStateHook();
        }
        // While a bitmap file is loaded, adding a sticker also deselects every sticker view.
        if (hasCutImages)
            deselectAllStickerViews();
    }

    public final void setupOverlayView() {
        // The canvas constructor reads photoBitmap and screenWidth, so this must run after
        // initEditorImage and initLayoutAndAds.
        blurView = new EditCanvasView(this);
        // The cut helper redraws this canvas on cut-photo changes.
        cutHelper = new CutHelper(blurView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rootLayout.addView(blurView, params);
        viewFlipper = findViewById(R.id.pip_view_flipper);
        // These four slide animations are the only ones showPage hands to setFlipAnimations.
        slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_top_bottom_for_start);
        slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_top_bottom_for_exit);
        slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top_for_start);
        slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top_for_exit);
    }

    /**
     * The first argument ends up in framePosition, clamped so that negatives become 0. A null for
     * either bitmap clears the frame: both fields become null, framePosition becomes -1, and no change
     * is notified.
     */
    public final void setFrameBitmaps(int position, Bitmap changeFrameOverlay,
                                      Bitmap changeFrameBitmap) {
        if (position < 0) {
            position = 0;
        }
        if (changeFrameBitmap == null || changeFrameOverlay == null) {
            overlayBitmap = null;
            drawBitmap = null;
            framePosition = -1;
            if (blurView != null) {
                blurView.fitImage();
                blurView.invalidate();
                return;
            }
            return;
        }
        framePosition = position;
        // The previous frame bitmaps are recycled before they are replaced, so nothing else may
        // keep drawing them.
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
        // The change notice goes out only after a real frame is set, never after a clear.
        AppUtils.notifyFrameChanged(this.activity);
    }

    public void showShopFragment() {
        // Created at most once. After the field is set, later calls do nothing.
        if (shopFragment == null) {
            shopFragment = (ShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab");
            if (shopFragment == null) {
                shopFragment = ShopFragment.newInstance(getIntent().getExtras(), false);
                FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
                beginTransaction.add(R.id.fml_sticker_shop_container, shopFragment, "ShopFragmentTab");
                beginTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * The sticker page lists the categories of StickerFragment; a tapped sticker comes back through
     * addStickerItem.
     */
    public final void showStickerFragment() {
        stickerFragment = (StickerFragment) getSupportFragmentManager().findFragmentByTag("sticker_fragment");
        if (stickerFragment == null) {
            stickerFragment = new StickerFragment();
            // commitNow attaches the fragment at once, so showStickerPack can query its categories
            // on the next line.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fml_sticker_shop_container, stickerFragment, "sticker_fragment")
                    .commitNowAllowingStateLoss();
        }
    }

    public final void loadFrames() {
        // back_frame1 replaces the back_frame view that initViews stored, so back in frame mode
        // returns to the frame groups.
        this.backFrameView = findViewById(R.id.back_frame1);
        Button frameButton = findViewById(R.id.button_frame_overlay);
        if (this.hideFrame) {
            frameButton.setVisibility(View.GONE);
        } else {
            boolean hasCachedFrames;
            this.frameGroups = loadAllFrames();
            File cacheDir = AppUtils.getStorageDir(this, "/f/", "");
            File[] files;
            // Downloaded frames under the /f/ storage directory count as available even when the
            // bundled frame folder list is empty.
            if (cacheDir == null || (files = cacheDir.listFiles()) == null || files.length <= 0) {
                hasCachedFrames = false;
            } else {
                hasCachedFrames = true;
            }
            boolean available = false;
            if (this.frameGroups.size() > 0 || hasCachedFrames) {
                available = true;
            }

            this.hasFrameOverlays = available;

            if (this.hasFrameOverlays) {
                this.framesReady = true;
                frameButton.setVisibility(View.VISIBLE);
                // The blender tool is hidden whenever frames are available.
                findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
                backFrameView.setOnClickListener(v -> onFrameButtonClick(v));
                // With exactly one frame group, the back button is hidden and that group's items
                // load directly, so frameFolders needs at least one entry here.
                if (this.frameGroups.size() == 1) {
                    this.backFrameView.setVisibility(View.GONE);
                    this.groupFrames = loadFrameItems(this.frameFolders[0]);
                    setupOverlayList(this.groupFrames, false);
                } else {
                    setupOverlayList(this.frameGroups, true);
                }
            }
        }
    }

    public final void setFlipAnimations(Animation inAnimation, Animation outAnimation) {
        viewFlipper.setInAnimation(inAnimation);
        viewFlipper.setOutAnimation(outAnimation);
    }

    public final void bindBlurSeekBars() {
        // All four bars share seekBarListener, which applies their values when tracking stops.
        motionBlurPanel = findViewById(R.id.ll_sticker_edit_motion_blur);
        focalZoomPanel = findViewById(R.id.ll_sticker_edit_focal_zoom);
        motionBlurDistanceBar = findViewById(R.id.seekbar_sticker_motion_blur_distance);
        motionBlurDistanceBar.setOnSeekBarChangeListener(seekBarListener);
        motionBlurAngleBar = findViewById(R.id.seekbar_sticker_motion_blur_angle);
        motionBlurAngleBar.setOnSeekBarChangeListener(seekBarListener);
        focalHorizontalSeek = findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        focalHorizontalSeek.setOnSeekBarChangeListener(seekBarListener);
        focalVerticalSeek = findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        focalVerticalSeek.setOnSeekBarChangeListener(seekBarListener);
    }

    // Tints the bitmap with the given colour through the GPU filter, then runs one more filter pass.
    public Bitmap applyHairColor(Bitmap bitmap, int color) {
        drawingAdapterAlt.setImage(bitmap);
        // The colour layer is a new ARGB bitmap the size of the input. It is handed to the blend
        // filter, then filled with the colour.
        backgroundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(backgroundBitmap);
        GPUImageTwoInputFilter filter = new GPUImageColorBlendFilter();
        filter.setBitmap(backgroundBitmap);
        drawingAdapterAlt.setFilter(filter);
        canvas.drawColor(color);
        Bitmap result = drawingAdapterAlt.getBitmapWithFilterApplied().copy(Bitmap.Config.ARGB_8888, true)
                .copy(Bitmap.Config.ARGB_8888, true);
        Filter brightness = new Filter();
        // A brightness sub-filter of 50 is applied to a mutable copy of the blended result, and
        // that result is returned.
        brightness.addSubFilter(new BrightnessSubFilter(50));
        return brightness.processFilter(result.copy(Bitmap.Config.ARGB_8888, true));
    }

    public final void initViews(Bundle savedInstanceState) {
        FrameLayout shopContainer = findViewById(R.id.fml_sticker_shop_container);
        ViewGroup.LayoutParams params = shopContainer.getLayoutParams();
        // The shop container is fixed to the panel height and the full width.
        params.height = ScreenUtils.getPanelHeight();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        shopContainer.setLayoutParams(params);
        viewFlipper.bringToFront();
        findViewById(R.id.rlt_pip_decoration_line).bringToFront();
        toolScroll = findViewById(R.id.pip_footer);
        // The footer height is known only after layout. The listener measures it once and removes
        // itself, using the older method name below Jelly Bean.
        toolScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getScrollContainer(FrameEditorActivity.this).getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                } else {
                    getScrollContainer(FrameEditorActivity.this).getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                }
                setFooterHeight(FrameEditorActivity.this, getScrollContainer(FrameEditorActivity.this).getHeight());
            }
        });
        toolScroll.bringToFront();
        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();
        findViewById(this.containerId).bringToFront();
        this.dataManager = new DataManager();
        this.stickerStateController = new StickerController();
        // Saved sticker and text state is restored only when the activity is being recreated.
        if (savedInstanceState != null) {
            if (this.dataManager != null) {
                this.dataManager.restoreState(this.activity, this.stickerContainer, containerId);
            }
            if (this.stickerStateController != null) {
                this.stickerStateController.restoreState(this.activity, this.stickerContainer);
            }
        }
        this.transparentPhotoLayout = findViewById(R.id.ll_frame_transparent_photo);
        this.transparencyLabel = findViewById(R.id.txt_frame_transparent_frame);
        SeekBar foregroundSeekBar = findViewById(R.id.skb_pip_foreground);
        foregroundSeekBar.setOnSeekBarChangeListener(seekBarListener);
        AppUtils.styleSeekBar(this, foregroundSeekBar);
        SeekBar backgroundSeekBar = findViewById(R.id.skb_pip_background);
        backgroundSeekBar.setOnSeekBarChangeListener(seekBarListener);
        AppUtils.styleSeekBar(this, backgroundSeekBar);
        SeekBar blurSeekBar = findViewById(R.id.pip_blur_seek_bar);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        AppUtils.styleSeekBar(this, blurSeekBar);
        TextView blurTextView = findViewById(R.id.pip_blur_text_view);
        this.adjustParams = new EffectParams();
        // clearToolSelection runs off the main thread. The calls below do not wait for it.
        new Thread(() -> clearToolSelection()).start();
        setupHairColorList();
        // The sticker button is shown only when bundled or downloaded stickers exist.
        updateStickerButtonVisibility();
    }

    public final void selectFrameOverlayAt(int position) {
        if (FrameEditorActivity.this.frameOverlayAdapter != null) {
            // Position 0 of the list is the none cell, so frame index i sits at list position i +
            // 1, and index 0 applies list item 1.
            int newPosition = (position + 1);
            MaterialItem item = FrameEditorActivity.this.frameOverlayAdapter.getItem(newPosition);
            FrameEditorActivity.this.frameOverlayAdapter.setSelected(newPosition);
            // Frames listed from the assets carry a path instead of a drawable.
            if (item.resourceId == 0) {
                applyFrameAt(item, newPosition);
            } else {
                applyResourceFrame(newPosition, item.resourceId);
            }
            // Only indices above 4 are passed to the layout manager's scrollToPosition. Smaller ones leave the
            // list where it is.
            if (newPosition > 4) {
                bottomRecycler.getLayoutManager().scrollToPosition(newPosition);
            }
        }

    }

    public final void bindStickerEditViews() {
        this.stickerEditLayer = findViewById(R.id.fl_sticker_edit);
        this.editorContainer = findViewById(R.id.fl_eraser_sticker);
        this.mainPanel = findViewById(R.id.ll_sticker_edit_option);
        this.eraserPanel = findViewById(R.id.ll_sticker_edit_eraser);
        this.alphaPanel = findViewById(R.id.ll_sticker_edit_transparent);
        this.skewPanel = findViewById(R.id.ll_sticker_skew);
        this.blurLayout = findViewById(R.id.ll_sticker_edit_blur);
        this.hairColorLayout = findViewById(R.id.ll_sticker_hair_color);
        this.sizeCountText = findViewById(R.id.tvSizeCount);
        this.hardnessCountText = findViewById(R.id.tvHardnessCount);
        this.eraserSizeBar = findViewById(R.id.seekbar_size_cut);
        this.eraserHardnessBar = findViewById(R.id.seekbar_hardness_cut);
        // These starting values are replaced with the saved ones by restoreEraserUi when the
        // eraser opens.
        this.eraserSizeBar.setProgress(25);
        this.eraserHardnessBar.setProgress(75);
        this.opacitySeekBar = findViewById(R.id.seekbar_sticker_opacity);
        this.stickerBlurBar = findViewById(R.id.seekbar_sticker_blur);
        // The circle preview stays hidden until an eraser bar is dragged.
        this.circlePaint = findViewById(R.id.circleSize);
        this.circlePaint.setShow(false);
        this.closeButton = findViewById(R.id.btnBackEraser);
        this.eraserToolLayout = findViewById(R.id.layout_eraser);
        this.bottomPanel = findViewById(R.id.layout_redraw);
        this.layerPanel = findViewById(R.id.layout_zoom);
        this.brushButton = findViewById(R.id.btn_zoom_cut);
        this.applyButton = findViewById(R.id.btn_eraser_cut);
        this.applyButton.setSelected(true);
        this.redrawCutButton = findViewById(R.id.btn_redraw_cut);
        bindEraserSeekBars();
        bindPanelClickListeners();
        AppUtils.styleSeekBar(this, this.opacitySeekBar);
    }

    public final void confirmDiscard() {
        DialogHelper.showConfirmDialog(this, null, getString(R.string.discard_unsave_change),
                getString(R.string.discard),
                true, true, (dialog, which) -> onExitDialogConfirm(dialog, which));
    }

    public final void initWatermarkViews() {
        this.addTextWatermarkView = findViewById(R.id.addTextWaterMarkView);
        // watermarkItems is loaded before setupWatermarkList, which fills the list from it.
        this.watermarkLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.watermarkNoneView = findViewById(R.id.imvNone);
        this.watermarkBar = findViewById(R.id.watermarkView);
        this.watermarkRecycler = findViewById(R.id.recyclerView_Watermark);
        this.watermarkRecycler.setLayoutManager(this.watermarkLayoutManager);
        // WatermarkLoader supplies the items that setupWatermarkList shows.
        this.watermarkItems = WatermarkLoader.load(this.activity);
        setupWatermarkList();
    }

    public Matrix maskMatrix;
    public LinearLayoutManager horizontalLayoutManager;
    public Animation pageAnimation;
    public ImageView previewView;
    public ItemListAdapter overlayAdapter;
    public HorizontalScrollView toolScrollView;
    public ItemListAdapter frameOverlayAdapter;
    public FilterPanel filterPanel;
    public TextView infoText;
    public PatternAdapter patternAdapter;
    public List<String> fileList = new ArrayList<>();
    public boolean isLoadedInit = false;
    public boolean isEditableInit = true;

    public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Every child added to stickerContainer is cast to DecorateView, so only such views
            // may be added there.
            DecorateView decorateView = (DecorateView) child;
            decorateView.setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                @Override
                public void onTouchUp(DecorateData data) {
                    // At the end of each touch the decoration records the current canvas transform
                    // in its data.
                    data.setCanvasMatrix(FrameEditorActivity.this.getTransformMatrix());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    /**
     * Returns to page 9 and drops pending sticker edits. selectedTool is cleared only when the
     * page actually changes.
     */
    public final void resetToDefaultMode() {
        // Only StickerView children are removed; text and mask views stay.
        removeStickerViews();
        // Passing false skips the background render, so this only slides the toolbars in and
        // restores the editor header.
        this.saveAndRefresh(false);
        this.hasChanges = false;
        if (this.viewFlipper.getDisplayedChild() != 9) {
            this.showPage(9);
            selectedTool = -1;
        }

        // The current stickerView is deselected only while the option panel is on screen.
        if (mainPanel.isShown() && stickerView != null) {
            stickerView.setViewSelected(false);
        }
    }

    public void selectSticker(StickerView sticker) {
        // Every sticker child is deselected first, so at most one sticker shows selection handles.
        if (this.stickerContainer != null && this.stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
                View childView = this.stickerContainer.getChildAt(i);
                if (childView != null && childView instanceof StickerView) {
                    ((StickerView) childView).setViewSelected(false);
                }
            }
        }

        this.stickerView = sticker;
        this.currentSticker = sticker;
        // Afterwards stickerView and currentSticker both point at the selected sticker.
        sticker.setViewSelected(true);
    }

    public final void initContainers() {
        this.stickerContainer = this.findViewById(R.id.sticker_view_container);
        this.stickerContainer.bringToFront();
        // The listener must be set before any sticker is added, so each child gets its touch-up
        // hook.
        this.stickerContainer.setOnHierarchyChangeListener(new DecorateChildListener());

        this.overlayContainer = this.findViewById(R.id.watermark_view_container);
        this.overlayContainer.bringToFront();
    }

    public final void setupPatternList(List<MaterialItem> items, final boolean editMode) {
        LinearLayout recyclerLayout = this.findViewById(R.id.pattern_container);

        // The top level uses item_frame_03 and receives the file list. Group contents use
        // item_frame_02.
        int filterType = editMode ? R.layout.item_frame_03 : R.layout.item_frame_02;
        PatternAdapter adapter = this.patternAdapter = new PatternAdapter(items,
                this.activity, editMode, filterType);
        if (editMode) {
            adapter.setFileList(this.fileList);
        }

        this.patternAdapter.setOnItemClickListener((column, position) -> onCutItemSelected(editMode, column, position));
        // The pattern adapter reports the new tab first.
        this.patternAdapter.setOnTabChangeListener((newTab, prevTab) -> updateTabSelection(prevTab, newTab));
        LinearLayoutManager manager = new LinearLayoutManager(this.activity);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        // Next, the add-background button is shown only at the top level. Both operands of the
        // choice below are the btnAddBackground view.
        LayoutAnimationController anim = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        (editMode ? this.addBackgroundButton
                : this.findViewById(R.id.btnAddBackground))
                .setVisibility(editMode ? View.VISIBLE : View.GONE);
        this.patternRecycler = this.findViewById(R.id.recyclerView_pattern);
        this.patternRecycler.setLayoutManager(manager);
        this.patternRecycler.setLayoutAnimation(anim);
        this.patternRecycler.setAdapter(this.patternAdapter);
        this.patternRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    public final void setupOverlayList(List<MaterialItem> frameItems, final boolean editMode) {
        LinearLayout patternLayout = this.findViewById(R.id.pattern_container);
        // Each call builds a new adapter. The none cell sits at position 0, so list item i appears
        // at position i + 1.
        this.frameOverlayAdapter = new ItemListAdapter(frameItems, this, R.layout.item_overlay_pattern);
        (this.frameOverlayAdapter).setShowNone(true);
        (this.frameOverlayAdapter).setShowLock(false);
        (this.frameOverlayAdapter).setShowBorder(true);
        (this.frameOverlayAdapter).setShowTitle(false);
        (this.frameOverlayAdapter).setOnItemClickListener((column, position) -> onFrameItemSelected(editMode, column, position));
        LayoutAnimationController anim = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        this.horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.bottomRecycler = this.findViewById(R.id.rcv_frame_overlay_list);
        this.bottomRecycler.setLayoutAnimation(anim);
        this.bottomRecycler.setLayoutManager(horizontalLayoutManager);
        this.bottomRecycler.setAdapter(frameOverlayAdapter);
    }

    public final void applyPatternAsync(final MaterialItem frame, final int position) {
        // The highlight moves at once, while decoding runs on a new thread and loadFrameBitmap
        // posts the result back.
        this.patternAdapter.setSelectedPosition(position);
        (new Thread(() -> loadFrameBitmap(frame, position))).start();
    }

    /**
     * Shows the overlay button and builds the overlay list from OverlayItems.items. The overlay
     * alpha is applied only when the bar is released.
     */
    public final void setupOverlayTransparency() {
        ((Button) this.findViewById(R.id.button_overlay)).setVisibility(View.VISIBLE);
        LinearLayout transparentLayout = this.findViewById(R.id.ll_editor_overlay_transparent);
        overlayAdapter = new ItemListAdapter(OverlayItems.items, this, R.layout.item_overlay_pattern);
        overlayAdapter.setShowLock(false);
        overlayAdapter.setShowBorder(true);

        overlayAdapter.setOnItemClickListener((column, position) -> updateLayerVisibility(transparentLayout, column, position));
        horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView overlayList = this.findViewById(R.id.rcv_overlay_list);
        overlayList.setLayoutManager(horizontalLayoutManager);
        overlayList.setAdapter(overlayAdapter);
        SeekBar transparencyBar = this.findViewById(R.id.skb_overlay_transparent);
        AppUtils.styleSeekBar(this, transparencyBar);
        transparencyBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // The overlay fragment gets photoBitmap again before the new alpha is applied.
                FrameEditorActivity.this.overlayFragment.setSourceBitmap(FrameEditorActivity.this.photoBitmap);
                FrameEditorActivity.this.overlayFragment.setOverlayAlpha(progress);
            }
        });
    }

    public final void bindPanelClickListeners() {
        // Close goes through onBackClick to onBackPressed.
        closeButton.setOnClickListener(view -> onBackClick(view));
        bottomPanel.setOnClickListener(view -> onModeThreeClick(view));
        layerPanel.setOnClickListener(view -> onModeFourClick(view));
        eraserToolLayout.setOnClickListener(view -> onModeTwoClick(view));
    }

    @Override
    public void addStickerItem(MaterialItem item, int position) {
        // The delete and zoom icons are decoded once and shared by every sticker.
        if (this.deleteIcon == null) {
            this.deleteIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_delete);
        }

        if (this.zoomIcon == null) {
            this.zoomIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_zoom);
        }

        // Type 0 loads from assets and type 2 from a file path. Any other type uses the bitmap
        // carried on the item.
        if (item.getType() == 0) {
            Bitmap stickerBitmap = BitmapLoader.loadFromAssets(this, item.assetPath, -1);
            if (stickerBitmap == null) {
                Toast.makeText(this, this.getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else {
                this.currentSticker = new StickerView(this, stickerBitmap, null, this.deleteIcon, this.zoomIcon, item.stickerId, null);
                this.currentSticker.setTextAndStickerSelectedListner(StickerSelectionListener.create(this.stickerContainer));
                this.currentSticker.setStickerViewEditModeListener(stickerCallback);
                this.selectSticker(this.currentSticker);
                this.stickerContainer.addView(this.currentSticker);
                // fitStickerToScreen centres the new sticker and shrinks it to 40 percent of its
                // fitted size.
                fitStickerToScreen(currentSticker);
            }
        } else if (item.getType() == 2) {
            Bitmap stickerBitmap = BitmapLoader.loadFromFile(item.filePath, -1);
            if (stickerBitmap != null) {
                this.currentSticker = new StickerView(this, stickerBitmap, null, this.deleteIcon, this.zoomIcon, item.stickerId, item.filePath);
                this.currentSticker.setTextAndStickerSelectedListner(StickerSelectionListener.create(this.stickerContainer));
                this.currentSticker.setStickerViewEditModeListener(stickerCallback);
                // A file sticker is selected only while a tool is active, meaning selectedTool is
                // not -1 or -2. Otherwise it is added unselected.
                if (this.selectedTool != -1 && this.selectedTool != -2) {
                    this.selectSticker(this.currentSticker);
                }
                this.stickerContainer.addView(this.currentSticker);
                fitStickerToScreen(currentSticker);
            } else {
                Toast.makeText(this, this.getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            }
        } else {
            Bitmap stickerBitmap = item.getBitmap();
            if (stickerBitmap == null) {
                Toast.makeText(this, this.getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else {
                this.currentSticker = new StickerView(this, stickerBitmap, null, this.deleteIcon, this.zoomIcon, item.stickerId, null);
                this.currentSticker.setTextAndStickerSelectedListner(StickerSelectionListener.create(this.stickerContainer));
                this.currentSticker.setStickerViewEditModeListener(stickerCallback);
                this.selectSticker(this.currentSticker);
                this.stickerContainer.addView(this.currentSticker);
                fitStickerToScreen(currentSticker);
            }
        }

        // hasChanges is set and the sticker header shown after every branch, including a failed
        // load.
        this.hasChanges = true;
        this.showStickerHeader();
    }

    public final void setupWatermarkList() {
        final WatermarkAdapter adapter = new WatermarkAdapter(this.watermarkItems, this, R.layout.item_watermark);

        adapter.setShowLock(true);
        adapter.setShowDownload(false);
        adapter.setShowTitle(false);
        // Position 0 starts highlighted.
        adapter.setSelectedPosition(0);
        adapter.setOnItemClickListener(new ItemListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MaterialItem item, int position) {
                adapter.setSelectedPosition(position);
                // A tap shows the watermark in its non-editing state.
                FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).setEditing(false);
                FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).setVisible(true);
            }
        });
        this.watermarkRecycler.setAdapter(adapter);

        this.watermarkRecycler.setItemAnimator(new DefaultItemAnimator());
        // applyFrameBitmap creates the watermark view, which the none handler below needs.
        this.applyFrameBitmap();

        this.watermarkNoneView.setOnClickListener(view -> onWatermarkMenuClick(adapter, view));
    }

    public final void applyFrameAt(MaterialItem frame, int i) {
        // Unlike applyResourceFrame, this needs frameOverlayAdapter to be built already.
        this.frameOverlayAdapter.setSelectedPosition(i);
        this.applyResultBitmap(loadAssetBitmap(frame.getPath()), i);
    }

    public final void showStickerHeader() {
        if (isEditableInit) {
            // The toolbars slide out and the save button becomes a done button while sticker
            // editing is on.
            animateToolbarsOut();
            ((ImageButton) findViewById(R.id.button_save_pip_image))
                    .setImageDrawable(getResources().getDrawable(R.drawable.ic_done_white));
            ((TextViewMainFont) findViewById(R.id.textView_header)).setText("Sticker");
            showStickerControls();
        }
    }

    public final void bindEraserSeekBars() {
        this.eraserSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Bar changes act only during an eraser session, while the controller exists.
                if (FrameEditorActivity.getEraserController(FrameEditorActivity.this) != null) {
                    EraserView eraser = FrameEditorActivity.getEraserController(FrameEditorActivity.this);
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    // Size maps progress linearly from 0 to a fifth of the active sticker's width.
                    // The progress is also saved for the next session.
                    eraser.setSizeEraser((int) activity.interpolate(progress, 0.0F,
                            FrameEditorActivity.getActiveSticker(activity).image.getWidth() / 5));
                    FrameEditorActivity.getSizeCountText(FrameEditorActivity.this).setText("" + progress);
                    FrameEditorActivity.getSizePaint(FrameEditorActivity.this).setSize(progress);
                    AppPrefs.putInt(FrameEditorActivity.this, "sizeEraserSticker", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (FrameEditorActivity.getEraserController(FrameEditorActivity.this) != null) {
                    // Dragging shows the circle preview with the eraser's current hardness and
                    // size, and lifting hides it.
                    FrameEditorActivity.getSizePaint(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.getSizePaint(FrameEditorActivity.this)
                            .setHardness(FrameEditorActivity.getEraserController(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.getSizePaint(FrameEditorActivity.this)
                            .setSize(FrameEditorActivity.getEraserController(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                FrameEditorActivity.getSizePaint(FrameEditorActivity.this).setShow(false);
            }
        });
        this.eraserHardnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (FrameEditorActivity.getEraserController(FrameEditorActivity.this) != null) {
                    // Hardness goes to the eraser unchanged and is saved under hardnessEraser.
                    FrameEditorActivity.getEraserController(FrameEditorActivity.this).setHardnessEraser(progress);
                    FrameEditorActivity.getHardnessCountText(FrameEditorActivity.this).setText("" + progress);
                    FrameEditorActivity.getSizePaint(FrameEditorActivity.this).setHardness(progress);
                    AppPrefs.putInt(FrameEditorActivity.this, "hardnessEraser", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (FrameEditorActivity.getEraserController(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getSizePaint(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.getSizePaint(FrameEditorActivity.this)
                            .setHardness(FrameEditorActivity.getEraserController(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.getSizePaint(FrameEditorActivity.this)
                            .setSize(FrameEditorActivity.getEraserController(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                FrameEditorActivity.getSizePaint(FrameEditorActivity.this).setShow(false);
            }
        });
        // The opacity and blur bars use the shared seekBarListener.
        this.opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        this.stickerBlurBar.setOnSeekBarChangeListener(seekBarListener);
    }

    public final void showEditorHeader() {
        if (isEditableInit) {
            ((ImageButton) findViewById(R.id.button_save_pip_image))
                    .setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_save));
            ((TextViewMainFont) findViewById(R.id.textView_header)).setText("Editor");
            showEditorControls();
        }
    }

    /**
     * Unlike applyFrameAt, this tolerates frameOverlayAdapter not yet being created.
     */
    public final void applyResourceFrame(int position, int imageResId) {
        if (frameOverlayAdapter != null) {
            frameOverlayAdapter.setSelectedPosition(position);
        }
        // Decodes the drawable and hands it to applyResultBitmap, which also builds the black
        // mask.
        this.applyResultBitmap(BitmapFactory.decodeResource(getResources(), imageResId), position);
    }

    public final void updateTransparencyLabel(boolean isFree) {
        if (isFree) {
            this.findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
            this.transparentPhotoLayout.setVisibility(View.GONE);
            this.transparencyLabel.setText(this.getString(R.string.transparent_photo));
        } else {
            this.transparentPhotoLayout.setVisibility(View.VISIBLE);
            this.transparencyLabel.setText(this.getString(R.string.transparent_frame));
        }
    }

    public final void applyBlurEffect() {
        this.showPage(9);
        Bitmap src = this.photoBitmap;
        // The edited original is used only if it exists, is not recycled, and imageMode is 0 or 2.
        // Otherwise photoBitmap is used. imageMode starts at 2.
        if (this.filteredPhoto != null && !this.filteredPhoto.isRecycled() && (this.imageMode == 0 || this.imageMode == 2)) {
            src = this.filteredPhoto;
        }

        // A new blur fragment uses this source. A reused one picks its source in
        // showBlurFragment's reuse branch.
        showBlurFragment("blur", src, null);
        this.selectedTool = -1;
    }

    public final void checkSaveLibLoaded() {
        if (this.photoBitmap == null) {
            Toast toast = Toast.makeText(this.activity, this.getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            // Each offset is halved.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            // The activity closes whenever photoBitmap is missing.
            this.finish();
        }
    }

    public final void applyColorSplash() {
        Bitmap src = this.photoBitmap;
        if (this.filteredPhoto != null && !this.filteredPhoto.isRecycled() && (this.imageMode == 0 || this.imageMode == 2)) {
            src = this.filteredPhoto;
        }

        // Unlike applyBlurEffect, the flipper page and selectedTool are left as they are.
        this.showBlurFragment("colorSplash", src, null);
    }

    public void applyMatrixToStickers(Matrix matrix) {
        // The matrix argument only gates the loop. The product uses the transformMatrix field,
        // which every caller here passes through getTransformMatrix.
        if (matrix != null && this.stickerContainer != null && this.stickerContainer.getChildCount() > 0) {
            int childCount = this.stickerContainer.getChildCount();

            for (int i = 0; i < childCount; ++i) {
                // Every child is cast to DecorateView.
                DecorateView child = (DecorateView) this.stickerContainer.getChildAt(i);
                DecorateData data = child.getData();
                // Children without a saved matrix are skipped. For the rest, the saved matrix is
                // set and then replaced by the base matrix followed by the current transform.
                Matrix savedMatrix = data.getSavedMatrix();
                if (savedMatrix != null) {
                    child.setMatrix(savedMatrix);
                    Matrix combined = new Matrix(data.getBaseMatrix());
                    combined.postConcat(this.transformMatrix);
                    child.setMatrix(combined);
                    child.postInvalidate();
                }
            }
        }
    }

    /**
     * Applies a frame from the frame list: the frame is drawn over the photo, which shows through a
     * mask as large as the frame. A frame that failed to load clears the frame.
     */
    public final void applyResultBitmap(Bitmap frame, int position) {
        if (frame == null) {
            setFrameBitmaps(position, null, null);
            return;
        }
        // The mask is an opaque black bitmap the size of the frame. drawContent lays it in a layer
        // under the photo drawn with SRC_IN, so the photo shows across the frame's whole
        // rectangle.
        setFrameBitmaps(position, frame, createBlackBitmap(frame));
    }

    /**
     * Shows the sticker edit layer while a sticker is placed.
     */
    public final void showStickerControls() {
        if (stickerEditLayer != null) {
            stickerEditLayer.setVisibility(View.VISIBLE);
            stickerEditLayer.bringToFront();
        }
    }

    /**
     * Hides the sticker edit layer when the editor header comes back.
     */
    public final void showEditorControls() {
        if (stickerEditLayer != null) {
            stickerEditLayer.setVisibility(View.GONE);
        }
    }

    public ImageButton actionButton;
    public RelativeLayout contentLayout;
    public LinearLayout footerLayout;
    public StickerFragment stickerFragment;
    public PanelFragment panelFragment;
    public SeekBar seekBar;
    public int startMode;
    public int frameSource;

    public boolean isAlphaMode = false;

    /**
     * Renders the canvas off the UI thread, then on the UI thread clears stickers and hands the
     * result to the canvas as its photo bitmap. blurView is read when each step runs, so a
     * reloadCanvas in between targets the new view.
     */
    public class BlurBitmapTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... unused) {
            // Runs off the UI thread and draws the canvas and StickerView children into a new
            // bitmap.
            return blurView.renderBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);
            getProgressDialog(FrameEditorActivity.this).dismiss();
            // Every child is removed because the stickers are now part of the bitmap. Mask views
            // set aside by removeMaskViews go back in.
            stickerContainer.removeAllViews();
            if (!getPendingViews(FrameEditorActivity.this).isEmpty()) {
                refreshFrameLayout(FrameEditorActivity.this);
            }
            setStickerView(FrameEditorActivity.this, null);
            setActiveSticker(FrameEditorActivity.this, null);
            // setPhotoBitmap also clears filteredPhoto and refits the canvas.
            blurView.setPhotoBitmap(bmp);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getProgressDialog(FrameEditorActivity.this).show();
        }
    }

    public int overlayAlpha = 255;
    /**
     * Passed to the overlay fragment's applyOverlayAt when the canvas is rebuilt, and -1 until
     * set.
     */
    public int currentStickerPos = -1;

    @Override
    public void onFrameItemClicked(MaterialItem item, int pos) {
    }

    public final boolean hasCutAssets() {
        try {
            String[] files = this.getAssets().list("cut");
            // Any entry under cut counts, file or folder. A listing error counts as none.
            return files.length > 0;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public float interpolate(int input, final float ref, final float final_scale) {
        // Linear map of 0 to 100 onto ref to final_scale. For ref 0, final 100 and input 25 the
        // result is 25.
        return ref + ((final_scale - ref) * (input)) / 100f;
    }

    public Bitmap createBlackBitmap(Bitmap baseBitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.BLACK); // Fill the new bitmap with black color
        return newBitmap;
    }

    public void applyAdjustment() {
        // Needs activeFragment from showFullFragment. It updates the preview with the stored
        // params before showing the fragment.
        activeFragment.updatePreview(photoBitmap, adjustParams);
        setPipEffectVisible(true);
    }

    public void openShopForResult(int requestCode) {
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("request", requestCode);
        startActivityForResult(intent, requestCode);

    }

    public final void updateStickerButtonVisibility() {
        try {
            // 1. Check the app sticker asset folders
            String[] stickerAssets = getAssets().list("stickers");
            String[] stickerAssetsDefault = getAssets().list("stickerDefault");
            // Either bundled folder with at least one entry is enough.
            boolean hasStickerAssets = (stickerAssets != null && stickerAssets.length > 0) || (stickerAssetsDefault != null && stickerAssetsDefault.length > 0);

            // 2. Check the downloaded sticker folder
            File downloadDir = AppUtils.getStorageDir(this, "/s/", "");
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

    public void openImagePicker(int requestCode) {
        // Asks for an image with ACTION_GET_CONTENT in a chooser. If no app can handle it, a toast
        // is shown instead.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(FrameEditorActivity.this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    public final void applyIntentOptions() {

        // Reads the launch options and acts on them. Several actions are posted with a delay, so
        // they run after onCreate has built the views.
        boolean shop = extras.getBoolean("shop", false);
        boolean frameOpened = false;
        String typeItem;
        if (shop) {
             typeItem = extras.getString("typeItem");
            if (typeItem.equals("background")) {
                // Even a zero delay defers the call to a later main-thread message, after onCreate
                // has returned.
                new Handler().postDelayed(() -> showFirstPackageFrame(), 0);
            } else if (typeItem.equals("frame")) {
                // Reuse the existing frame fragment if it is still attached
                frameFragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
                // The frame fragment is added only when none is attached. initFrameImage runs 100
                // ms later, once the add has gone through.
                if (frameFragment == null || !frameFragment.isAdded()) {
                    openFrameImageFragment();
                }
                new Handler().postDelayed(() -> initFrameImage(), 100);
                // Keeps selectPipMode below from replacing the frame page just opened.
                frameOpened = true;
            } else if (typeItem.equals("sticker")) {
                // Stops the hasFrameOverlays branch below from jumping to page 0 over the sticker page.
                stickerPackOpened = true;
                new Handler().postDelayed(() -> showPackageFrame(), 50);
            }
        }

        // The cut-out flow opens the pip page after 100 ms.
        if (startMode == -3)
            new Handler().postDelayed(() -> selectPipMode(), 100);

        // autoFitEnabled starts true, so the pip page is selected at once unless a frame fragment
        // was just opened.
        if (autoFitEnabled && !frameOpened) {
            selectPipMode();
        }

        boolean openMotion = extras.getBoolean("openMotion", false);
        boolean openPip = extras.getBoolean("openPIP", false);
        boolean openGlitch = extras.getBoolean("openGlitch", false);
        boolean openSplash = extras.getBoolean("openSplash", false);
        boolean openBrush = extras.getBoolean("openBrush", false);
        boolean openCrop = extras.getBoolean("openCrop", false);
        boolean openBlur = extras.getBoolean("openBlur", false);
        String selectedSticker = extras.getString("selectedSticker", null);

        // Only the first true open flag acts, in this order: motion, pip, glitch, splash, brush,
        // crop, blur. After those come frames, then a selected sticker, then the frame type.
        if (openMotion) {
            showMotionBlurFragment();
        } else if (openPip) {
            findViewById(R.id.button_pip_pip).setVisibility(View.VISIBLE);
            showPipFragment();
        } else if (openGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.VISIBLE);
            openGlitchFragment();
        } else if (openSplash) {
            findViewById(R.id.button_pip_color).setVisibility(View.VISIBLE);
            applyColorSplash();
        } else if (openBrush) {
            findViewById(R.id.button_pip_brush).setVisibility(View.VISIBLE);
            showBrushFragment();
        } else if (openCrop) {
            showCropFragment();
            selectPipMode();
        } else if (openBlur) {
            applyBlurEffect();
        } else if (hasFrameOverlays) {
            // Frames are available: open the frame page on the first item
            if (!stickerPackOpened && framesReady) {
                // Opens page 0 and applies the first frame, which is list position 1.
                showPage(0);
                selectFrameOverlayAt(0);
                selectFrameOverlay();
            }
        } else if (selectedSticker != null && !selectedSticker.equals("")) {
            // The default overlay is selected by the position passed in the extras
            if (!selectedSticker.equals("_default_overlay")) {
                selectPipMode();
            } else if (overlayAdapter != null) {
                showPage(8);
                // The position indexes OverlayData.overlays and is used only when it is within
                // that list's size.
                int defaultStickerPos = extras.getInt("selectedStickerPos", -1);
                if (defaultStickerPos >= 0) {
                    List<MaterialItem> stickers = OverlayData.overlays;
                    if (stickers != null && stickers.size() > defaultStickerPos) {
                        MaterialItem item = stickers.get(defaultStickerPos);
                        overlayFragment.setOverlayState(true, item.source);
                        overlayFragment.refresh();
                        overlayAdapter.setSelectedPosition(defaultStickerPos);
                        if (horizontalLayoutManager != null) {
                            horizontalLayoutManager.scrollToPosition(defaultStickerPos);
                        }
                    }
                }
            }
        } else {
            extras.getString("selectedPackFrame", null);
            // Defaults to -1 when absent, which matches none of the branches below.
            int selectedFrameType = extras.getInt("selectedFrameType", -1);

            if (selectedFrameType == 0) {
                int selectedFrameRes = extras.getInt("selectedFrameRes", 0);
                selectFrameOverlayAt(selectedFrameRes);
                selectFrameOverlay();

                // Inside this block the type is 0, so frameSource ends as -2.
                if (selectedFrameType == 1) { // frame user
                    frameSource = -1;
                } else if (selectedFrameType == 0) { // frame from package
                    frameSource = -2;
                }
            } else if (selectedFrameType == 2) {
                selectFrameOverlay();
            } else if (selectedFrameType == -2) {
                showPage(9);
            }
        }

        boolean hideEffect = extras.getBoolean("hideEffect", false);
        boolean hideBlur = extras.getBoolean("hideBlur", false);
        boolean hideGlitch = extras.getBoolean("hideGlitch", false);

        // Each hide flag removes its tool button.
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
            // All five sticker panels get zero margins.
            setPanelMargins(0, 0, 0, 0);
        }

        boolean tabletSize = DeviceUtils.isTablet(this);
        // On tablets the footer scrolls right after 500 ms and back to the start after 1500 ms.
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

    public final void selectItemByName(String fileNameWithoutExt) {
        int itemIndex = -1;

        // Find the index of the frame that matches the file name
        for (int i = 0; i < assetNames.size(); i++) {
            // The match is a substring test, and the first assetNames entry containing the name
            // wins. For example, the name sky matches skyline.
            if (assetNames.get(i).contains(fileNameWithoutExt)) {
                itemIndex = i;
                break;
            }
        }

        if (itemIndex != -1) {
            // assetNames and cutItems are index-aligned by loadBackgroundItems, so the same index
            // gives the group's type.
            int itemID = cutItems.get(itemIndex).getType();
            currentFrames = loadCutItems(assetNames.get(itemIndex), itemID);
            setupPatternList(currentFrames, false);
        }
    }

    public final void initToolButtons() {
        // The order matches TOOL_ICONS and SELECTED_TOOL_ICONS.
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
        // At a density of 3.0 the estimate is 420 px until the real footer is measured.
        footerHeight = getResources().getDisplayMetrics().density * 140;

        WindowManager wm = this.getWindowManager();
        // getSize is used from API 13, and older devices use the deprecated width and height
        // getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            Display d = wm.getDefaultDisplay();
            screenWidth = d.getWidth();
            screenHeight = d.getHeight();
        }

        rootLayout = findViewById(R.id.layout_pip_main);

        // Banner Ad
        if (AdConfig.isBannerEnabled()) {
            // fitImage subtracts adHeight from the room left for the photo.
            adHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        } else {
            adHeight = 0;
            FrameLayout bannerAdView = findViewById(R.id.fml_frame_sponsored);
            ViewGroup.LayoutParams params = bannerAdView.getLayoutParams();
            // The height is changed on the existing params object, so the banner slot takes no
            // room.
            params.height = 0;
        }

        // Users without a subscription get a banner loaded into the slot, and subscribers have it
        // hidden.
        if (!SubscriptionHelper.isPremium(activity)) {
            BannerLoader.load(this, findViewById(R.id.fml_frame_sponsored), 1);
        } else {
            findViewById(R.id.fml_frame_sponsored).setVisibility(View.GONE);
        }

    }

    public final void showStickerPack(String packName) {
        // showStickerFragment commits at once, so the fragment can be used on the next line.
        showStickerFragment();
        if (stickerFragment != null) {
            int packIndex = stickerFragment.indexOfCategory(packName);
            stickerFragment.reloadCategories();
            stickerFragment.selectCategory(packIndex);
        }
        if (stickerFragment != null) {
            stickerFragment.useSticker(packName);
        }
        showPage(3);
        selectedTool = R.id.button_pip_sticker;
        EventLogger.log(this, "Frame-Sticker");
    }

    /**
     * Effect params are reapplied only when either level is nonzero, but update always runs.
     * adjustParams must be non-null whenever overlayFragment is.
     */
    public final void reloadCanvas(Bitmap bitmap) {
        setSourceBitmap(bitmap);
        if (overlayFragment != null) {
            overlayFragment.setSourceBitmap(photoBitmap);
            if (adjustParams.texturePosition != 0 || adjustParams.overlayPosition != 0) {
                overlayFragment.applyParams(adjustParams);
            }
            overlayFragment.applyOverlayAt(currentStickerPos, adjustParams);
        }
        // Replace the canvas view with a fresh one centered in the root layout
        rootLayout.removeView(blurView);
        blurView = new EditCanvasView(activity);
        cutHelper = new CutHelper(blurView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The new view takes the stored overlayAlpha and goes in at index 0, below the root's
        // other children.
        blurView.foregroundPaint.setAlpha(overlayAlpha);
        rootLayout.addView(blurView, 0, params);
        // applyFrameBitmap rebuilds the watermark against the new canvas.
        applyFrameBitmap();
    }

    /**
     * Passing true also re-renders the photo bitmap in the background with a progress dialog.
     */
    public final void saveAndRefresh(boolean renderBlur) {
        animateToolbarsIn();
        if (renderBlur) {
            // The task renders the stickers into the photo and empties the sticker container.
            new BlurBitmapTask().execute();
        }
        showEditorHeader();
    }

    public void myClickHandler(View view) {
        // Any eraser session ends without applying before the tool changes.
        finishEraserEdit(false);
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
            // Stickers replace the frame. The frame bitmaps are cleared and the image matrix goes
            // back to the saved one.
            setFrameBitmaps(0, null, null);
            showPage(3);
            selectedTool = id;
            EventLogger.log(this, "Frame-Sticker");
            showStickerFragment();
            blurView.resetMatrix();
        } else if (id == R.id.button_pip_text) {
            showPage(9);
            if (dataManager != null) {
                // Text editing opens through DataManager in containerId.
                dataManager.show(activity, stickerContainer, containerId);
            }
            selectedTool = -1;
            EventLogger.log(this, "Frame-Text");
        } else if (id == R.id.button_pip_adj) {
            showPage(9);
            // Shows the adjustment fragment with the last params.
            applyAdjustment();
            selectedTool = -1;
            EventLogger.log(this, "Frame-Adjustment");
        } else if (id == R.id.button_pip) {
            showPage(1);
            selectedTool = id;
            EventLogger.log(this, "Frame-FrameBtn");
        } else if (id == R.id.button_save_pip_image) {
            // Outside editable mode the save button never bakes stickers; it goes straight to the
            // action dialog.
            if (!isEditable) {
                hasChanges = false;
            }
            if (hasChanges) {
                // The current matrix is saved and the DecorViews set aside, then the background
                // render merges the stickers into the photo.
                blurView.saveMatrix();
                hasChanges = false;
                removeMaskViews();
                saveAndRefresh(true);
            } else {
                ActionDialogs.show(this, saveNormalCode);
            }
        } else if (id == R.id.button_cancel_pip_image) {
            if (!isEditable) {
                hasChanges = false;
            }
            if (hasChanges) {
                // Cancel with pending sticker work keeps the matrix and drops the stickers. With
                // no pending work, the discard dialog appears.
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
            // Codes by button: 3 rotates left, 2 rotates right, 4 flips horizontally, 5 flips
            // vertically.
            blurView.transformImage(rotateLeft);
        } else if (id == R.id.button_straighten_rotate_right) {
            blurView.transformImage(rotateRight);
        } else if (id == R.id.button_straighten_flip_horizontal) {
            blurView.transformImage(flipHorizontal);
        } else if (id == R.id.button_straighten_flip_vertical) {
            blurView.transformImage(flipVertical);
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
            openShopForResult(2311);
        } else if (id == R.id.button_pip_cut) {
            showPage(9);
            selectedTool = -1;
            openImagePicker(9);
        } else if (id == R.id.button_pip_motion) {
            showMotionBlurFragment();
        } else if (id == R.id.button_pip_watermark) {
            showPage(6);
            selectedTool = id;
        } else if (id == R.id.button_pip_pip) {
            showPipFragment();
        } else if (id == R.id.button_pip_glitch) {
            openGlitchFragment();
        } else if (id == R.id.button_pip_color) {
            applyColorSplash();
        } else if (id == R.id.button_pip_blur_effect) {
            showEffectFragment();
        } else {
            // Other buttons belong to the adjustment panel
            if (activeFragment != null && activeFragment.isAdded()) {
                // Ids not handled above go to the adjustment fragment while it is added.
                activeFragment.myClickHandler(view);
            }
        }
    }

    public LinearLayoutManager layoutManager;
    public SeekBar motionBlurAngleBar;
    public StickerController stickerController;
    public ImageSelector imagePicker;
    public Bitmap cutBackgroundBitmap;
    public GPUImage blurAnimator;
    public ImageView previewImage;
    public StickerView photoStickerView;
    public FrameImageFragment frameImageFragment;
    public TextFragment textFragment;
    public ItemListAdapter horizontalAdapter;
    public AsyncTask backgroundTask;
    public ColorFragment colorFragment;
    public int currentPosition;
    public SeekBar brushSizeSeekBar;
    public int saveQuitCode = 4;
    public int saveShareCode = 5;
    public int saveNormalCode = 3;
    public FragmentActivity activity = this;
    public int selectedItemPosition = -1;
    public boolean isHairColorMode = false;
    public int lastSelectedPosition = -1;

    public final void hideBlurLayout() {
        // Returns to the main sticker options. isBlurMode is the flag onBackPressed checks.
        isBlurMode = false;
        mainPanel.setVisibility(View.VISIBLE);
        blurLayout.setVisibility(View.GONE);
    }

    public final void removeStickerViews() {
        // Stickers are collected first and removed afterwards, because removing during the index
        // loop would shift the remaining children.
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
        // -1 means no frame is selected, so the unframed photo is shown. Any other negative
        // position, or a missing adapter, leaves the watermark unchanged.
        if (selectedItemPosition == -1) {
            bitmap = photoBitmap;
        } else {
            if (horizontalAdapter == null || selectedItemPosition < 0) {
                return;
            }
            // The watermark is rebuilt over the chosen item's drawable, which needs
            // horizontalAdapter.
            bitmap = BitmapFactory.decodeResource(getResources(), horizontalAdapter.getItem(selectedItemPosition).resourceId);
        }
        showWatermarkView(bitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results are routed by request code. Every branch below requires RESULT_OK, so any other
        // result does nothing.
        super.onActivityResult(requestCode, resultCode, intent);
        int orientation = 0;
        // Request 2311 returns from the sticker screen. A null intent is ignored.
        if (requestCode == 2311 && resultCode == RESULT_OK) {
            if (intent != null) {
                String stickerName = intent.getStringExtra("is_use_sticker");
                // After a completed download the list is reloaded, so the new pack is there to be
                // looked up and selected.
                if (intent.getBooleanExtra("is_download_completed", false)) {
                    if (stickerFragment != null) {
                        stickerFragment.reloadCategories();
                        int index = stickerFragment.indexOfCategory(stickerName);
                        stickerFragment.selectCategory(index);
                    }
                } else if (stickerName != null && !stickerName.equals("")) {
                    if (stickerFragment != null) {
                        stickerFragment.useSticker(stickerName);
                    }
                }
            }
        } else if (requestCode == 9 && resultCode == RESULT_OK) {
            // The rotation is read from the picked URI before the picker runs, and is passed on to
            // the cut screen.
            int orientationImage = getImageRotation(intent.getData());
            ImageSelector picker = new ImageSelector(this);
            picker.setListener(new ImageSelector.Listener() {
                @Override
                public void onSelected() {
                    // The cut screen starts for request 10 with from set to -2. Its result is read
                    // from the temp file below.
                    Intent cutIntent = new Intent(FrameEditorActivity.this.getApplicationContext(), CutActivity.class);
                    cutIntent.putExtra("path", picker.selectedPath);
                    cutIntent.putExtra("orientationImage", orientationImage);
                    cutIntent.putExtra("from", -2);
                    FrameEditorActivity.this.startActivityForResult(cutIntent, 10);
                }

                @Override
                public void onLoading() {
                    FrameEditorActivity.getProgressDialog(FrameEditorActivity.this).show();
                }

                @Override
                public void onLoaded() {
                    FrameEditorActivity.getProgressDialog(FrameEditorActivity.this).dismiss();
                }
            });
            picker.handleResult(intent, 0);
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            try {
                FileInputStream in = openFileInput("tmp191119");
                // The cut-out is added as a sticker with status true, the same path
                // initEditorImage uses.
                addSticker(BitmapFactory.decodeStream(in), true);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            if (imagePicker != null) {
                // Request 1 is handed to imagePicker when one exists.
                imagePicker.handleResult(intent, 0);
            }
        } else if (requestCode != 1 || resultCode != RESULT_CANCELED) {
            // Request 216 replaces the photo. The chosen file is decoded and rotated by its EXIF
            // orientation, then becomes the new source while the canvas matrix is reset.
            if (requestCode == 216 && resultCode == RESULT_OK) {
                String path = UriUtils.getRealPath(this, intent.getData());
                try {
                    orientation = AppUtils.readExifOrientation(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = AppUtils.applyRotation(BitmapFactory.decodeFile(path), path, orientation);
                setSourceBitmap(bitmap);
                if (photoStickerView != null) {
                    fitStickerToScreen(photoStickerView);
                }
                if (frameAdapter != null) {
                    frameAdapter.setSelected(-1);
                }
                if (blurView != null) {
                    blurView.resetMatrix();
                    blurView.invalidate();
                }
                // Marks the sticker state, so a pinch on the canvas scales around the finger.
                setShowingSticker(this, true);
                showWatermarkView(bitmap);
            } else if (requestCode == 2312 && resultCode == RESULT_OK) {
                if (intent != null) {
                    // The fragment is looked up again by tag and stored back into the field. The
                    // result is used only when the isAdded() check passes.
                    frameImageFragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
                    if (frameImageFragment != null && frameImageFragment.isAdded()) {
                        if (intent.getBooleanExtra("is_download_completed", false)) {
                            frameImageFragment.reloadItems();
                        }
                        String stickerName = intent.getStringExtra("is_use_sticker");
                        if (stickerName != null && !stickerName.equals("")) {
                            frameImageFragment.useSticker(stickerName);
                        }
                    }
                }
            } else if (requestCode == 2313 && resultCode == RESULT_OK && intent != null) {
                if (intent.getBooleanExtra("is_download_completed", false)) {
                    // A finished download reloads the background groups before the item is looked
                    // up.
                    cutItems = loadBackgroundItems();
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
        // When not editable, an open sub-mode takes the back press first, in this order: skew
        // sticker, eraser stage, hair colour, alpha, blur. hasChanges is forced false here, so if
        // none of these modes is active the press falls through to the fragment chain.
        if (!isEditable) {
            hasChanges = false;
            if (isSkewMode) {
                if (glitchView != null) {
                    finishSkewEdit(false);
                }
                return;
            }
            if (isEditingStage) {
                isEditingStage = false;
                if (eraserView != null) {
                    finishEraserEdit(false);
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
            if (isBlurMode) {
                isBlurMode = false;
                hideBlurLayout();
                return;
            }
        }
        if (hasChanges) {
            // With pending changes the image matrix is restored first. The press then closes the
            // open sub-mode, or leaves sticker editing entirely.
            blurView.resetMatrix();
            if (isEditingStage) {
                isEditingStage = false;
                finishEraserEdit(false);
            } else if (isSkewMode) {
                finishSkewEdit(false);
            } else if (isHairColorMode) {
                isHairColorMode = false;
                hideHairColorPanel();
            } else if (isAlphaMode) {
                isAlphaMode = false;
                hideTransparentPanel();
            } else if (isBlurMode) {
                isBlurMode = false;
                hideBlurLayout();
            } else {
                resetToDefaultMode();
            }
        } else {
            // The controllers are created lazily here, so the chain below can query them.
            if (stickerController == null) {
                stickerController = new StickerController();
            }
            if (dataManager == null) {
                dataManager = new DataManager();
            }
            // Each open fragment consumes the back press before the next one is checked
            if (brushFragment != null && brushFragment.isAdded()) {
                this.brushFragment.close();
            } else {
                if (effectFragment != null && effectFragment.isAdded()) {
                    this.effectFragment.finishEditing();
                } else {
                    if (filterFragment != null && filterFragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().remove(this.filterFragment).commit();
                    } else {
                        if (motionFragment != null && motionFragment.isAdded()) {
                            this.motionFragment.applyEdit();
                        } else {
                            if (frameImageFragment != null && frameImageFragment.isAdded()) {
                                frameImageFragment.close();
                            } else {
                                if (colorFragment != null && colorFragment.isAdded()) {
                                    this.colorFragment.close();
                                } else {
                                    // A text edit in progress consumes the press when closeEditing
                                    // returns true.
                                    if (dataManager == null || !dataManager.closeEditing(activity)) {
                                        if (blendFragment != null && blendFragment.isAdded()) {
                                            this.blendFragment.close();
                                        } else {
                                            if (cropFragment != null && cropFragment.isAdded()) {
                                                this.cropFragment.forceCancel();
                                            } else {
                                                if (toolFragment != null && toolFragment.isAdded()) {
                                                    toolFragment.close();
                                                    return;
                                                }
                                                if (adjustFragment != null && adjustFragment.isAdded()) {
                                                    // The adjustment fragment closes its open panel
                                                    // first, and is hidden only when no panel is open.
                                                    if (!this.adjustFragment.hasOpenPanel()) {
                                                        setPipEffectVisible(false);
                                                    } else {
                                                        if (adjustFragment != null && adjustFragment.isAdded()) {
                                                            this.adjustFragment.closePanel();
                                                        }
                                                    }
                                                } else if (viewFlipper.getDisplayedChild() != 9) {
                                                    // Any tool page other than the empty page 9 is
                                                    // closed before the discard prompt can appear.
                                                    showPage(9);
                                                    selectedTool = -1;
                                                } else {
                                                    if (dataManager != null && dataManager.cancelEditing(activity)) {
                                                        return;
                                                    }
                                                    if (stickerController != null && stickerController.handleBack()) {
                                                        return;
                                                    }
                                                    if (dataManager != null) {
                                                        // With an active sticker, the press only hides the
                                                        // option panel.
                                                        if (stickerContainer != null && DataManager.hasActiveSticker(stickerContainer)) {
                                                            if (mainPanel.getVisibility() == View.VISIBLE) {
                                                                mainPanel.setVisibility(View.GONE);
                                                            }
                                                            return;
                                                        }
                                                    }
                                                    // Nothing else is open, so the user is asked before
                                                    // changes are discarded.
                                                    confirmDiscard();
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
        // requestWindowFeature must run before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen is set before the content view is inflated.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.activity_frame);
        // The extras come first, because initEditorImage reads imagePath, fromFrame and the shop
        // flags.
        readIntentExtras();
        initEditorImage();
        // initEditorImage has finished the activity when no photo could be decoded.
        if (photoBitmap == null) {
            return;
        }
        // The screen size and root layout must exist before the canvas, whose constructor uses
        // them.
        initLayoutAndAds();
        setupOverlayView();
        // The containers must exist before initViews(Bundle) restores text and sticker state into
        // them.
        initContainers();
        initViews(bundle);
        bindStickerEditViews();
        bindBlurSeekBars();
        initViews();
        List<MaterialItem> items = FrameData.items;
        // A null or empty FrameData list leaves hasFrames false and skips loadFrames.
        if (items == null || items.size() <= 0) {
            hasItems = false;
        }
        hasFrames = hasItems;
        if (hasItems) {
            loadFrames();
        }
        initToolButtons();
        initWatermarkViews();
        // The filters and the launch options come only after every view and adapter above exists.
        showOverlayFragment();
        setupOverlayTransparency();
        showFullFragment();
        applyIntentOptions();
    }

    @Override
    public void onDestroy() {
        // The frame mask, colour layer, photo and cut background are recycled, and three of the
        // fields are nulled, before the activity goes.
        if (drawBitmap != null) {
            drawBitmap.recycle();
        }
        drawBitmap = null;
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }
        backgroundBitmap = null;
        if (photoBitmap != null) {
            photoBitmap.recycle();
        }
        photoBitmap = null;
        if (cutBackgroundBitmap != null) {
            cutBackgroundBitmap.recycle();
        }
        super.onDestroy();
    }

    public void onEditStickerBtnClick(View view) {
        RelativeLayout layout;
        // The focal-zoom and motion-blur done buttons break out of the switch, so their panel is
        // hidden after the main options are shown. Every other case returns directly.
        switch (view.getId()) {
            case R.id.apply_skew:
                finishSkewEdit(true);
                return;
            case R.id.btn_blur_sticker_done:
                hideBlurLayout();
                return;
            case R.id.btn_eraser_redo:
                eraserView.redo();
                return;
            case R.id.btn_eraser_sticker_done:
                finishEraserEdit(true);
                return;
            case R.id.btn_eraser_undo:
                eraserView.undo();
                return;
            case R.id.btn_focal_zoom_sticker_done:
                mainPanel.setVisibility(View.VISIBLE);
                layout = focalZoomPanel;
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
                layout = motionBlurPanel;
                break;
            case R.id.btn_sticker_blur:
                showBlurStickerPanel();
                return;
            case R.id.btn_sticker_eraser:
                showEraserPanel();
                return;
            case R.id.btn_sticker_focal_zoom:
                mainPanel.setVisibility(View.GONE);
                focalZoomPanel.setVisibility(View.VISIBLE);
                // The focal bars start from the sticker's current values.
                focalHorizontalSeek.setProgress(stickerView.getFocalZoomHorizontal());
                focalVerticalSeek.setProgress(stickerView.getFocalZoomVertical());
                return;
            case R.id.btn_sticker_motion_blur:
                {
                    mainPanel.setVisibility(View.GONE);
                    motionBlurPanel.setVisibility(View.VISIBLE);
                    // The sticker's current distance and angle are read back as bar progress.
                    int distance = (int) (stickerView.getMotionBlurDistance() * 1.0F);
                    motionBlurDistanceBar.setProgress(distance);
                    motionBlurDistanceBar.setMax(100);
                    int angle = (int) (stickerView.getMotionBlurAngle() * 1.0F);
                    motionBlurAngleBar.setProgress(angle);
                    motionBlurAngleBar.setMax(100);
                    return;
                }
            case R.id.btn_sticker_skew:
                startSkewEdit();
                return;
            case R.id.btn_sticker_transparent:
                showOpacityPanel();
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
        // The result is also passed to PermissionUtils.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Each object is created or looked up only when it is still null.
        if (dataManager == null) {
            dataManager = new DataManager();
        }
        if (stickerController == null) {
            stickerController = new StickerController();
        }
        if (stickerContainer == null) {
            (stickerContainer = findViewById(R.id.sticker_view_container))
                    .bringToFront();
        }
        if (overlayContainer == null) {
            (overlayContainer = findViewById(R.id.watermark_view_container))
                    .bringToFront();
        }
        if (dataManager != null) {
            dataManager.restoreInstanceState(activity, bundle, stickerContainer, containerId, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (dataManager != null) {
            // Text and sticker state are written before the superclass saves the view state.
            dataManager.saveInstanceState(bundle, stickerContainer, null);
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A running background task is cancelled when the activity stops.
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
        }
    }

    public final void finishEraserEdit(boolean applyChanges) {
        if (eraserView == null) {
            return;
        }
        if (applyChanges) {
            // Applying copies the eraser's bitmap into the sticker, then calls transform with
            // all-zero arguments.
            stickerView.setBitmapSticker(eraserView.getSourceBitmap());
            stickerView.transform(0.0f, 0.0f, 0, 0, 0);
        }
        eraserView.commit();
        refreshStickerViews();
        // The sticker takes back the eraser's alpha, which startEraserMode seeded from it.
        stickerView.setBitmapAlpha(eraserView.getBitmapAlpha());
        editorContainer.removeView(eraserView);
        // Clearing the field ends the session, so a repeat call returns at the null check.
        eraserView = null;
        eraserPanel.setVisibility(View.GONE);
        mainPanel.setVisibility(View.VISIBLE);
        if (!isEditable) {
            hideWaterMark();
        }
    }

    public final void showWatermarkView(Bitmap bitmap) {
        // The old watermark's visible state carries over to the new one.
        boolean isFront = this.waterMarkView != null && this.waterMarkView.isMarkVisible();
        overlayContainer.removeView(this.waterMarkView);
        this.waterMarkView = null;
        this.waterMarkView = new WaterMarkView(activity, bitmap, blurView.imageWidth,
                blurView.imageHeight, getImageScale(blurView), isFront, () -> toggleBottomBar());
        // Bounds are refreshed first, so the new watermark gets the current on-screen photo
        // bounds.
        blurView.updateBounds();
        this.waterMarkView.setPhotoBounds(blurView.imageBounds);
        overlayContainer.addView(this.waterMarkView);
        this.waterMarkView.invalidate();
    }

    public final void finishSkewEdit(boolean applyChanges) {
        // Without a skew session there is nothing to finish. Clearing glitchView makes a repeat
        // call do nothing.
        if (glitchView == null) {
            return;
        }
        if (applyChanges) {
            stickerView.setStickerSource(glitchView.getSourceBitmap());
            stickerView.transform(0.0f, 0.0f, 0, 0, 0);
        }
        stickerView.setBitmapAlpha(255);
        editorContainer.removeView(glitchView);
        glitchView = null;
        skewPanel.setVisibility(View.GONE);
        mainPanel.setVisibility(View.VISIBLE);
        // Clearing isSkewMode keeps onBackPressed from routing back here.
        isSkewMode = false;
    }

    public final void fitStickerToScreen(StickerView sticker) {
        // Fits the sticker into the display, then shrinks it to 40 percent about its mapped
        // centre. For example, a sticker fitted to 1080 px wide ends up 432 px wide, still
        // centred.
        Matrix matrix = MatrixUtils.fitCenter(sticker.getSavedStickerBitmap(), getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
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
        // The save task starts for any code, but only normal and quit saves are logged; share logs
        // nothing.
        new SaveImageTask().execute(type);
        String event;
        if (type == saveNormalCode) {
            event = "Frame-SaveNormal";
        } else {
            if (type != saveQuitCode) {
                return;
            }
            event = "Frame-SaveQuit";
        }
        EventLogger.log(this, event);
    }

    public final void showBlurStickerPanel() {
        isBlurMode = true;
        mainPanel.setVisibility(View.GONE);
        blurLayout.setVisibility(View.VISIBLE);
        // The bar starts from the sticker's blur value, mapped through AppUtils.getBlurRadius.
        stickerBlurBar.setProgress(AppUtils.getBlurRadius(stickerView.getBlurSticker()));
    }

    public void checkPermissionThen(String note) {
        // TaskRunner.runSafely wraps opening the save-and-share screen.
        TaskRunner.runSafely(this, () -> openSaveAndShare(note));
    }

    public final void showHairColorPanel() {
        isHairColorMode = true;
        mainPanel.setVisibility(View.GONE);
        hairColorLayout.setVisibility(View.VISIBLE);
    }

    public final void removeMaskViews() {
        // pendingViews is cleared first, so only this render's DecorViews are restored later.
        pendingViews.clear();
        int i = 0;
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
            // Each collected view is removed by identity from the container.
            for (int j = 0; j < stickerContainer.getChildCount(); j++) {
                if (maskView == stickerContainer.getChildAt(j)) {
                    stickerContainer.removeView(maskView);
                }
            }
            index++;
        }
    }
    public Bitmap editedBitmap;
    public ImageButton redoButton;
    public Matrix startMatrix;
    public Matrix lastMatrix;
    public View coverView;
    public boolean processing;
    public Animation panelAnimation;
    public ColorPickerFragment colorPickerFragment;
    public int selectedFrameIndex;
    public TextView brushSizeText;
    public TextView opacityText;
    public RecyclerView backgroundRecyclerView;
    public ImageButton undoButton;
    public LinearLayout brushLayout;
    public int maxIntensity = 4;
    public Matrix baseMatrix = new Matrix();
    public int screenHeight = 0;
    public int screenWidth = 0;
    public boolean textMode = false;
    public boolean stickerEditMode = false;
    public boolean eraserMode = false;
    public boolean opacityMode = false;
    public boolean frameMode = false;
    public boolean toolbarShown = true;
    public List<MaterialItem> materialItems = new ArrayList<>();

    public final void startEraserMode() {
        eraserMode = true;
        isEditingStage = true;
        // A fresh EraserView is built on each entry, seeded with the sticker's alpha, the
        // listener, the matrix and the canvas view.
        eraserView = new EraserView(this, currentSticker);
        eraserView.setBitmapAlpha(currentSticker.getBitmapAlpha());
        eraserView.setUndoRedoStageChangeListener(historyListener);
        eraserView.setPipMatrix(imageMatrix);
        eraserView.setPipView(blurView);
        // Undo and redo start disabled, set 50 ms after the eraser view is posted.
        eraserView.postDelayed(() -> initUndoRedoState(), 50L);
        editorContainer.addView(eraserView);
        editorContainer.bringToFront();
        stickerEditLayer.bringToFront();
        // The toolbars slide out to make room for the eraser. If toolbarShown was false,
        // toggleToolbar slides them back and sets it true.
        animateToolbarsOut();
        eraserPanel.setVisibility(View.VISIBLE);
        eraserPanel.bringToFront();
        mainPanel.setVisibility(View.INVISIBLE);
        if (!toolbarShown) {
            toggleToolbar();
        }
    }

    public final void applyEffectResult(Bitmap bitmap, int effectIndex) {
        if (bitmap == null) {
            // A null result clears the stored index and thumbnail and removes the effect.
            // Otherwise the result is thumbnailed and drawn.
            updateEffectThumbnail(effectIndex, null, null);
            setNoneSelected(true);
            removeEffect();
        } else {
            updateEffectThumbnail(effectIndex, bitmap, createThumbnail(bitmap));
            setNoneSelected(false);
            applyEffect(bitmap);
        }
    }

    public final void startSkewEdit() {
        stickerEditMode = true;
        isSkewMode = true;
        StickerView sticker = currentSticker;
        // The skew view works on the sticker's saved bitmap, and finishSkewEdit writes the result
        // back.
        glitchView = new GlitchView(this, sticker, sticker.getSavedStickerBitmap());
        // Alpha 0 hides the live sticker while the skew view draws its saved bitmap in its place.
        currentSticker.setBitmapAlpha(0);
        editorContainer.addView(glitchView);
        skewPanel.setVisibility(View.VISIBLE);
        mainPanel.setVisibility(View.INVISIBLE);
    }

    public final void selectFrameOverlay() {
        selectedTool = R.id.button_frame_overlay;
        showPage(0);
    }

    public final void showOpacityPanel() {
        opacityMode = true;
        isAlphaMode = true;
        mainPanel.setVisibility(View.GONE);
        alphaPanel.setVisibility(View.VISIBLE);
        // The bar starts from the sticker's current alpha.
        opacitySeekBar.setProgress(currentSticker.getBitmapAlpha());
    }

    public final void closeToolPanel() {
        showPage(9);
        selectedTool = -1;
        clearToolSelection();
    }

    public final String findCutAssetFile(String name) {
        try {
            String[] assetNames = getAssets().list("cut");
            for (int i = 0; i < assetNames.length; i++) {
                // Only names with an extension are files. The first one containing the folder name
                // is returned, or null when none does.
                if (AppUtils.hasFileExtension(assetNames[i]) && assetNames[i].contains(name)) {
                    return assetNames[i];
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void selectPipSticker() {
        blurView.resetTouchState();
        showPage(3);
        selectedTool = R.id.button_pip_sticker;
    }

    /**
     * Each item added here is paired with an entry in assetNames, so both lists stay
     * index-aligned. assetNames is cleared first so repeated calls do not duplicate entries.
     */
    public final List<MaterialItem> loadBackgroundItems() {
        assetHintView.setVisibility(View.GONE);
        assetNames.clear();
        List<MaterialItem> items = new ArrayList<>();
        try {
            String[] assetNames = getAssets().list("cut");
            if (assetNames != null && assetNames.length > 0) {
                for (int i = 0; i < assetNames.length; i++) {
                    // Entries without an extension are group folders, and each gets its thumbnail
                    // file from findCutAssetFile.
                    if (!AppUtils.hasFileExtension(assetNames[i])) {
                        try {
                            if (getAssets().list("cut/" + assetNames[i]) != null) {
                                String fileName = findCutAssetFile(assetNames[i]);
                                MaterialItem item = new MaterialItem(-1, "cut/" + fileName);
                                item.setType(3);
                                items.add(item);
                                this.assetNames.add(assetNames[i]);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Downloaded groups are folders under the app's fixed bg directory. Each item points at
        // the folder name plus .dat, and the name joins assetNames so indices stay aligned.
        File backgroundDir = new File("/data/data/beautyroom.easy.blur.photo.auto.background/files/bg/");
        String[] dirNames = backgroundDir.list();
        if (dirNames != null && dirNames.length > 0) {
            for (int i = 0; i < dirNames.length; i++) {
                if (new File(backgroundDir, dirNames[i]).list() != null) {
                    MaterialItem item = new MaterialItem(-1, backgroundDir.getAbsolutePath() + "/" + dirNames[i] + ".dat");
                    item.setType(0);
                    items.add(item);
                    assetNames.add(dirNames[i]);
                }
            }
        }
        return items;
    }

    /**
     * Adds or reuses the frame image fragment. The bitmap it applies becomes the photo and redraws
     * the watermark.
     */
    public final void openFrameImageFragment() {
        FrameImageFragment.BitmapListener listener = new FrameImageFragment.BitmapListener() {
            @Override
            public void onBitmapApplied(Bitmap bitmap) {
                FrameEditorActivity.this.blurView.setPhotoBitmap(bitmap);
                FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.remove(FrameEditorActivity.this.frameImageFragment);
                transaction.commit();
                FrameEditorActivity.redrawAfterChange(FrameEditorActivity.this);
            }

            @Override
            public void onClosed(boolean closed) {
                FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.remove(FrameEditorActivity.this.frameImageFragment);
                transaction.commit();
            }
        };
        ((FrameLayout) findViewById(R.id.frame_image_fragment_container)).bringToFront();
        frameImageFragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
        if (frameImageFragment == null) {
            frameImageFragment = new FrameImageFragment();
            Bitmap source;
            // The edited bitmap is used only when it exists, is not recycled and imageMode is 0 or
            // 2. Otherwise the fragment works on photoBitmap.
            if (editedBitmap != null && !editedBitmap.isRecycled() && (imageMode == 0 || imageMode == 2)) {
                source = editedBitmap;
            } else {
                source = photoBitmap;
            }
            frameImageFragment.setSourceBitmap(source);
            frameImageFragment.setBitmapListener(listener);
            frameImageFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frame_image_fragment_container, frameImageFragment, "frameImageFragment");
            transaction.commitAllowingStateLoss();
            return;
        }
        frameImageFragment.setBitmapListener(listener);
        Bitmap source;
        if (editedBitmap != null && !editedBitmap.isRecycled() && (imageMode == 0 || imageMode == 2)) {
            source = editedBitmap;
        } else {
            source = photoBitmap;
        }
        frameImageFragment.setSourceBitmap(source);
    }

    public final Bitmap loadAssetBitmap(String assetPath) {
        AssetManager assets = activity.getAssets();
        Bitmap bitmap = null;
        try {
            // An I/O failure returns null, and so does a stream that does not decode.
            InputStream stream = assets.open(assetPath);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Adds or reuses the glitch fragment in the motion container. Results come back through a
     * MotionFragment.Callback.
     */
    public final void openGlitchFragment() {
        MotionFragment.Callback listener = new MotionFragment.Callback() {
            @Override
            public void onApply(Bitmap bitmap) {
                FrameEditorActivity.this.blurView.setPhotoBitmap(bitmap);
                FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.remove(FrameEditorActivity.this.glitchFragment);
                transaction.commit();
                FrameEditorActivity.redrawAfterChange(FrameEditorActivity.this);
            }

            @Override
            public void onClose(boolean closed) {
                FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.remove(FrameEditorActivity.this.glitchFragment);
                transaction.commit();
            }
        };
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        this.glitchFragment = (GlitchFragment) getSupportFragmentManager().findFragmentByTag("glitch_fragment");
        if (this.glitchFragment == null) {
            this.glitchFragment = new GlitchFragment();
            Bitmap source;
            // Same source rule as the other panels.
            if (filteredPhoto != null && !filteredPhoto.isRecycled() && (imageMode == 0 || imageMode == 2)) {
                source = filteredPhoto;
            } else {
                source = photoBitmap;
            }
            this.glitchFragment.setSourceBitmap(source);
            this.glitchFragment.setBitmapListener(listener);
            this.glitchFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.motion_fragment_container, this.glitchFragment, "glitch_fragment");
            transaction.commitAllowingStateLoss();
            return;
        }
        this.glitchFragment.setBitmapListener(listener);
        Bitmap source;
        if (filteredPhoto != null && !filteredPhoto.isRecycled() && (imageMode == 0 || imageMode == 2)) {
            source = filteredPhoto;
        } else {
            source = photoBitmap;
        }
        this.glitchFragment.setSourceBitmap(source);
    }

    /**
     * A new eraser session starts with nothing to undo or redo.
     */
    public final void initUndoRedoState() {
        historyListener.onUndoDisabled();
        historyListener.onRedoDisabled();
    }

    public final void toggleToolbar() {
        // Switches between sliding the toolbars out and in, then records the new state.
        if (toolbarShown) {
            animateToolbarsOut();
        } else {
            animateToolbarsIn();
        }
        toolbarShown = !toolbarShown;
    }

    /**
     * A copy 100 px wide with the same aspect ratio.
     */
    public final Bitmap createThumbnail(Bitmap bitmap) {
        // For example, 400 x 300 becomes 100 x 75. The Math.max guards keep a zero width from
        // dividing by zero and keep the height at least 1.
        int height = Math.max(1, bitmap.getHeight() * 100 / Math.max(1, bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, 100, height, true);
    }

    /**
     * Remembers which effect is applied (-1 when none) and shows its thumbnail in the preview.
     */
    public final void updateEffectThumbnail(int effectIndex, Bitmap bitmap, Bitmap thumbnail) {
        // effectIndex is kept only when a bitmap is present, and -1 otherwise.
        selectedFrameIndex = bitmap == null ? -1 : effectIndex;
        if (previewImageView != null) {
            previewImageView.setImageBitmap(thumbnail);
        }
    }

    public final void setNoneSelected(boolean noneSelected) {
        if (previewImageView != null) {
            // The selected state is the inverse of none.
            previewImageView.setSelected(!noneSelected);
        }
    }

    /**
     * The effect result is drawn over the photo and becomes the source of the frame and glitch
     * editors.
     */
    public final void applyEffect(Bitmap bitmap) {
        // The result becomes editedBitmap for the frame editor and filteredPhoto for the canvas
        // and the other panels.
        editedBitmap = bitmap;
        filteredPhoto = bitmap;
        blurView.postInvalidate();
    }

    public final void removeEffect() {
        editedBitmap = null;
        filteredPhoto = null;
        blurView.postInvalidate();
    }

    public final void clearToolSelection() {
        selectedTool = -1;
    }

    public class SaveImageTask extends AsyncTask<Object, Object, Object> {
        /**
         * The save mode comes from the first execute argument. savedFilePath is null when the
         * write failed.
         */
        public int mode = 0;
        public String savedFilePath = null;

        public SaveImageTask() {
        }

        /**
         * This runs off the UI thread, so saveEditedImage must not touch views.
         */
        @Override
        public Object doInBackground(Object... params) {
            if (params != null) {
                mode = (Integer) params[0];
            }
            savedFilePath = savedPathOf(blurView);
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // The dialog opened in onPreExecute is dismissed before the result is handled.
            FrameEditorActivity.getProgressDialog(FrameEditorActivity.this).dismiss();
            if (savedFilePath == null) {
                Toast.makeText(activity, R.string.image_save_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            // Quit mode reports the folder, scans the file and closes the activity.
            if (mode == saveQuitCode) {
                super.onPostExecute(result);
                Toast toast = Toast.makeText(activity, String.format(getString(R.string.save_image_message), getString(R.string.directory)), Toast.LENGTH_LONG);
                // The default offsets are halved.
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                new MediaScanHelper(getApplicationContext(), new File(savedFilePath), null);
                finish();
            } else if (mode == saveShareCode) {
                try {
                    // Share mode sends the file to one app chosen by package name. If that fails,
                    // a toast is shown and the save-and-share screen opens instead.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // The flag lets the receiving app read the shared URI on API 24 and later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUri(FrameEditorActivity.this, new File(savedFilePath), false));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast toast = Toast.makeText(activity, getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    checkPermissionThen(savedFilePath);
                }
            } else if (mode == saveNormalCode) {
                checkPermissionThen(savedFilePath);
            }
            // Every successful save ends with a media scan, so the media store learns about the
            // file.
            new MediaScanHelper(getApplicationContext(), new File(savedFilePath), null);
        }

        @Override
        public void onPreExecute() {
            FrameEditorActivity.getProgressDialog(FrameEditorActivity.this).show();
        }
    }

    /**
     * Draws the editor image. fitImage sets imageScale, imageLeft and imageTop, and from them
     * builds the activity's imageMatrix, baseMatrix and maskMatrix. Touches and gestures then
     * change imageMatrix directly, and drawContent reads all three matrices.
     */
    public class EditCanvasView extends View {

        public class GestureListener extends GestureDetector.SimpleOnGestureListener {
            public GestureListener() {
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The detector reports the old position minus the new one, so the distances are
                // negated to follow the finger.
                FrameEditorActivity.this.imageMatrix.postTranslate(-distanceX, -distanceY);
                EditCanvasView.this.updateBounds();
                EditCanvasView.this.invalidate();
                return true;
            }
        }

        public float lastTouchX;
        public float lastTouchY;
        public float availableHeight;
        public float imageScale;
        public float currentScale;
        public float minScale;
        public RectF imageBounds = new RectF();
        public RectF displayRect = new RectF();
        public RectF clipRect = new RectF();
        public float[] mappedPoint = new float[2];
        public RectF clipRect2 = new RectF();
        public boolean isEnabled = true;
        public Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public float[] imageCenterPoints = new float[2];
        public PointF centerPoint = new PointF();
        public Path brushPathOnScreen = new Path();
        public Path borderPath = new Path();
        public boolean showGuides = false;
        public RectF drawRect = new RectF();
        public float lastGestureAngle = 0.0f;
        /**
         * snapTolerance is used only as the rotation snap tolerance, in degrees: the gesture snaps when
         * it comes within 4 degrees of 0, ±90 or ±180.
         */
        public float snapTolerance = 4.0f;
        // Rotates the image and marks when it is close to a multiple of 90 degrees
        public RotationGesture.RotationListener rotationListener = new RotationGesture.RotationListener() {
            @Override
            public void onRotate(RotationGesture gesture) {
                float angleRotated = gesture.getAngle();
                // rotation is the matrix's current angle in whole degrees, from getRotationAngle.
                float rotation = EditCanvasView.this.getRotationAngle(FrameEditorActivity.this.imageMatrix);
                // When the matrix already sits exactly on a right angle, small gestures return
                // before postRotate, so the image holds still. lastGestureAngle is not updated then, so
                // the held angle builds up. Example: at 90°, with lastGestureAngle 0, a gesture angle of
                // 3 does nothing; at 5 the whole -5° delta is applied at once.
                if (rotation == 0.0f || rotation == 90.0f || rotation == 180.0f || rotation == -180.0f || rotation == -90.0f) {
                    float diff = Math.abs(EditCanvasView.this.lastGestureAngle - angleRotated);
                    if (diff < EditCanvasView.this.snapTolerance) {
                        EditCanvasView.this.showGuides = true;
                        return;
                    }
                }
                // This first check tests whether the new angle is within four degrees of 0.
                float diff = Math.abs(rotation - EditCanvasView.this.lastGestureAngle + angleRotated);
                EditCanvasView.this.showGuides = false;
                if (diff < EditCanvasView.this.snapTolerance) {
                    EditCanvasView.this.showGuides = true;
                }
                // Each check tests the angle the image would have after this step, rotation -
                // lastGestureAngle + angleRotated, against one target. Example: rotation 88, lastGestureAngle
                // 10 and angle 12 give 90, so the diff is 0.
                diff = Math.abs(90.0f - ((rotation - EditCanvasView.this.lastGestureAngle) + angleRotated));
                if (diff < EditCanvasView.this.snapTolerance) {
                    EditCanvasView.this.showGuides = true;
                }
                diff = Math.abs(180.0f - ((rotation - EditCanvasView.this.lastGestureAngle) + angleRotated));
                if (diff < EditCanvasView.this.snapTolerance) {
                    EditCanvasView.this.showGuides = true;
                }
                diff = Math.abs(-180.0f - ((rotation - EditCanvasView.this.lastGestureAngle) + angleRotated));
                if (diff < EditCanvasView.this.snapTolerance) {
                    EditCanvasView.this.showGuides = true;
                }
                diff = Math.abs(-90.0f - (rotation - EditCanvasView.this.lastGestureAngle + angleRotated));
                if (diff < EditCanvasView.this.snapTolerance) {
                    EditCanvasView.this.showGuides = true;
                }
                PointF center = EditCanvasView.this.getCenterOfImage();
                // Rotation is applied as a delta from the previous gesture angle, not as an
                // absolute angle. lastGestureAngle then takes the new angle so the next event's delta
                // starts from here.
                FrameEditorActivity.this.imageMatrix.postRotate(EditCanvasView.this.lastGestureAngle - angleRotated, center.x, center.y);
                EditCanvasView.this.lastGestureAngle = angleRotated;
                EditCanvasView.this.invalidate();
            }
        };
        public Paint gridPaint = new Paint();
        public int bitmapMode = 0;
        public int brushSize = 0;
        public float offsetX = 0.0f;
        public float offsetY = 0.0f;
        public Matrix savedMatrix = new Matrix();
        public Path brushPath = new Path();
        public Path borderPathUnused = new Path();
        public ScaleGestureDetector scaleDetector;
        public GestureDetector gestureDetector;
        public float imageWidth;
        public float imageHeight;
        public RotationGesture rotationGesture;

        public EditCanvasView(Context context) {
            super(context);
            // SRC_IN on bitmapPaint keeps the photo only where the mask already has pixels.
            this.bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            updateViewSize();
            fitImage();
            saveMatrix();
            this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            this.gestureDetector = new GestureDetector(context, new GestureListener());

            // photoBitmap must be non-null before this view is constructed.
            this.imageWidth = (float) photoBitmap.getWidth();
            this.imageHeight = (float) photoBitmap.getHeight();
            this.rotationGesture = new RotationGesture(this.rotationListener);
            this.drawRect.set(0.0f, 0.0f, this.imageWidth, this.imageHeight);

            // The dash length is a fortieth of the screen width. A 1080 px screen gives 27 px
            // dashes and gaps and a 4.5 px stroke, and a zero width falls back to 5 px.
            float radius = screenWidth / 40.0f;
            if (radius <= 0.0f) {
                radius = 5.0f;
            }
            float strokeWidth = 5.0f;
            float stroke = radius / 6.0f;
            if (!(stroke <= 0.0f)) {
                strokeWidth = stroke;
            }
            this.gridPaint.setStrokeWidth(strokeWidth);
            this.gridPaint.setPathEffect(new DashPathEffect(new float[]{radius, radius}, 0.0f));
            this.gridPaint.setStyle(Paint.Style.STROKE);
            updateGuidePaths();
            // The touch handler is given toggleToolbar as its callback.
            this.touchHandler = new TouchHandler(context, (x, y) -> toggleToolbar());
        }

        public final void updateBounds() {
            // imageBounds becomes the photo's rectangle on screen, while displayRect stays in
            // bitmap pixels.
            this.imageBounds.set(0.0f, 0.0f, (float) photoBitmap.getWidth(), (float) photoBitmap.getHeight());
            FrameEditorActivity.this.imageMatrix.mapRect(this.imageBounds);
            this.displayRect.set(0.0f, 0.0f, (float) photoBitmap.getWidth(), (float) photoBitmap.getHeight());
            // Sticker matrices follow the new image transform.
            FrameEditorActivity.this.applyMatrixToStickers(FrameEditorActivity.this.getTransformMatrix());
        }
        public float mLastTouchX;
        public int maxBitmapSize = 1280;
        public RectF rect = new RectF();
        public Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public Path clipPath = new Path();
        public RectF imageRect = new RectF();
        public float brushOpacity = 0.0F;
        public float availableWidth;
        public ScaleGestureDetector mScaleDetector;
        public GestureDetector mGestureDetector;
        public BlurTool blurTool;

        // In frame mode the photo is clipped by the mask inside a layer, then the frame overlay is drawn on top
        public final void drawContent(Canvas canvas) {
            if (FrameEditorActivity.this.framePosition != -1) {
                // The layer covers the whole screen, so its bounds never clip the masked photo.
                drawRect.set(0.0F, 0.0F, FrameEditorActivity.this.screenWidth, FrameEditorActivity.this.screenHeight);
                if (FrameEditorActivity.this.drawBitmap != null && !FrameEditorActivity.this.drawBitmap.isRecycled()) {
                    // Mask and photo go into one layer, which restoreToCount composites onto the
                    // canvas before the overlay is drawn.
                    int save = canvas.saveLayer(drawRect, null, Canvas.ALL_SAVE_FLAG);
                    // The mask is drawn first with backgroundPaint, so the background bar fades
                    // it.
                    canvas.drawBitmap(FrameEditorActivity.this.drawBitmap, maskMatrix, backgroundPaint);
                    if (FrameEditorActivity.this.photoBitmap != null
                            && !FrameEditorActivity.this.photoBitmap.isRecycled()) {
                        Bitmap bitmap;
                        Matrix matrix;
                        // filteredPhoto is drawn only when it is live and imageMode is 0 or 2;
                        // otherwise photoBitmap is drawn.
                        if (FrameEditorActivity.this.filteredPhoto == null
                                || FrameEditorActivity.this.filteredPhoto.isRecycled()) {
                            bitmap = FrameEditorActivity.this.photoBitmap;
                            matrix = FrameEditorActivity.this.imageMatrix;
                        } else if (imageMode == 0 || imageMode == 2) {
                            bitmap = FrameEditorActivity.this.filteredPhoto;
                            matrix = FrameEditorActivity.this.imageMatrix;
                        } else {
                            bitmap = FrameEditorActivity.this.photoBitmap;
                            matrix = FrameEditorActivity.this.imageMatrix;
                        }
                        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
                    }
                    canvas.restoreToCount(save);

                }
                // The frame overlay is drawn on top with baseMatrix and foregroundPaint, so in
                // frame mode the foreground bar fades the frame.
                if (FrameEditorActivity.this.overlayBitmap != null
                        && !FrameEditorActivity.this.overlayBitmap.isRecycled()) {
                    canvas.drawBitmap(FrameEditorActivity.this.overlayBitmap, FrameEditorActivity.this.baseMatrix,
                            foregroundPaint);

                }
            } else if (FrameEditorActivity.this.photoBitmap != null
                    && !FrameEditorActivity.this.photoBitmap.isRecycled()) {
                Bitmap bitmap;
                Matrix matrix;

                if (FrameEditorActivity.this.filteredPhoto == null
                        || FrameEditorActivity.this.filteredPhoto.isRecycled()) {
                    bitmap = FrameEditorActivity.this.photoBitmap;
                    matrix = FrameEditorActivity.this.imageMatrix;
                } else if (imageMode == 0 || imageMode == 2) {
                    bitmap = FrameEditorActivity.this.filteredPhoto;
                    matrix = FrameEditorActivity.this.imageMatrix;
                } else {
                    bitmap = FrameEditorActivity.this.photoBitmap;
                    matrix = FrameEditorActivity.this.imageMatrix;
                }
                // Without a frame, the photo itself uses foregroundPaint.
                canvas.drawBitmap(bitmap, matrix, foregroundPaint);
            }
            if (showGuides) {
                // The guide paths are kept in bitmap coordinates and mapped through imageMatrix on
                // each draw.
                brushPath.transform(FrameEditorActivity.this.imageMatrix, brushPathOnScreen);
                borderPath.transform(FrameEditorActivity.this.imageMatrix, clipPath);
                canvas.drawPath(brushPathOnScreen, gridPaint);
                canvas.drawPath(clipPath, gridPaint);

            }
        }

        public PointF getCenterOfImage() {
            if (this.centerPoint == null) {
                this.centerPoint = new PointF();
            }
            if (this.imageCenterPoints == null) {
                this.imageCenterPoints = new float[2];
            }
            // The bitmap centre is mapped to the screen. The same point and array are reused on
            // every gesture event.
            this.imageCenterPoints[0] = this.imageWidth / 2.0f;
            this.imageCenterPoints[1] = this.imageHeight / 2.0f;
            FrameEditorActivity.this.imageMatrix.mapPoints(this.imageCenterPoints);
            this.centerPoint.set(this.imageCenterPoints[0], this.imageCenterPoints[1]);
            return this.centerPoint;
        }

        public float[] getCenterOfMask() {
            // Needs drawBitmap and maskMatrix, which exist only while a frame is set.
            this.mappedPoint[0] = ((float) FrameEditorActivity.this.drawBitmap.getWidth()) / 2.0f;
            this.mappedPoint[1] = ((float) FrameEditorActivity.this.drawBitmap.getHeight()) / 2.0f;
            FrameEditorActivity.this.maskMatrix.mapPoints(this.mappedPoint);
            return this.mappedPoint;
        }

        public float getOffsetX() {
            return this.imageLeft;
        }

        public float getOffsetY() {
            return this.imageTop;
        }

        public float getRotationAngle(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            // atan2 of skew over scale gives the angle in radians, which 180/π converts to degrees
            // before rounding. An unrotated matrix gives exactly 0, so the right-angle comparisons
            // can match.
            return Math.round(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * 57.29577951308232d);
        }

        public boolean isFitWidth(Bitmap bitmap) {
            // True when scaling to the available width still fits the height. For example,
            // availableWidth 1080, availableHeight 1400 and a 1000 x 1000 bitmap give a height of
            // 1080, which fits in 1400.
            return this.availableHeight >= ((float) bitmap.getHeight()) * (this.availableWidth / ((float) bitmap.getWidth()));
        }

        public void resetMatrix() {
            // savedMatrix holds the matrix from construction or from the last saveMatrix.
            FrameEditorActivity.this.imageMatrix.set(this.savedMatrix);
            updateBounds();
            invalidate();
        }

        public void applyMatrixToBitmap(Matrix orientationMatrix) {
            // Builds a filtered, rotated or flipped bitmap of the whole photo and puts it on the
            // canvas.
            Bitmap transformed = Bitmap.createBitmap(
                    FrameEditorActivity.this.photoBitmap,
                    0,
                    0,
                    FrameEditorActivity.this.photoBitmap.getWidth(),
                    FrameEditorActivity.this.photoBitmap
                            .getHeight(), orientationMatrix, true);
            FrameEditorActivity.applyBitmap(FrameEditorActivity.this, transformed);
        }

        public final String saveEditedImage() {
            // maxSize is the longest side of the output.
            int maxSize = AppUtils.getTargetSize(FrameEditorActivity.this.activity, this.maxBitmapSize);
            float baseTranslateX;
            float baseTranslateY;
            float outputScale;
            Bitmap createBitmap;
            Canvas canvas;
            Matrix matrix;
            if (FrameEditorActivity.this.framePosition == -1) {
                float w = (float) FrameEditorActivity.this.photoBitmap.getWidth();
                float h = (float) FrameEditorActivity.this.photoBitmap.getHeight();
                float scale;
                // Without a frame, the on-screen photo rectangle is worked out as fitImage does.
                // For example, a 2000 x 1000 photo with availableWidth 1080 fits the width at
                // scale 0.54, giving 1080 x 540.
                if (isFitWidth(FrameEditorActivity.this.photoBitmap)) {
                    scale = this.availableWidth / ((float) FrameEditorActivity.this.photoBitmap.getWidth());
                    baseTranslateX = (int) ((FrameEditorActivity.this.screenWidth - this.viewWidth) / 2.0f);
                } else {
                    scale = this.availableHeight / ((float) FrameEditorActivity.this.photoBitmap.getHeight());
                    baseTranslateX = (FrameEditorActivity.this.screenWidth / 2.0f) - (((float) FrameEditorActivity.this.photoBitmap.getWidth()) * scale / 2.0f);
                }
                baseTranslateY = (FrameEditorActivity.this.screenHeight + FrameEditorActivity.getFooterHeight(FrameEditorActivity.this)) / 2.0f
                        - (((float) FrameEditorActivity.this.photoBitmap.getHeight()) * scale / 2.0f);
                int fittedWidth = (int) (w * scale);
                int fittedHeight = (int) (h * scale);
                // outputScale stretches the longest fitted side to maxSize. With maxSize 1280, the
                // 1080 x 540 example becomes 1280 x 640 at a scale of about 1.185.
                outputScale = ((float) maxSize) / ((float) Math.max(fittedHeight, fittedWidth));
                int outputWidth = (int) (fittedWidth * outputScale);
                int outputHeight = (int) (fittedHeight * outputScale);
                // If scaling rounds a side down to 0, the fitted size is used instead.
                createBitmap = Bitmap.createBitmap(outputWidth > 0 ? outputWidth : fittedWidth, outputHeight > 0 ? outputHeight : fittedHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(createBitmap);
                matrix = new Matrix();
            } else {
                // With a frame, the output covers the overlay, starting at the overlay's on-screen
                // corner.
                baseTranslateX = this.imageLeft;
                baseTranslateY = this.imageTop;
                float w = (float) FrameEditorActivity.this.overlayBitmap.getWidth();
                float h = (float) FrameEditorActivity.this.overlayBitmap.getHeight();
                float scale;
                if (isFitWidth(FrameEditorActivity.this.overlayBitmap)) {
                    // The smaller ratio keeps the overlay within both viewWidth across and viewHeight
                    // down.
                    scale = Math.min(this.viewWidth / w, this.viewHeight / h);
                } else {
                    scale = this.imageScale;
                }
                int fittedWidth = (int) (w * scale);
                int fittedHeight = (int) (h * scale);
                outputScale = ((float) maxSize) / ((float) Math.max(fittedHeight, fittedWidth));
                int outputWidth = (int) (fittedWidth * outputScale);
                int outputHeight = (int) (fittedHeight * outputScale);
                createBitmap = Bitmap.createBitmap(outputWidth > 0 ? outputWidth : fittedWidth, outputHeight > 0 ? outputHeight : fittedHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(createBitmap);
                matrix = new Matrix();
            }
            matrix.reset();
            // Screen coordinates map to the output by moving the image corner to 0,0 and then
            // scaling. drawContent then draws exactly as it does on screen.
            matrix.postTranslate(-baseTranslateX, -baseTranslateY);
            matrix.postScale(outputScale, outputScale);
            canvas.setMatrix(matrix);
            drawContent(canvas);
            // The save keeps the output matrix, so the watermark drawn after restore uses it.
            canvas.save();
            Matrix childMatrix;
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                childMatrix = new Matrix();
                View child = stickerContainer.getChildAt(i);
                StickerView stickerView;
                StickerData stickerData;
                TextStickerModel textStickerModel;
                if (child instanceof StickerView) {
                    stickerView = (StickerView) child;
                    stickerData = stickerView.getStickerData();
                    childMatrix.set(stickerData.getMatrix());
                    // Each sticker's screen matrix is shifted and scaled the same way.
                    childMatrix.postTranslate(-baseTranslateX, -baseTranslateY);
                    childMatrix.postScale(outputScale, outputScale);
                    canvas.setMatrix(childMatrix);
                    Bitmap stickerBitmap = stickerView.getSavedStickerBitmap();
                    if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                        canvas.drawBitmap(stickerBitmap, stickerData.left, stickerData.top, stickerView.stickerPaint);
                    }
                } else if (child instanceof TextStickerView) {
                    TextStickerView textView = (TextStickerView) child;

                    textStickerModel = textView.getTextData();
                    // Text with a transform keeps the identity matrix before the shift; otherwise
                    // its stored matrix is used.
                    if (!textStickerModel.hasTransform()) {
                        childMatrix.set(textStickerModel.getMatrix());

                    }
                    childMatrix.postTranslate(-baseTranslateX, -baseTranslateY);
                    childMatrix.postScale(outputScale, outputScale);
                    canvas.setMatrix(childMatrix);
                    TextStickerRenderer.draw(canvas, textStickerModel, FrameEditorActivity.this.screenWidth);
                }
            }
            canvas.restore();
            // Watermark text is drawn at its on-screen position through the output matrix.
            if (getWaterMarkView(FrameEditorActivity.this) != null && !getWaterMarkView(FrameEditorActivity.this).isHidden()) {
                canvas.drawText(getWaterMarkView(FrameEditorActivity.this).getWaterMarkText(),
                        getWaterMarkView(FrameEditorActivity.this).getWaterMarkPositionX(),
                        getWaterMarkView(FrameEditorActivity.this).getWaterMarkPositionY(),
                        getWaterMarkView(FrameEditorActivity.this).getWaterMarkTextPaint());

            }
            // Transparent paints need PNG to keep the alpha channel
            boolean includeExtensions = false;
            if (FrameEditorActivity.this.blurView.foregroundPaint.getAlpha() < 255) {
                includeExtensions = true;
            }
            if (FrameEditorActivity.this.blurView.backgroundPaint.getAlpha() < 255) {
                includeExtensions = true;
            }
            // The file name joins the storage root, the directory string and the current time in
            // milliseconds.
            String picPath = Environment.getExternalStorageDirectory().toString()
                    + FrameEditorActivity.this.getString(beautyroom.easy.blur.photo.auto.background.R.string.directory)
                    + String.valueOf(System.currentTimeMillis()) + (includeExtensions ? ".png" : ".jpg");
            File file = new File(picPath);
            file.getParentFile().mkdirs();
            // A write error gives a null path; the bitmap is recycled either way.
            try {
                OutputStream fOut = new FileOutputStream(file);
                if (includeExtensions) {
                    createBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                } else {
                    createBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                }
                fOut.flush();
                fOut.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                picPath = null;
            } catch (IOException e) {
                e.printStackTrace();
                picPath = null;
            }
            createBitmap.recycle();
            return picPath;
        }

        public Bitmap renderBitmap() {
            // Uses the same geometry as saveEditedImage, but draws only StickerView children, with
            // no text or watermark. It returns the bitmap instead of writing it.
            int maxSize = AppUtils.getTargetSize(FrameEditorActivity.this.activity, this.maxBitmapSize);
            float baseTranslateX;
            float baseTranslateY;
            float scaleFactor;
            Bitmap createBitmap;
            Canvas canvas;
            Matrix matrix;
            if (FrameEditorActivity.this.framePosition == -1) {
                float photoWidth = (float) FrameEditorActivity.this.photoBitmap.getWidth();
                float photoHeight = (float) FrameEditorActivity.this.photoBitmap.getHeight();
                float fitScale;
                if (isFitWidth(FrameEditorActivity.this.photoBitmap)) {
                    fitScale = this.availableWidth / ((float) FrameEditorActivity.this.photoBitmap.getWidth());
                    baseTranslateX = (int) ((FrameEditorActivity.this.screenWidth - this.viewWidth) / 2.0f);
                } else {
                    fitScale = this.availableHeight / ((float) FrameEditorActivity.this.photoBitmap.getHeight());
                    baseTranslateX = FrameEditorActivity.this.screenWidth / 2.0f
                            - (((float) FrameEditorActivity.this.photoBitmap.getWidth()) * fitScale) / 2.0f;
                }
                baseTranslateY = (FrameEditorActivity.this.screenHeight + FrameEditorActivity.getFooterHeight(FrameEditorActivity.this)) / 2.0f
                        - (((float) FrameEditorActivity.this.photoBitmap.getHeight()) * fitScale) / 2.0f;
                int fittedWidth = (int) (photoWidth * fitScale);
                int fittedHeight = (int) (photoHeight * fitScale);
                scaleFactor = ((float) maxSize) / ((float) Math.max(fittedHeight, fittedWidth));
                int outWidth = (int) (fittedWidth * scaleFactor);
                int outHeight = (int) (fittedHeight * scaleFactor);
                createBitmap = Bitmap.createBitmap(outWidth > 0 ? outWidth : fittedWidth, outHeight > 0 ? outHeight : fittedHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(createBitmap);
                matrix = new Matrix();
            } else {
                baseTranslateX = this.imageLeft;
                baseTranslateY = this.imageTop;
                float bitmapWidth = (float) FrameEditorActivity.this.overlayBitmap.getWidth();
                float bitmapHeight = (float) FrameEditorActivity.this.overlayBitmap.getHeight();
                float fitScale;
                if (isFitWidth(FrameEditorActivity.this.overlayBitmap)) {
                    fitScale = Math.min(this.viewWidth / bitmapWidth, this.viewHeight / bitmapHeight);
                } else {
                    fitScale = imageScale;
                }
                int targetWidth = (int) (bitmapWidth * fitScale);
                int targetHeight = (int) (bitmapHeight * fitScale);
                scaleFactor = ((float) maxSize) / ((float) Math.max(targetHeight, targetWidth));
                int outWidth = (int) (targetWidth * scaleFactor);
                int outHeight = (int) (targetHeight * scaleFactor);
                createBitmap = Bitmap.createBitmap(outWidth > 0 ? outWidth : targetWidth, outHeight > 0 ? outHeight : targetHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(createBitmap);
                matrix = new Matrix();
            }
            matrix.reset();
            matrix.postTranslate(-baseTranslateX, -baseTranslateY);
            matrix.postScale(scaleFactor, scaleFactor);
            canvas.setMatrix(matrix);
            drawContent(canvas);
            canvas.save();

            for (int i = 0; i < FrameEditorActivity.this.stickerContainer.getChildCount(); i++) {
                Matrix childMatrix = new Matrix();
                View child = FrameEditorActivity.this.stickerContainer.getChildAt(i);
                if (child instanceof StickerView) {
                    StickerView stickerView = (StickerView) child;
                    StickerData stickerData = stickerView.getStickerData();
                    childMatrix.set(stickerData.getMatrix());
                    childMatrix.postTranslate(-baseTranslateX, -baseTranslateY);
                    childMatrix.postScale(scaleFactor, scaleFactor);
                    canvas.setMatrix(childMatrix);
                    Bitmap stickerBitmap = stickerView.getSavedStickerBitmap();
                    if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                        canvas.drawBitmap(stickerBitmap, stickerData.left, stickerData.top, stickerView.stickerPaint);
                    }
                }
            }
            canvas.restore();
            return createBitmap;
        }

        public void cropImage(int left, int top, int right, int bottom) {
            Bitmap previousBitmap = FrameEditorActivity.this.photoBitmap;
            // Right and bottom are clamped to the image; left and top are not. A 1000 x 800 photo
            // cropped to 100, 50, 1200, 900 becomes 900 x 750.
            if (right > imageWidth) {
                right = (int) imageWidth;
            }
            if (bottom > imageHeight) {
                bottom = (int) imageHeight;
            }
            int dispWidth = right - left;
            if (dispWidth > 0) {
                int dispHeight = bottom - top;
                if (dispHeight > 0) {
                    FrameEditorActivity.this.photoBitmap = Bitmap.createBitmap(previousBitmap, left, top, dispWidth,
                            dispHeight);
                    // The crop becomes both the photo and the filtered photo, so any earlier
                    // effect is dropped.
                    FrameEditorActivity.this.filteredPhoto = FrameEditorActivity.this.photoBitmap;
                    FrameEditorActivity.getCutHelper(FrameEditorActivity.this).setBitmap(FrameEditorActivity.this.photoBitmap);
                    // The cut helper re-applies a stored offset only when one exists.
                    if (FrameEditorActivity.getTransformState(FrameEditorActivity.this).translateY != 0
                            || FrameEditorActivity.getTransformState(FrameEditorActivity.this).translateX != 0) {
                        FrameEditorActivity.getCutHelper(FrameEditorActivity.this)
                                .applyStickerTransform(FrameEditorActivity.getTransformState(FrameEditorActivity.this));
                    }
                    FrameEditorActivity.getCutHelper(FrameEditorActivity.this)
                            .refreshEditMode(FrameEditorActivity.getSelectedIndex(FrameEditorActivity.this),
                                    FrameEditorActivity.getTransformState(FrameEditorActivity.this));
                    // The foreground alpha stored in overlayAlpha is put back on the paint.
                    FrameEditorActivity.this.blurView.foregroundPaint.setAlpha(FrameEditorActivity.getAlpha(FrameEditorActivity.this));
                    // The old photo is recycled only when the crop produced a new bitmap.
                    if (previousBitmap != FrameEditorActivity.this.photoBitmap) {
                        previousBitmap.recycle();
                    }
                    this.imageHeight = (float) FrameEditorActivity.this.photoBitmap.getHeight();
                    this.imageWidth = (float) FrameEditorActivity.this.photoBitmap.getWidth();
                    this.imageRect.set(0.0f, 0.0f, this.imageWidth, this.imageHeight);
                    updateViewSize();
                    updateGuidePaths();
                    // transformImage(0) refits the canvas to the new size.
                    transformImage(0);
                }
            }
        }
        public float fitScale;
        public float fitOffsetY;
        public float fitOffsetX;
        public float imageLeft;
        public float imageTop;
        public float viewHeight;
        public float viewWidth;
        public RectF tempRect = new RectF();
        public RectF boundsRect = new RectF();
        public int activePointerId = -1;
        public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public boolean touchOutside = true;
        public Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public PointF midPoint = new PointF();
        public Path path = new Path();
        public boolean isPinching = false;
        public float startDistance = 0.0f;
        public float touchTolerance = 4.0f;
        public Paint linePaint = new Paint();
        public int blurRadius = 0;
        public int rotationDegrees = 0;
        public float focusX = 0.0f;
        public float focusY = 0.0f;
        public Path verticalGuide = new Path();
        public Path horizontalGuide = new Path();
        public TouchHandler touchHandler;

        public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public ScaleListener() {
            }

            @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                float scaleFactor = scaleGestureDetector.getScaleFactor();
                // In the sticker state the photo scales around the pinch focus recorded by
                // onTouchEvent, with no clamp.
                if (FrameEditorActivity.isShowingSticker(FrameEditorActivity.this) && FrameEditorActivity.isEditable(FrameEditorActivity.this)) {
                    FrameEditorActivity.this.imageMatrix.postScale(scaleFactor, scaleFactor, getFocusX(EditCanvasView.this), getFocusY(EditCanvasView.this));
                } else if (scaleGestureDetector.isInProgress()) {
                    // Otherwise each event's factor is clamped to 0.1 to 5 and the pivot is the
                    // mask centre, which needs a frame.
                    float[] centerOfMask = getCenterOfMask();
                    FrameEditorActivity.this.imageMatrix.postScale(Math.max(0.1f, Math.min(scaleFactor, 5.0f)), Math.max(0.1f, Math.min(scaleFactor, 5.0f)), centerOfMask[0], centerOfMask[1]);
                } else {
                    float[] centerOfMask = getCenterOfMask();
                    FrameEditorActivity.this.imageMatrix.postScale(Math.max(0.1f, Math.min(scaleFactor, 5.0f)), Math.max(0.1f, Math.min(scaleFactor, 5.0f)), centerOfMask[0], centerOfMask[1]);
                }
                // Bounds and sticker matrices follow the new scale.
                callUpdateBounds(EditCanvasView.this);
                invalidate();
                return true;
            }
        }

        // Fits the bitmap into the view and rebuilds the image, base and mask matrices.
        public void fitImage() {
            if (FrameEditorActivity.this.photoBitmap != null) {
                // updateViewSize first sets viewWidth to the screen width, which makes imageLeft 0
                // on the fit-width path.
                updateViewSize();
                this.rotationDegrees = 0;
                FrameEditorActivity frameEditorActivity = FrameEditorActivity.this;
                this.availableWidth = frameEditorActivity.screenWidth;
                float sourceWidth;
                Bitmap sourceBitmap;
                // With a frame, the mask's size is the area the photo must cover.
                if (frameEditorActivity.drawBitmap == null) {
                    sourceWidth = frameEditorActivity.photoBitmap.getWidth();
                    sourceBitmap = frameEditorActivity.photoBitmap;
                } else {
                    sourceWidth = frameEditorActivity.drawBitmap.getWidth();
                    sourceBitmap = frameEditorActivity.drawBitmap;
                }
                float sourceHeight = sourceBitmap.getHeight();
                float bitmapWidth = frameEditorActivity.photoBitmap.getWidth();
                float bitmapHeight = frameEditorActivity.photoBitmap.getHeight();
                // This is a cover scale from photoBitmap to the source bitmap. For example, a
                // 1000x800 bitmap and a 500x500 source give max(0.5, 0.625) = 0.625.
                float max = Math.max(sourceWidth / bitmapWidth, sourceHeight / bitmapHeight);
                // When getAdHeight returns 0, header_height is subtracted a second time in its place.
                float dimension = FrameEditorActivity.getAdHeight(frameEditorActivity) == 0 ? getResources().getDimension(R.dimen.header_height) : FrameEditorActivity.getAdHeight(frameEditorActivity);
                // This is the room left for the photo. For example, screen 1920, padding 40,
                // footer 420, header 150 and no ad give 1920 - 40 - 420 - 150 - 150 = 1160.
                this.availableHeight = frameEditorActivity.screenHeight - getResources().getDimension(R.dimen.frame_editor_padding_bitmap) - FrameEditorActivity.getFooterHeight(frameEditorActivity) - getResources().getDimension(R.dimen.header_height) - dimension;
                boolean fitWidth;
                int width;
                Bitmap bitmap;
                // Scale and position follow the frame overlay when one exists, otherwise the
                // photo.
                if (frameEditorActivity.overlayBitmap == null) {
                    fitWidth = isFitWidth(frameEditorActivity.photoBitmap);
                    width = frameEditorActivity.photoBitmap.getWidth();
                    bitmap = frameEditorActivity.photoBitmap;
                } else {
                    fitWidth = isFitWidth(frameEditorActivity.overlayBitmap);
                    width = frameEditorActivity.overlayBitmap.getWidth();
                    bitmap = frameEditorActivity.overlayBitmap;
                }
                int height = bitmap.getHeight();
                if (fitWidth) {
                    this.imageScale = this.availableWidth / width;
                    this.imageLeft = (int) ((frameEditorActivity.screenWidth - this.viewWidth) / 2.0f);
                } else {
                    this.imageScale = this.availableHeight / height;
                    this.imageLeft = frameEditorActivity.screenWidth / 2.0f - width * this.imageScale / 2.0f;
                }
                // This centres the image vertically, shifted by half the footer height. For
                // example, with screenHeight 1920, footer 0, height 1000 and scale 0.5, top = 960
                // - 250 = 710.
                this.imageTop = (frameEditorActivity.screenHeight + FrameEditorActivity.getFooterHeight(frameEditorActivity)) / 2.0f - height * this.imageScale / 2.0f;
                // With framePosition -1 the image matrix is built from photoBitmap alone. Otherwise
                // it is composed from max, imageScale and the centring offsets below.
                if (frameEditorActivity.framePosition == -1) {
                    if (frameEditorActivity.imageMatrix == null) {
                        frameEditorActivity.imageMatrix = new Matrix();
                    }
                    frameEditorActivity.imageMatrix.reset();
                    if (isFitWidth(frameEditorActivity.photoBitmap)) {
                        this.fitScale = this.availableWidth / frameEditorActivity.photoBitmap.getWidth();
                        this.fitOffsetX = (int) ((frameEditorActivity.screenWidth - this.viewWidth) / 2.0f);
                    } else {
                        this.fitScale = this.availableHeight / frameEditorActivity.photoBitmap.getHeight();
                        this.fitOffsetX = frameEditorActivity.screenWidth / 2.0f - frameEditorActivity.photoBitmap.getWidth() * this.fitScale / 2.0f;
                    }
                    this.fitOffsetY = (frameEditorActivity.screenHeight + FrameEditorActivity.getFooterHeight(frameEditorActivity)) / 2.0f - frameEditorActivity.photoBitmap.getHeight() * this.fitScale / 2.0f;
                    frameEditorActivity.imageMatrix.postScale(this.fitScale, this.fitScale);
                    frameEditorActivity.imageMatrix.postTranslate(this.fitOffsetX, this.fitOffsetY);
                } else {
                    if (frameEditorActivity.imageMatrix == null) {
                        frameEditorActivity.imageMatrix = new Matrix();
                    }
                    this.fitScale = this.imageScale;
                    frameEditorActivity.imageMatrix.reset();
                    // In frame mode, imageMatrix applies the cover scale, then imageScale, then
                    // the frame corner plus the centring offsets.
                    frameEditorActivity.imageMatrix.postScale(max, max);
                }
                // These offsets centre the covering photo on the mask. A 1000 x 800 photo over a
                // 500 x 500 mask at 0.625 is 625 x 500, giving offsetX -62.5 and offsetY 0.
                float offsetX = -(bitmapWidth * max - sourceWidth) / 2.0f;
                float offsetY = -(max * bitmapHeight - sourceHeight) / 2.0f;
                frameEditorActivity.baseMatrix = new Matrix();
                frameEditorActivity.baseMatrix.reset();
                frameEditorActivity.baseMatrix.postScale(this.imageScale, this.imageScale);
                frameEditorActivity.baseMatrix.postTranslate(this.imageLeft, this.imageTop);
                frameEditorActivity.maskMatrix = new Matrix();
                frameEditorActivity.maskMatrix.reset();
                frameEditorActivity.maskMatrix.postScale(this.imageScale, this.imageScale);
                if (frameEditorActivity.framePosition != -1) {
                    frameEditorActivity.imageMatrix.postScale(this.imageScale, this.imageScale);
                }
                frameEditorActivity.maskMatrix.postTranslate(this.imageLeft, this.imageTop);
                if (frameEditorActivity.framePosition != -1) {
                    frameEditorActivity.imageMatrix.postTranslate(this.imageLeft + offsetX, this.imageTop + offsetY);
                    // imageRect becomes the mask's on-screen rectangle, which onTouchEvent uses as
                    // the drag hit area.
                    this.imageRect.set(0.0f, 0.0f, frameEditorActivity.drawBitmap.getWidth(), frameEditorActivity.drawBitmap.getHeight());
                    frameEditorActivity.maskMatrix.mapRect(this.imageRect);
                }
                frameEditorActivity.applyMatrixToStickers(frameEditorActivity.getTransformMatrix());
            }
        }

        @Override // android.view.View
        public void onDraw(Canvas canvas) {
            drawContent(canvas);
        }

        @Override // android.view.View
        public boolean onTouchEvent(MotionEvent event) {
            // Both detectors see every event before any early return.
            this.scaleDetector.onTouchEvent(event);
            this.gestureDetector.onTouchEvent(event);
            // While a sticker is being edited only the pinch focus is tracked.
            if (FrameEditorActivity.isShowingSticker(FrameEditorActivity.this) && FrameEditorActivity.isEditable(FrameEditorActivity.this)) {
                if (event.getPointerCount() == 2) {
                    // With two fingers down, their midpoint is kept as the scale focus.
                    this.focusX = (event.getX(0) + event.getX(1)) / 2.0f;
                    this.focusY = (event.getY(0) + event.getY(1)) / 2.0f;
                }
                return true;
            }
            // The touch handler receives the event even when framePosition is -1 and the method then
            // returns false.
            this.touchHandler.handleTouch(event);
            int action = event.getAction();
            // Without a frame there is no dragging here, and the photo moves only through the
            // gesture detectors.
            if (FrameEditorActivity.this.framePosition == -1) {
                return false;
            }
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    float x = event.getX();
                    float y = event.getY();
                    this.lastTouchX = x;
                    this.lastTouchY = y;
                    this.activePointerId = event.getPointerId(0);
                    RectF rect = this.imageRect;
                    // Dragging only starts when the touch lands on the image.
                    this.touchOutside = !(x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.activePointerId = -1;
                    this.isPinching = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    if (this.touchOutside) {
                        return false;
                    }
                    // The tracked pointer's index can change between events, so it is looked up by
                    // its id.
                    int pointerIndex = event.findPointerIndex(this.activePointerId);
                    float x = event.getX(pointerIndex);
                    float y = event.getY(pointerIndex);
                    FrameEditorActivity.this.imageMatrix.postTranslate(x - this.lastTouchX, y - this.lastTouchY);
                    updateBounds();
                    this.lastTouchX = x;
                    this.lastTouchY = y;
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    this.startDistance = 0.0f;
                    this.isPinching = false;
                    // The index of the pointer that went up, taken from the action bits.
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if (event.getPointerId(pointerIndex) == this.activePointerId) {
                        // The tracked pointer went up, continue with the other one.
                        int newIndex = pointerIndex == 0 ? 1 : 0;
                        this.lastTouchX = event.getX(newIndex);
                        this.lastTouchY = event.getY(newIndex);
                        this.activePointerId = event.getPointerId(newIndex);
                    }
                    break;
                }
                default:
                    break;
            }
            FrameEditorActivity frameEditorActivity = FrameEditorActivity.this;
            // Every handled event re-syncs the sticker matrices and redraws.
            frameEditorActivity.applyMatrixToStickers(frameEditorActivity.getTransformMatrix());
            postInvalidate();
            return true;
        }

        public void fitMatrix(Matrix matrix, float width, float height) {
            matrix.reset();
            // This is a cover fit: the larger ratio fills the view both ways and the excess is
            // split evenly. A 500 x 1000 mask in a 1080 x 1500 view scales by 2.16 to 1080 x 2160,
            // with top moved up by 330.
            float max = Math.max(this.viewWidth / width, this.viewHeight / height);
            float left = this.imageLeft + (this.viewWidth - width * max) / 2.0f;
            float top = this.imageTop + (this.viewHeight - height * max) / 2.0f;
            matrix.postScale(max, max);
            matrix.postTranslate(left, top);
        }

        public void updateViewSize() {
            FrameEditorActivity frameEditorActivity = FrameEditorActivity.this;
            this.viewWidth = frameEditorActivity.screenWidth;
            // The view height excludes the activity's footerHeight.
            this.viewHeight = frameEditorActivity.screenHeight - frameEditorActivity.footerHeight;
            updateGuidePaths();
        }

        public final void updateGuidePaths() {
            this.verticalGuide.reset();
            this.horizontalGuide.reset();
            // Each guide crosses the image centre and reaches a fifth past both edges. For a 1000
            // px wide image, the horizontal guide runs from -200 to 1200.
            this.verticalGuide.moveTo(this.imageWidth / 2.0f, (-this.imageHeight) / 5.0f);
            this.verticalGuide.lineTo(this.imageWidth / 2.0f, (this.imageHeight * 6.0f) / 5.0f);
            this.horizontalGuide.moveTo((-this.imageWidth) / 5.0f, this.imageHeight / 2.0f);
            this.horizontalGuide.lineTo((this.imageWidth * 6.0f) / 5.0f, this.imageHeight / 2.0f);
        }

        /**
         * Negative radii are treated as 0. Work is done only when the radius changes, so the first
         * call with 0 does nothing. photoBitmap is kept and the result goes to filteredPhoto.
         */
        public void setBlurBitmap(int radius) {
            if (radius < 0) {
                radius = 0;
            }
            if (this.blurRadius != radius) {
                FrameEditorActivity frameEditorActivity = FrameEditorActivity.this;
                frameEditorActivity.filteredPhoto = ImageEffects.blur(frameEditorActivity.photoBitmap, radius);
                this.blurRadius = radius;
                postInvalidate();
            }
        }

        public void transformImage(int type) {
            // Code 0 refits, 1 cover-fits to the mask, 2 and 3 rotate the photo by 90 degrees, and
            // 4 and 5 mirror it. Any other code only re-syncs the stickers.
            getCenterOfImage();
            Matrix matrix = new Matrix();
            if (type == 0) {
                // The accumulated rotation is undone on the shown sticker first, because fitImage
                // sets rotationDegrees back to 0.
                if (FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getStickerView(FrameEditorActivity.this).rotate((float) this.rotationDegrees);
                }
                fitImage();
                // The watermark view must exist here.
                FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).refresh();
            } else if (type == 1) {
                FrameEditorActivity frameEditorActivity = FrameEditorActivity.this;
                // Type 1 needs drawBitmap, so it applies only while a frame is set.
                fitMatrix(frameEditorActivity.imageMatrix, (float) frameEditorActivity.drawBitmap.getWidth(), FrameEditorActivity.this.drawBitmap.getHeight());
            } else if (type == 3) {
                this.rotationDegrees -= 90;
                // Rotation pivots on the bitmap centre. The shown sticker turns the opposite way to
                // the image.
                matrix.postRotate(-90.0f, ((float) FrameEditorActivity.this.photoBitmap.getWidth()) / 2.0f, ((float) FrameEditorActivity.this.photoBitmap.getHeight()) / 2.0f);
                applyMatrixToBitmap(matrix);
                if (FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getStickerView(FrameEditorActivity.this).rotate(90.0f);
                }
            } else if (type == 2) {
                this.rotationDegrees += 90;
                matrix.postRotate(90.0f, ((float) FrameEditorActivity.this.photoBitmap.getWidth()) / 2.0f, ((float) FrameEditorActivity.this.photoBitmap.getHeight()) / 2.0f);
                applyMatrixToBitmap(matrix);
                if (FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getStickerView(FrameEditorActivity.this).rotate(-90.0f);
                }
            } else if (type == 4) {
                matrix.postScale(-1.0f, 1.0f, ((float) FrameEditorActivity.this.photoBitmap.getWidth()) / 2.0f, ((float) FrameEditorActivity.this.photoBitmap.getHeight()) / 2.0f);
                applyMatrixToBitmap(matrix);
                if (FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getStickerView(FrameEditorActivity.this).flip();
                }
            } else if (type == 5) {
                matrix.postScale(1.0f, -1.0f, ((float) FrameEditorActivity.this.photoBitmap.getWidth()) / 2.0f, ((float) FrameEditorActivity.this.photoBitmap.getHeight()) / 2.0f);
                applyMatrixToBitmap(matrix);
                if (FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getStickerView(FrameEditorActivity.this).flip();
                }
            }
            FrameEditorActivity frameEditorActivity = FrameEditorActivity.this;
            frameEditorActivity.applyMatrixToStickers(frameEditorActivity.getTransformMatrix());
            postInvalidate();
        }

        /**
         * The image size must be stored before transformImage(0), because fitImage rebuilds the
         * guide paths from it.
         */
        public void setBrushesBitmap(Bitmap bitmap) {
            FrameEditorActivity.this.photoBitmap = bitmap;
            // Unlike setPhotoBitmap, this leaves filteredPhoto as it was and also resets the cut
            // helper.
            FrameEditorActivity.getCutHelper(FrameEditorActivity.this).setBitmap(FrameEditorActivity.this.photoBitmap);
            FrameEditorActivity.getCutHelper(FrameEditorActivity.this).reset();
            this.imageHeight = (float) FrameEditorActivity.this.photoBitmap.getHeight();
            this.imageWidth = (float) FrameEditorActivity.this.photoBitmap.getWidth();
            transformImage(0);
        }

        public void setDispersionBitmap(Bitmap bitmap) {
            FrameEditorActivity.this.photoBitmap = bitmap;
            FrameEditorActivity.getCutHelper(FrameEditorActivity.this).setBitmap(FrameEditorActivity.this.photoBitmap);
            FrameEditorActivity.getCutHelper(FrameEditorActivity.this).reset();
            this.imageHeight = (float) FrameEditorActivity.this.photoBitmap.getHeight();
            this.imageWidth = (float) FrameEditorActivity.this.photoBitmap.getWidth();
            transformImage(0);
        }

        public void setPhotoBitmap(Bitmap bitmap) {
            FrameEditorActivity frameEditorActivity = FrameEditorActivity.this;
            frameEditorActivity.photoBitmap = bitmap;
            // Clearing filteredPhoto makes the canvas and every panel fall back to the new photo.
            frameEditorActivity.filteredPhoto = null;
            FrameEditorActivity.getCutHelper(frameEditorActivity).setBitmap(FrameEditorActivity.this.photoBitmap);
            this.imageHeight = (float) FrameEditorActivity.this.photoBitmap.getHeight();
            this.imageWidth = (float) FrameEditorActivity.this.photoBitmap.getWidth();
            transformImage(0);
        }

        public void saveMatrix() {
            // resetMatrix returns to this snapshot, and myClickHandler takes it before saving or
            // cancelling.
            this.savedMatrix.set(FrameEditorActivity.this.imageMatrix);
        }

        public void recordStickerState(StickerLayer stickerLayer) {
            FrameEditorActivity.setStickerLayer(FrameEditorActivity.this, new StickerLayer(stickerLayer));
        }

        /**
         * Clears the pointer and gesture state so the next touch starts a fresh gesture.
         */
        public void resetTouchState() {
            this.activePointerId = -1;
            this.isPinching = false;
            this.showGuides = false;
        }
    }

    /**
     * These static helpers let nested listeners reach canvas members without a qualified this.
     */
    public static float getOffsetX(EditCanvasView view) {
        return view.getOffsetX();
    }

    public static float getOffsetY(EditCanvasView view) {
        return view.getOffsetY();
    }

    public static void callUpdateBounds(EditCanvasView view) {
        view.updateBounds();
    }

    public static String savedPathOf(EditCanvasView view) {
        return view.saveEditedImage();
    }

    public static float getLastTouchY(EditCanvasView view) {
        return view.lastTouchY;
    }

    public static float getImageScale(EditCanvasView view) {
        return view.imageScale;
    }

    /**
     * The pinch midpoint the canvas records while a sticker is edited.
     */
    public static float getFocusX(EditCanvasView view) {
        return view.focusX;
    }

    public static float getFocusY(EditCanvasView view) {
        return view.focusY;
    }

    public FramePanel framePanel;
    public int lastPosition = -1;

    public EditorConfig editorConfig;

    public ItemListAdapter itemAdapter;
    public LinearLayout toolsLayout;
    public Button[] buttons;
    public CutHelper cutHelper;
    public boolean isProcessing;
    /**
     * The filter index last saved by the adjustment fragment.
     */
    public int selectedIndex;
    /**
     * Photo offset inside the pattern; cropImage hands it back to the cut helper.
     */
    public TransformState transformState = new TransformState();
    public ImageButton optionButton;
    // Transform codes, matching the ones handled by EditCanvasView.transformImage.
    public int flipHorizontal = 4;
    public int flipVertical = 5;
    public int rotateLeft = 3;
    public int rotateRight = 2;
    public Matrix tempMatrix = new Matrix();

}
