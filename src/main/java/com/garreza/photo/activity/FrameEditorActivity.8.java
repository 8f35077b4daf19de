package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import beautyroom.easy.blur.photo.auto.background.R;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.textsticker.DecorateView;

import d.m.a.c_2;
import d.m.a.n_2;
import app.photo.core.adapter.ColorAdapter;
import app.photo.core.adapter.StickerAdapter;
import app.photo.core.fragment.BlurFragment;
import app.blur.effect.BlurEffectFragment;
import app.blur.effect.FilterFragment;
import app.blur.effect.CropFragment;
import app.photo.core.fragment.FrameImageFragment;
import app.blur.effect.GlitchFragment;
import app.blur.effect.MotionFragment;
import app.photo.core.fragment.ColorPickerFragment;
import app.photo.core.util.AppUtils;
import app.photo.core.view.pip.EditorCallback;
import app.photo.core.view.pip.MaterialItem;
import app.photo.core.view.pip.StickerView;
import app.photo.core.view.pip.FrameList;
import app.photo.core.view.pip.StickerCropView;
import app.photo.core.view.pip.PipEditorView;
import app.photo.core.view.gesture.RotationGesture;
import app.common.lib.ui.task.BackgroundTask;
import app.common.lib.ui.decorate.model.DecorateItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(13)
public class FrameEditorActivity extends c_2 implements EditorCallback {
    public LinearLayout mainMenuLayout;
    public Bitmap editedBitmap;
    public LinearLayout stickerEditLayout;
    public ImageButton redoButton;
    public RelativeLayout eraserToolbar;
    public LinearLayout opacityLayout;
    public RelativeLayout rootLayout;
    public Matrix imageMatrix;
    public Matrix startMatrix;
    public SeekBar opacitySeekBar;
    public Matrix lastMatrix;
    public PipEditorView pipEditorView;
    public StickerView currentSticker;
    public View coverView;
    public boolean processing;
    public EditCanvasView blurView;
    public Animation panelAnimation;
    public SeekBar brushSizeSeekBar;
    public FrameList frameList;
    public Button[] toolButtons;
    public FrameLayout stickerContainer;
    public ImageView backgroundPreview;
    public int selectedButtonId;
    public StickerCropView stickerCropView;
    public FrameImageFragment frameImageFragment;
    public GlitchFragment glitchFragment;
    public FilterFragment filterFragment;
    public BlurEffectFragment blurEffectFragment;
    public ColorAdapter colorAdapter;
    public ColorPickerFragment colorPickerFragment;
    public String imagePath;
    public BlurFragment blurFragment;
    public CropFragment cropFragment;
    public SeekBar blurSeekBar;
    public int selectedFrameIndex;
    public TextView brushSizeText;
    public StickerAdapter stickerAdapter;
    public TextView opacityText;
    public RecyclerView backgroundRecyclerView;
    public CircleSizePaint circleSizePaint;
    public Bitmap originalBitmap;
    public ImageButton undoButton;
    public Bitmap originalBitmap2;
    public LinearLayout brushLayout;
    public FrameLayout editorContainer;
    public LinearLayout eraserLayout;
    /**
     * maxIntensity, maxHeightRatio and defaultIntensity also serve as SaveImageTask mode codes 4,
     * 5 and 3. Changing their values changes which branch a save runs.
     */
    public int maxIntensity = 4;
    public int maxHeightRatio = 5;
    public int defaultIntensity = 3;
    public c_2 activity = this;
    public Context appContext = this;
    public int imageMode = 2;
    public Matrix baseMatrix = new Matrix();
    public int screenHeight = 0;
    public int screenWidth = 0;
    public int textFragmentContainerId = R.id.pip_text_view_fragment_container;
    public List<String> backgroundNames = new ArrayList<>();
    public boolean textMode = false;
    public boolean stickerEditMode = false;
    public boolean eraserMode = false;
    public boolean opacityMode = false;
    public boolean frameMode = false;
    public boolean toolbarShown = true;
    public List<MaterialItem> materialItems = new ArrayList<>();

    public final class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        /**
         * The scanner connects right away. The scan starts once connected, and the connection is
         * released when the scan completes.
         */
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

    public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Every child added to the observed container is cast without a check, so only
            // DecorateView children may be added there. On touch up, each item receives the
            // activity's current transform matrix.
            DecorateView decorateView = (DecorateView) child;
            decorateView.setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem item) {
                    item.applyMatrix(FrameEditorActivity.this.getTransformMatrix());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    public final void startEraserMode() {
        eraserMode = true;
        pipEditorView = null;
        // A fresh PipEditorView is built on each entry, seeded with the sticker's alpha, the
        // listener, the matrix and the canvas view.
        pipEditorView = new PipEditorView(this, currentSticker);
        pipEditorView.setBitmapAlpha(currentSticker.getBitmapAlpha());
        pipEditorView.setUndoRedoStageChangeListener(undoRedoListener);
        pipEditorView.setPipMatrix(imageMatrix);
        pipEditorView.setPipView(blurView);
        // Because the post is delayed, the undo/redo init runs after addView below has attached
        // the new view.
        pipEditorView.postDelayed(() -> initUndoRedoState(), 50L);
        editorContainer.addView(pipEditorView);
        hideMainMenu();
        eraserToolbar.setVisibility(View.VISIBLE);
        eraserToolbar.bringToFront();
        mainMenuLayout.setVisibility(View.INVISIBLE);
        if (!toolbarShown) {
            toggleToolbar();
        }
    }

    public final void applyEffectResult(Bitmap bitmap, int effectIndex) {
        // A null bitmap resets the tool to "none" and removes the effect. Otherwise a thumbnail is
        // built and the effect is applied.
        if (bitmap == null) {
            updateEffectThumbnail(effectIndex, null, null);
            setNoneSelected(true);
            removeEffect();
        } else {
            updateEffectThumbnail(effectIndex, bitmap, createThumbnail(bitmap));
            setNoneSelected(false);
            applyEffect(bitmap);
        }
    }

    public final void startStickerEditMode() {
        stickerEditMode = true;
        StickerView sticker = currentSticker;
        stickerCropView = new StickerCropView(this, sticker, sticker.getSavedStickerBitmap());
        // Alpha 0 hides the live sticker while the crop view draws its saved bitmap in its place.
        currentSticker.setBitmapAlpha(0);
        editorContainer.addView(stickerCropView);
        stickerEditLayout.setVisibility(View.VISIBLE);
        mainMenuLayout.setVisibility(View.INVISIBLE);
    }

    public final void selectFrameOverlay() {
        selectedButtonId = R.id.button_frame_overlay;
        showToolPanel(0);
    }

    public final void showOpacityPanel() {
        opacityMode = true;
        mainMenuLayout.setVisibility(View.GONE);
        opacityLayout.setVisibility(View.VISIBLE);
        // The seek bar starts at the sticker's current alpha.
        opacitySeekBar.setProgress(currentSticker.getBitmapAlpha());
    }

    public final void closeToolPanel() {
        showToolPanel(9);
        // -1 marks that no tool button is selected.
        selectedButtonId = -1;
        clearToolSelection();
    }

    /**
     * This returns the first file in "cut" that has an extension and whose name contains name. It
     * is a substring match, so which file wins depends on list order. It returns null when nothing
     * matches or listing fails.
     */
    public final String findCutAssetFile(String name) {
        try {
            String[] assetNames = getAssets().list("cut");
            for (int i = 0; i < assetNames.length; i++) {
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
        showToolPanel(3);
        selectedButtonId = R.id.button_pip_sticker;
    }

    /**
     * Each item added here is paired with an entry in backgroundNames, so both lists stay
     * index-aligned. backgroundNames is cleared first so repeated calls do not duplicate entries.
     */
    public final List<MaterialItem> loadBackgroundItems() {
        backgroundPreview.setVisibility(View.GONE);
        backgroundNames.clear();
        List<MaterialItem> items = new ArrayList<>();
        try {
            String[] assetNames = getAssets().list("cut");
            if (assetNames != null && assetNames.length > 0) {
                for (int i = 0; i < assetNames.length; i++) {
                    // Entries without an extension are treated as folders. Each one maps to the
                    // loose file in "cut" whose name contains the folder name, and becomes type 3.
                    if (!AppUtils.hasFileExtension(assetNames[i])) {
                        try {
                            if (getAssets().list("cut/" + assetNames[i]) != null) {
                                String fileName = findCutAssetFile(assetNames[i]);
                                MaterialItem item = new MaterialItem(-1, "cut/" + fileName);
                                item.setType(3);
                                items.add(item);
                                backgroundNames.add(assetNames[i]);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        File backgroundDir = new File("/data/data/beautyroom.easy.blur.photo.auto.background/files/bg/");
        String[] dirNames = backgroundDir.list();
        if (dirNames != null && dirNames.length > 0) {
            for (int i = 0; i < dirNames.length; i++) {
                // list() is non-null only for directories. Each directory becomes a type 0 item
                // whose path is the directory name with ".dat" appended.
                if (new File(backgroundDir, dirNames[i]).list() != null) {
                    MaterialItem item = new MaterialItem(-1, backgroundDir.getAbsolutePath() + "/" + dirNames[i] + ".dat");
                    item.setType(0);
                    items.add(item);
                    backgroundNames.add(dirNames[i]);
                }
            }
        }
        return items;
    }

    public final void openFrameImageFragment() {
        FrameImageFragment.BitmapListener listener = new FrameImageFragment.BitmapListener() {
            @Override
            public void onBitmapApplied(Bitmap bitmap) {
                FrameEditorActivity.this.blurView.setBlurEraserBitmap(bitmap);
                n_2 transaction = FrameEditorActivity.this.u().a();
                transaction.m(FrameEditorActivity.getFrameImageFragment(FrameEditorActivity.this));
                transaction.f();
                FrameEditorActivity.onBitmapEdited(FrameEditorActivity.this);
            }

            @Override
            public void onClosed(boolean closed) {
                n_2 transaction = FrameEditorActivity.this.u().a();
                transaction.m(FrameEditorActivity.getFrameImageFragment(FrameEditorActivity.this));
                transaction.f();
            }
        };
        ((FrameLayout) findViewById(R.id.frame_image_fragment_container)).bringToFront();
        FrameImageFragment existing = (FrameImageFragment) u().d("frameImageFragment");
        frameImageFragment = existing;
        if (existing == null) {
            frameImageFragment = new FrameImageFragment();
            Bitmap source;
            // The edited bitmap is used only when it exists, is not recycled and imageMode is 0 or
            // 2. Otherwise the fragment works on originalBitmap2.
            if (editedBitmap != null && !editedBitmap.isRecycled() && (imageMode == 0 || imageMode == 2)) {
                source = editedBitmap;
            } else {
                source = originalBitmap2;
            }
            frameImageFragment.setSourceBitmap(source);
            frameImageFragment.setBitmapListener(listener);
            frameImageFragment.v1(getIntent().getExtras());
            n_2 transaction = u().a();
            transaction.c(R.id.frame_image_fragment_container, frameImageFragment, "frameImageFragment");
            transaction.g();
            return;
        }
        // An existing fragment keeps its state. Only the listener and source bitmap are refreshed,
        // and the extras are not set again.
        existing.setBitmapListener(listener);
        Bitmap source;
        if (editedBitmap != null && !editedBitmap.isRecycled() && (imageMode == 0 || imageMode == 2)) {
            source = editedBitmap;
        } else {
            source = originalBitmap2;
        }
        frameImageFragment.setSourceBitmap(source);
    }

    /**
     * This returns null when the asset cannot be opened or decoded.
     */
    public final Bitmap loadAssetBitmap(String assetPath) {
        AssetManager assets = appContext.getAssets();
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(assets.open(assetPath));
        } catch (IOException e) {
        }
        return bitmap;
    }

    public final void openGlitchFragment() {
        MotionFragment.BitmapListener listener = new MotionFragment.BitmapListener() {
            @Override
            public void onBitmapApplied(Bitmap bitmap) {
                FrameEditorActivity.this.blurView.setBlurEraserBitmap(bitmap);
                n_2 transaction = FrameEditorActivity.this.u().a();
                transaction.m(FrameEditorActivity.getGlitchFragment(FrameEditorActivity.this));
                transaction.f();
                FrameEditorActivity.onBitmapEdited(FrameEditorActivity.this);
            }

            @Override
            public void onClosed(boolean closed) {
                n_2 transaction = FrameEditorActivity.this.u().a();
                transaction.m(FrameEditorActivity.getGlitchFragment(FrameEditorActivity.this));
                transaction.f();
            }
        };
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        // This follows the same reuse-or-create flow as openFrameImageFragment, under its own tag
        // and container.
        GlitchFragment existing = (GlitchFragment) u().d("glitch_fragment");
        this.glitchFragment = existing;
        if (existing == null) {
            this.glitchFragment = new GlitchFragment();
            Bitmap source;
            if (editedBitmap != null && !editedBitmap.isRecycled() && (imageMode == 0 || imageMode == 2)) {
                source = editedBitmap;
            } else {
                source = originalBitmap2;
            }
            this.glitchFragment.setSourceBitmap(source);
            this.glitchFragment.setBitmapListener(listener);
            this.glitchFragment.v1(getIntent().getExtras());
            n_2 transaction = u().a();
            transaction.c(R.id.motion_fragment_container, this.glitchFragment, "glitch_fragment");
            transaction.g();
            return;
        }
        existing.setBitmapListener(listener);
        Bitmap source;
        if (editedBitmap != null && !editedBitmap.isRecycled() && (imageMode == 0 || imageMode == 2)) {
            source = editedBitmap;
        } else {
            source = originalBitmap2;
        }
        this.glitchFragment.setSourceBitmap(source);
    }

    public class BlurBitmapTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... params) {
            // Rendering runs in the background so the progress dialog shown in onPreExecute stays
            // responsive.
            return blurView.renderBitmap();
        }

        /**
         * This runs on the UI thread after the render. Stickers are cleared and the current
         * sticker is dropped before the rendered bitmap replaces the eraser bitmap, so no old
         * sticker view stays over the new image.
         */
        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            FrameEditorActivity.getProgressDialog(FrameEditorActivity.this).dismiss();
            stickerContainer.removeAllViews();
            if (!FrameEditorActivity.getPreviewViews(FrameEditorActivity.this).isEmpty()) {
                FrameEditorActivity.refreshFrameLayout(FrameEditorActivity.this);
            }
            FrameEditorActivity.setCurrentSticker(FrameEditorActivity.this, null);
            blurView.setBlurEraserBitmap(result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            FrameEditorActivity.getProgressDialog(FrameEditorActivity.this).show();
        }
    }

    public class SaveImageTask extends BackgroundTask<Object, Object, Object> {
        public int mode = 0;
        public String savedFilePath = null;

        public SaveImageTask() {
        }

        /**
         * This runs off the UI thread, so saveToFile must not touch views.
         */
        @Override
        public Object doInBackground(Object... objArr) {
            if (objArr != null) {
                mode = ((Integer) objArr[0]).intValue();
            }
            savedFilePath = EditCanvasView.savedPathOf(blurView);
            return null;
        }

        @Override
        public void onPostExecute(Object paramObject) {
            FrameEditorActivity.getProgressDialog(FrameEditorActivity.this).dismiss();
            // The mode is compared against the activity's int fields, not literals. When no
            // arguments were passed, mode stays 0, none of the branches runs, and only the media
            // scan below happens.
            if (mode == maxIntensity) {
                super.onPostExecute(paramObject);
                Toast localToast = Toast.makeText(appContext, String.format(getString(R.string.save_image_message), new Object[]{getString(R.string.directory)}), 1);
                // Gravity 17 is CENTER, and the default offsets are halved.
                localToast.setGravity(17, localToast.getXOffset() / 2, localToast.getYOffset() / 2);
                localToast.show();
                new MediaScanHelper(getApplicationContext(), new File(savedFilePath), null);
                finish();
            } else if (mode == maxHeightRatio) {
                try {
                    Intent localIntent = new Intent("android.intent.action.SEND");
                    localIntent.setType("image/*");
                    // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read
                    // the shared URI on API 24 and later.
                    if (Build.VERSION.SDK_INT >= 24) {
                        localIntent.setFlags(1);
                    }
                    localIntent.putExtra("android.intent.extra.STREAM", AppUtils.getFileUri(FrameEditorActivity.this, new File(savedFilePath), false));
                    localIntent.putExtra("android.intent.extra.TEXT", new StringBuilder(String.valueOf(getString(R.string.hashtag_twitter))).append(" ").toString());
                    // The share targets one fixed package. If it is not installed, startActivity
                    // throws and the catch shows a message, then takes the same path as mode 3.
                    localIntent.setPackage("com.instagram.android");
                    startActivity(localIntent);
                } catch (Exception e) {
                    Toast localToast = Toast.makeText(appContext, getString(R.string.no_instagram_app_install), 1);
                    localToast.setGravity(17, localToast.getXOffset() / 2, localToast.getYOffset() / 2);
                    localToast.show();
                    checkPermissionThen(savedFilePath);
                }
            } else if (mode == defaultIntensity) {
                checkPermissionThen(savedFilePath);
            }
            new MediaScanHelper(getApplicationContext(), new File(savedFilePath), null);
        }

        @Override
        public void onPreExecute() {
            FrameEditorActivity.getProgressDialog(FrameEditorActivity.this).show();
        }
    }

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
                // GestureDetector reports distance as previous minus current position, so it is
                // negated to move the image with the finger.
                FrameEditorActivity.this.imageMatrix.postTranslate(-distanceX, -distanceY);
                EditCanvasView.this.updateBounds();
                EditCanvasView.this.invalidate();
                return true;
            }
        }

        public float lastTouchX;
        public float lastTouchY;
        public float baseTranslateX;
        public float baseTranslateY;
        public float availableHeight;
        public float imageScale;
        public float currentScale;
        public float minScale;
        public float heightLimit;
        public float baseScale;
        public float minX;
        public int maxBitmapSize = 1280;
        public RectF imageBounds = new RectF();
        public RectF displayRect = new RectF();
        public int activePointerId = -1;
        public RectF clipRect = new RectF();
        public Paint borderPaint = new Paint(3);
        public Paint bitmapPaint = new Paint(3);
        public float[] mappedPoint = new float[2];
        public RectF clipRect2 = new RectF();
        public boolean isEnabled = true;
        public Paint dashPaint = new Paint(3);
        public float[] imageCenterPoints = new float[2];
        public PointF centerPoint = new PointF();
        public Path brushPathOnScreen = new Path();
        public Path borderPath = new Path();
        public boolean dragging = false;
        public RectF drawRect = new RectF();
        /**
         * This holds the gesture angle from the previous rotate event, which is the base for the
         * next delta.
         */
        public float cropOffset = 0.0f;
        /**
         * maxScale is used only as the rotation snap tolerance, in degrees: the gesture snaps when
         * it comes within 4 degrees of 0, ±90 or ±180.
         */
        public float maxScale = 4.0f;
        // Rotates the image and marks when it is close to a multiple of 90 degrees
        public RotationGesture.RotationListener rotationListener = new RotationGesture.RotationListener() {
            @Override
            public void onRotate(RotationGesture gesture) {
                float angleRotated = gesture.getAngle();
                float rotation = EditCanvasView.this.getMatrixRotation(FrameEditorActivity.this.imageMatrix);
                // When the matrix already sits exactly on a right angle, small gestures return
                // before postRotate, so the image holds still. cropOffset is not updated then, so
                // the held angle builds up. Example: at 90°, with cropOffset 0, a gesture angle of
                // 3 does nothing; at 5 the whole -5° delta is applied at once.
                if (rotation == 0.0f || rotation == 90.0f || rotation == 180.0f || rotation == -180.0f || rotation == -90.0f) {
                    float diff = Math.abs(EditCanvasView.this.cropOffset - angleRotated);
                    if (diff < EditCanvasView.this.maxScale) {
                        EditCanvasView.this.dragging = true;
                        return;
                    }
                }
                float diff = Math.abs(rotation - EditCanvasView.this.cropOffset + angleRotated);
                if (diff < EditCanvasView.this.maxScale) {
                    EditCanvasView.this.dragging = true;
                }
                // Each check tests the angle the image would have after this step, rotation -
                // cropOffset + angleRotated, against one target. Example: rotation 88, cropOffset
                // 10 and angle 12 give 90, so the diff is 0.
                diff = Math.abs(90.0f - ((rotation - EditCanvasView.this.cropOffset) + angleRotated));
                if (diff < EditCanvasView.this.maxScale) {
                    EditCanvasView.this.dragging = true;
                }
                diff = Math.abs(180.0f - ((rotation - EditCanvasView.this.cropOffset) + angleRotated));
                if (diff < EditCanvasView.this.maxScale) {
                    EditCanvasView.this.dragging = true;
                }
                diff = Math.abs(-180.0f - ((rotation - EditCanvasView.this.cropOffset) + angleRotated));
                if (diff < EditCanvasView.this.maxScale) {
                    EditCanvasView.this.dragging = true;
                }
                diff = Math.abs(-90.0f - (rotation - EditCanvasView.this.cropOffset + angleRotated));
                if (diff < EditCanvasView.this.maxScale) {
                    EditCanvasView.this.dragging = true;
                } else {
                    EditCanvasView.this.dragging = false;
                }
                PointF center = EditCanvasView.this.getCenterOfImage();
                // Rotation is applied as a delta from the previous gesture angle, not as an
                // absolute angle. cropOffset then takes the new angle so the next event's delta
                // starts from here.
                FrameEditorActivity.this.imageMatrix.postRotate(EditCanvasView.this.cropOffset - angleRotated, center.x, center.y);
                EditCanvasView.this.cropOffset = angleRotated;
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
        public float canvasWidth;
        public ScaleGestureDetector scaleDetector;
        public GestureDetector gestureDetector;
        public float imageWidth;
        public float imageHeight;
        public RotationGesture rotationGesture;

        public EditCanvasView(Context context) {
            super(context);
            // SRC_IN draws the bitmap only where the destination already has pixels.
            this.bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            this.canvasWidth = (float) screenWidth;
            updateViewSize();
            fitImage();
            this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            this.gestureDetector = new GestureDetector(context, new GestureListener());

            // originalBitmap2 must be non-null before this view is constructed.
            this.imageWidth = (float) originalBitmap2.getWidth();
            this.imageHeight = (float) originalBitmap2.getHeight();
            this.rotationGesture = new RotationGesture(this.rotationListener);
            this.drawRect.set(0.0f, 0.0f, this.imageWidth, this.imageHeight);

            // The dash length and gap equal the radius, and the stroke is a sixth of it. Example:
            // a width of 1080 gives a 27 px dash and a 4.5 px stroke. A width of 0 falls back to a
            // radius of 5 and a stroke of about 0.83.
            float radius = this.canvasWidth / 40.0f;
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
            buildGuidePaths();
        }

        public static float getOffsetX(EditCanvasView view) {
            return view.offsetX;
        }

        public static float getOffsetY(EditCanvasView view) {
            return view.offsetY;
        }

        public static void callUpdateBounds(EditCanvasView view) {
            view.updateBounds();
        }

        /**
         * SaveImageTask calls this from its background thread.
         */
        public static String savedPathOf(EditCanvasView view) {
            return view.saveToFile();
        }

        public static float getLastTouchY(EditCanvasView view) {
            return view.lastTouchY;
        }

        /**
         * imageBounds becomes the bitmap rect in screen space under imageMatrix, while displayRect
         * stays in bitmap space. The transform is then pushed to the stickers so they follow every
         * pan.
         */
        public final void updateBounds() {
            this.imageBounds.set(0.0f, 0.0f, (float) originalBitmap2.getWidth(), (float) originalBitmap2.getHeight());
            FrameEditorActivity.this.imageMatrix.mapRect(this.imageBounds);
            this.displayRect.set(0.0f, 0.0f, (float) originalBitmap2.getWidth(), (float) originalBitmap2.getHeight());
            FrameEditorActivity.this.applyMatrixToStickers(FrameEditorActivity.this.getTransformMatrix());
        }
    }
}
