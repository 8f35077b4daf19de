package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.canvas.WaterMarkView;
import com.garreza.photo.widgets.textsticker.DecorateView;
import app.blur.config.EditorConfig;
import app.blur.effect.CutHelper;
import app.blur.effect.FrameFragment;
import app.blur.effect.ToolFragment;
import app.blur.util.MaterialHelper;
import app.blur.widget.item.ItemAdapter;
import app.blur.widget.item.OnItemClickListener;
import app.blur.widget.touch.TouchHandler;
import app.sticker.model.StickerLayer;
import app.sticker.view.StickerItem;
import beautyroom.easy.blur.photo.auto.background.R;

import java.io.File;

/**
 * Requires API level 13 or higher for the annotated members.
 */
@TargetApi(13)
public class FrameEditorActivity extends d.m.a.c_2 implements OnItemClickListener {
    public static final int[] RESOURCE_IDS;
    public static final int[] ALT_RESOURCE_IDS;

    public WaterMarkView waterMarkView;
    public EditorConfig editorConfig;

    public ToolFragment toolFragment;

    public ItemAdapter itemAdapter;
    public MaterialHelper materialHelper;
    public FrameLayout overlayContainer;
    public Bitmap overlayBitmap;
    public EditCanvasView blurView;
    public int editMode = -1;
    public FrameLayout stickerContainer;
    public Bitmap originalBitmap;
    public ImageButton actionButton;
    public LinearLayout toolsLayout;
    public Matrix imageMatrix;
    public Matrix baseMatrix;
    public Matrix maskMatrix;
    public Animation showAnimation;
    public Animation hideAnimation;
    public Animation enterAnimation;
    public Animation exitAnimation;
    public Button[] buttons;
    public float scaleFactor;
    public ViewFlipper viewFlipper;
    public FrameFragment frameFragment;
    public CutHelper cutHelper;
    public boolean isProcessing;
    public int selectedIndex;
    public Bitmap drawBitmap;
    public CircleSizePaint circleSizePaint;
    public ImageButton optionButton;
    public Bitmap originalBitmap2;
    public LinearLayout optionsLayout;
    // Transform codes, matching the ones handled by EditCanvasView.setScaleMatrix.
    public int flipHorizontal = 4;
    public int flipVertical = 5;
    public int rotateLeft = 3;
    public Context context = this;
    public int rotateRight = 2;
    public Matrix tempMatrix = new Matrix();
    public int screenHeight = 0;
    public int screenWidth = 0;
    public boolean hasChanges = false;

    public class EditCanvasView extends View {
        public float scaleFactor;
        public float fitScale;
        public float fitOffsetY;
        public float fitOffsetX;
        public float lastTouchX;
        public float lastTouchY;
        public float imageLeft;
        public float imageTop;
        public float viewHeight;
        public float viewWidth;
        public float imageScale;
        public int maxBitmapSize = 1280;
        public RectF tempRect = new RectF();
        public RectF boundsRect = new RectF();
        /**
         * A value of -1 means no pointer is being tracked; it is reset to -1 on ACTION_UP and
         * ACTION_CANCEL.
         */
        public int activePointerId = -1;
        public RectF imageRect = new RectF();
        /**
         * Flag value 3 combines ANTI_ALIAS_FLAG (1) and FILTER_BITMAP_FLAG (2), so scaled bitmaps
         * are drawn smoothed.
         */
        public Paint bitmapPaint = new Paint(3);
        public RectF clipRect = new RectF();
        public boolean touchOutside = true;
        public Paint overlayPaint = new Paint(3);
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
        public Matrix savedMatrix = new Matrix();
        public Path verticalGuide = new Path();
        public Path horizontalGuide = new Path();
        public float availableWidth;
        public ScaleGestureDetector scaleDetector;
        public GestureDetector gestureDetector;
        public float imageWidth;
        public float imageHeight;
        public TouchHandler touchHandler;

        public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public ScaleListener() {
            }

            @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                float scaleFactor = scaleGestureDetector.getScaleFactor();
                // While a sticker is being edited the per-event factor is not clamped. Otherwise
                // each event's factor is kept within 0.1 to 5.0 and pivots on the mask centre, so
                // one event can scale by at most 5x.
                if (FrameEditorActivity.isShowingSticker(FrameEditorActivity.this) && FrameEditorActivity.isEditable(FrameEditorActivity.this)) {
                    FrameEditorActivity.this.imageMatrix.postScale(scaleFactor, scaleFactor, EditCanvasView.getOffsetX2(EditCanvasView.this), EditCanvasView.getOffsetY2(EditCanvasView.this));
                } else if (scaleGestureDetector.isInProgress()) {
                    float[] centerOfMask = getCenterOfMask();
                    FrameEditorActivity.this.imageMatrix.postScale(Math.max(0.1f, Math.min(scaleFactor, 5.0f)), Math.max(0.1f, Math.min(scaleFactor, 5.0f)), centerOfMask[0], centerOfMask[1]);
                } else {
                    float[] centerOfMask2 = getCenterOfMask();
                    FrameEditorActivity.this.imageMatrix.postScale(Math.max(0.1f, Math.min(scaleFactor, 5.0f)), Math.max(0.1f, Math.min(scaleFactor, 5.0f)), centerOfMask2[0], centerOfMask2[1]);
                }
                // The bounds are refreshed before invalidate() so that the next draw uses the new
                // matrix.
                updateBoundsOf(EditCanvasView.this);
                invalidate();
                return true;
            }
        }

        public class GestureListener extends GestureDetector.SimpleOnGestureListener {
            public GestureListener() {
            }

            @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
            public boolean onDoubleTap(MotionEvent motionEvent) {
                return super.onDoubleTap(motionEvent);
            }

            @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
            public boolean onScroll(MotionEvent motionEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
                // GestureDetector reports distance as previous minus current position, so it is
                // negated to make the image follow the finger.
                FrameEditorActivity.this.imageMatrix.postTranslate(-distanceX, -distanceY);
                updateBoundsOf(EditCanvasView.this);
                invalidate();
                return true;
            }
        }

        // Fits the bitmap into the view and rebuilds the image, base and mask matrices.
        public void fitImage() {
            if (FrameEditorActivity.this.originalBitmap2 != null) {
                // This must run first because it sets viewWidth and the guide paths from the
                // current imageWidth and imageHeight.
                updateViewSize();
                this.rotationDegrees = 0;
                FrameEditorActivity frameEditorActivity = FrameEditorActivity.this;
                this.availableWidth = frameEditorActivity.screenWidth;
                float sourceWidth;
                Bitmap sourceBitmap;
                if (frameEditorActivity.drawBitmap == null) {
                    sourceWidth = frameEditorActivity.originalBitmap2.getWidth();
                    sourceBitmap = frameEditorActivity.originalBitmap2;
                } else {
                    sourceWidth = frameEditorActivity.drawBitmap.getWidth();
                    sourceBitmap = frameEditorActivity.drawBitmap;
                }
                float sourceHeight = sourceBitmap.getHeight();
                float bitmapWidth = frameEditorActivity.originalBitmap2.getWidth();
                float bitmapHeight = frameEditorActivity.originalBitmap2.getHeight();
                // This is a cover scale from originalBitmap2 to the source bitmap. For example, a
                // 1000x800 bitmap and a 500x500 source give max(0.5, 0.625) = 0.625.
                float max = Math.max(sourceWidth / bitmapWidth, sourceHeight / bitmapHeight);
                // When getScale returns 0, header_height is subtracted a second time in its place.
                float dimension = FrameEditorActivity.getScale(frameEditorActivity) == 0 ? getResources().getDimension(R.dimen.header_height) : FrameEditorActivity.getScale(frameEditorActivity);
                // This is the vertical space left for the image. It is the divisor of the
                // fit-height scale below.
                this.scaleFactor = frameEditorActivity.screenHeight - getResources().getDimension(R.dimen.frame_editor_padding_bitmap) - FrameEditorActivity.getPendingPosition(frameEditorActivity) - getResources().getDimension(R.dimen.header_height) - dimension;
                boolean fitWidth;
                int width;
                Bitmap bitmap;
                if (frameEditorActivity.overlayBitmap == null) {
                    fitWidth = isFitWidth(frameEditorActivity.originalBitmap2);
                    width = frameEditorActivity.originalBitmap2.getWidth();
                    bitmap = frameEditorActivity.originalBitmap2;
                } else {
                    fitWidth = isFitWidth(frameEditorActivity.overlayBitmap);
                    width = frameEditorActivity.overlayBitmap.getWidth();
                    bitmap = frameEditorActivity.overlayBitmap;
                }
                int height = bitmap.getHeight();
                if (fitWidth) {
                    this.imageScale = this.availableWidth / width;
                    // viewWidth equals screenWidth after updateViewSize, so this is 0 whenever the
                    // width fits.
                    this.imageLeft = (int) ((frameEditorActivity.screenWidth - this.viewWidth) / 2.0f);
                } else {
                    this.imageScale = this.scaleFactor / height;
                    // This centres the image horizontally. For example, with screenWidth 1080,
                    // width 800 and scale 1.2, left = 540 - 480 = 60.
                    this.imageLeft = frameEditorActivity.screenWidth / 2.0f - width * this.imageScale / 2.0f;
                }
                // This centres the image vertically, shifted by half the pending position. For
                // example, with screenHeight 1920, pending 0, height 1000 and scale 0.5, top = 960
                // - 250 = 710.
                this.imageTop = (frameEditorActivity.screenHeight + FrameEditorActivity.getPendingPosition(frameEditorActivity)) / 2.0f - height * this.imageScale / 2.0f;
                // With editMode -1 the image matrix is built from originalBitmap2 alone. Otherwise
                // it is composed from max, imageScale and the centring offsets below.
                if (frameEditorActivity.editMode == -1) {
                    if (frameEditorActivity.imageMatrix == null) {
                        frameEditorActivity.imageMatrix = new Matrix();
                    }
                    frameEditorActivity.imageMatrix.reset();
                    if (isFitWidth(frameEditorActivity.originalBitmap2)) {
                        this.fitScale = this.availableWidth / frameEditorActivity.originalBitmap2.getWidth();
                        this.fitOffsetX = (int) ((frameEditorActivity.screenWidth - this.viewWidth) / 2.0f);
                    } else {
                        this.fitScale = this.scaleFactor / frameEditorActivity.originalBitmap2.getHeight();
                        this.fitOffsetX = frameEditorActivity.screenWidth / 2.0f - frameEditorActivity.originalBitmap2.getWidth() * this.fitScale / 2.0f;
                    }
                    this.fitOffsetY = (frameEditorActivity.screenHeight + FrameEditorActivity.getPendingPosition(frameEditorActivity)) / 2.0f - frameEditorActivity.originalBitmap2.getHeight() * this.fitScale / 2.0f;
                    frameEditorActivity.imageMatrix.postScale(this.fitScale, this.fitScale);
                    frameEditorActivity.imageMatrix.postTranslate(this.fitOffsetX, this.fitOffsetY);
                } else {
                    if (frameEditorActivity.imageMatrix == null) {
                        frameEditorActivity.imageMatrix = new Matrix();
                    }
                    // The matrix is reset here, so the cover scale becomes its first step. The
                    // order is scale by max, then by imageScale, then translate.
                    this.fitScale = this.imageScale;
                    frameEditorActivity.imageMatrix.reset();
                    frameEditorActivity.imageMatrix.postScale(max, max);
                }
                // These centre the overflow of the cover-scaled bitmap. In the 1000x800 to 500x500
                // example, the scaled size is 625x500, so offsetX = -62.5 and offsetY = 0.
                float offsetX = -(bitmapWidth * max - sourceWidth) / 2.0f;
                float offsetY = -(max * bitmapHeight - sourceHeight) / 2.0f;
                frameEditorActivity.baseMatrix = new Matrix();
                frameEditorActivity.baseMatrix.reset();
                frameEditorActivity.baseMatrix.postScale(this.imageScale, this.imageScale);
                frameEditorActivity.baseMatrix.postTranslate(this.imageLeft, this.imageTop);
                frameEditorActivity.maskMatrix = new Matrix();
                frameEditorActivity.maskMatrix.reset();
                frameEditorActivity.maskMatrix.postScale(this.imageScale, this.imageScale);
                if (frameEditorActivity.editMode != -1) {
                    frameEditorActivity.imageMatrix.postScale(this.imageScale, this.imageScale);
                }
                frameEditorActivity.maskMatrix.postTranslate(this.imageLeft, this.imageTop);
                if (frameEditorActivity.editMode != -1) {
                    frameEditorActivity.imageMatrix.postTranslate(this.imageLeft + offsetX, this.imageTop + offsetY);
                    // imageRect becomes the on-screen bounds of drawBitmap. ACTION_DOWN tests
                    // against it to decide whether a drag may start.
                    this.imageRect.set(0.0f, 0.0f, frameEditorActivity.drawBitmap.getWidth(), frameEditorActivity.drawBitmap.getHeight());
                    frameEditorActivity.maskMatrix.mapRect(this.imageRect);
                }
                // The stickers are re-aligned with the refitted image.
                frameEditorActivity.applyMatrixToStickers(frameEditorActivity.getTransformMatrix());
            }
        }

        @Override // android.view.View
        public void onDraw(Canvas canvas) {
            drawContent(canvas);
        }

        @Override // android.view.View
        public boolean onTouchEvent(MotionEvent event) {
            // Both detectors see every event, including those that end up consumed by the sticker
            // branch.
            this.scaleDetector.onTouchEvent(event);
            this.gestureDetector.onTouchEvent(event);
            // While a sticker is being edited only the pinch focus is tracked.
            if (FrameEditorActivity.isShowingSticker(FrameEditorActivity.this) && FrameEditorActivity.isEditable(FrameEditorActivity.this)) {
                if (event.getPointerCount() == 2) {
                    this.focusX = (event.getX(0) + event.getX(1)) / 2.0f;
                    this.focusY = (event.getY(0) + event.getY(1)) / 2.0f;
                }
                return true;
            }
            // The touch handler receives the event even when editMode is -1 and the method then
            // returns false.
            this.touchHandler.handleTouch(event);
            int action = event.getAction();
            if (FrameEditorActivity.this.editMode == -1) {
                // Returning false from ACTION_DOWN means this view receives no further events of
                // that gesture.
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
                    // A gesture that started outside the image never moves it.
                    if (this.touchOutside) {
                        return false;
                    }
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
                    // This extracts the index of the pointer that went up. For example, action
                    // 0x0106 gives index 1.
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
            frameEditorActivity.applyMatrixToStickers(frameEditorActivity.getTransformMatrix());
            postInvalidate();
            return true;
        }

        /**
         * This sets the matrix to a cover fit: the image fills the view, stays centred and the
         * overflow is cropped. For example, a 1080x1500 view and a 2000x2000 image give scale 0.75
         * and left = imageLeft - 210.
         */
        public void fitMatrix(Matrix matrix, float width, float height) {
            matrix.reset();
            float max = Math.max(this.viewWidth / width, this.viewHeight / height);
            float left = this.imageLeft + (this.viewWidth - width * max) / 2.0f;
            float top = this.imageTop + (this.viewHeight - height * max) / 2.0f;
            matrix.postScale(max, max);
            matrix.postTranslate(left, top);
        }

        public void updateViewSize() {
            FrameEditorActivity frameEditorActivity = FrameEditorActivity.this;
            this.viewWidth = frameEditorActivity.screenWidth;
            // The view height excludes the activity's scaleFactor, not the view's own field of
            // that name.
            this.viewHeight = frameEditorActivity.screenHeight - frameEditorActivity.scaleFactor;
            updateGuidePaths();
        }

        /**
         * The guides are lines through the image centre that overrun each edge by a fifth. For
         * example, height 1000 spans -200 to 1200.
         */
        public final void updateGuidePaths() {
            this.verticalGuide.reset();
            this.horizontalGuide.reset();
            this.verticalGuide.moveTo(this.imageWidth / 2.0f, (-this.imageHeight) / 5.0f);
            this.verticalGuide.lineTo(this.imageWidth / 2.0f, (this.imageHeight * 6.0f) / 5.0f);
            this.horizontalGuide.moveTo((-this.imageWidth) / 5.0f, this.imageHeight / 2.0f);
            this.horizontalGuide.lineTo((this.imageWidth * 6.0f) / 5.0f, this.imageHeight / 2.0f);
        }

        /**
         * Negative radii are treated as 0. Work is done only when the radius changes, so the first
         * call with 0 does nothing. originalBitmap2 is kept and the result goes to originalBitmap.
         */
        public void setBlurBitmap(int radius) {
            if (radius < 0) {
                radius = 0;
            }
            if (this.blurRadius != radius) {
                i.b.a.a.b_2 factor = new i.b.a.a.b_2();
                factor.a = FrameEditorActivity.this.originalBitmap2.getWidth();
                factor.b = FrameEditorActivity.this.originalBitmap2.getHeight();
                factor.c = radius;
                FrameEditorActivity frameEditorActivity = FrameEditorActivity.this;
                frameEditorActivity.originalBitmap = i.b.a.a.a.a(frameEditorActivity.context, frameEditorActivity.originalBitmap2, factor);
                this.blurRadius = radius;
                postInvalidate();
            }
        }

        /**
         * The codes are 0 = refit, 1 = cover-fit drawBitmap, 2 = rotate +90, 3 = rotate -90, 4 =
         * horizontal flip, 5 = vertical flip. Any other code only re-applies the sticker
         * transform.
         */
        public void setScaleMatrix(int type) {
            getCenterOfImage();
            Matrix matrix = new Matrix();
            if (type == 0) {
                // The accumulated rotation is undone on the text sticker first, because fitImage
                // sets rotationDegrees back to 0.
                if (FrameEditorActivity.getTextSticker(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getTextSticker(FrameEditorActivity.this).rotate(-((float) this.rotationDegrees));
                }
                fitImage();
                FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).refresh();
            } else if (type == 1) {
                FrameEditorActivity frameEditorActivity = FrameEditorActivity.this;
                // This requires drawBitmap to be non-null.
                fitMatrix(frameEditorActivity.imageMatrix, (float) frameEditorActivity.drawBitmap.getWidth(), FrameEditorActivity.this.drawBitmap.getHeight());
            } else if (type == 3) {
                this.rotationDegrees -= 90;
                // Rotation pivots on the bitmap centre. The text sticker turns the opposite way to
                // the image.
                matrix.postRotate(-90.0f, ((float) FrameEditorActivity.this.originalBitmap2.getWidth()) / 2.0f, ((float) FrameEditorActivity.this.originalBitmap2.getHeight()) / 2.0f);
                applyMatrixToBitmap(matrix);
                if (FrameEditorActivity.getTextSticker(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getTextSticker(FrameEditorActivity.this).rotate(90.0f);
                }
            } else if (type == 2) {
                this.rotationDegrees += 90;
                matrix.postRotate(90.0f, ((float) FrameEditorActivity.this.originalBitmap2.getWidth()) / 2.0f, ((float) FrameEditorActivity.this.originalBitmap2.getHeight()) / 2.0f);
                applyMatrixToBitmap(matrix);
                if (FrameEditorActivity.getTextSticker(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getTextSticker(FrameEditorActivity.this).rotate(-90.0f);
                }
            } else if (type == 4) {
                // Flips are mirrored around the bitmap centre.
                matrix.postScale(-1.0f, 1.0f, ((float) FrameEditorActivity.this.originalBitmap2.getWidth()) / 2.0f, ((float) FrameEditorActivity.this.originalBitmap2.getHeight()) / 2.0f);
                applyMatrixToBitmap(matrix);
                if (FrameEditorActivity.getTextSticker(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getTextSticker(FrameEditorActivity.this).flip();
                }
            } else if (type == 5) {
                matrix.postScale(1.0f, -1.0f, ((float) FrameEditorActivity.this.originalBitmap2.getWidth()) / 2.0f, ((float) FrameEditorActivity.this.originalBitmap2.getHeight()) / 2.0f);
                applyMatrixToBitmap(matrix);
                if (FrameEditorActivity.getTextSticker(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getTextSticker(FrameEditorActivity.this).flip();
                }
            }
            FrameEditorActivity frameEditorActivity2 = FrameEditorActivity.this;
            frameEditorActivity2.applyMatrixToStickers(frameEditorActivity2.getTransformMatrix());
            postInvalidate();
        }

        /**
         * The image size must be stored before setScaleMatrix(0), because fitImage rebuilds the
         * guide paths from it.
         */
        public void setBrushesBitmap(Bitmap bitmap) {
            FrameEditorActivity.this.originalBitmap2 = bitmap;
            FrameEditorActivity.getCutHelper(FrameEditorActivity.this).setBitmap(FrameEditorActivity.this.originalBitmap2);
            FrameEditorActivity.getCutHelper(FrameEditorActivity.this).reset();
            this.imageHeight = (float) FrameEditorActivity.this.originalBitmap2.getHeight();
            this.imageWidth = (float) FrameEditorActivity.this.originalBitmap2.getWidth();
            setScaleMatrix(0);
        }

        public void setDispersionBitmap(Bitmap bitmap) {
            FrameEditorActivity.this.originalBitmap2 = bitmap;
            FrameEditorActivity.getCutHelper(FrameEditorActivity.this).setBitmap(FrameEditorActivity.this.originalBitmap2);
            FrameEditorActivity.getCutHelper(FrameEditorActivity.this).reset();
            this.imageHeight = (float) FrameEditorActivity.this.originalBitmap2.getHeight();
            this.imageWidth = (float) FrameEditorActivity.this.originalBitmap2.getWidth();
            setScaleMatrix(0);
        }

        public void setBlurEraserBitmap(Bitmap bitmap) {
            FrameEditorActivity frameEditorActivity = FrameEditorActivity.this;
            frameEditorActivity.originalBitmap2 = bitmap;
            // The cached blurred copy is dropped. Unlike the other setters, the cut helper is not
            // reset here.
            frameEditorActivity.originalBitmap = null;
            FrameEditorActivity.getCutHelper(frameEditorActivity).setBitmap(FrameEditorActivity.this.originalBitmap2);
            this.imageHeight = (float) FrameEditorActivity.this.originalBitmap2.getHeight();
            this.imageWidth = (float) FrameEditorActivity.this.originalBitmap2.getWidth();
            setScaleMatrix(0);
        }

        public void saveMatrix() {
            // This copies the matrix values, so later changes to imageMatrix do not affect
            // savedMatrix.
            this.savedMatrix.set(FrameEditorActivity.this.imageMatrix);
        }

        public void recordStickerState(StickerLayer stickerLayer) {
            FrameEditorActivity.setStickerLayer(FrameEditorActivity.this, new StickerLayer(stickerLayer));
        }
    }

    /**
     * Every added child is cast to DecorateView, so adding any other view type throws
     * ClassCastException.
     */
    public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {
        @Override // android.view.ViewGroup.OnHierarchyChangeListener
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                @Override
                public void onTouchUp(StickerItem stickerItem) {
                    // On touch up the sticker takes the current image transform.
                    stickerItem.applyMatrix(FrameEditorActivity.this.getTransformMatrix());
                }
            });
        }

        @Override // android.view.ViewGroup.OnHierarchyChangeListener
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    public class BlurBitmapTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... voids) {
            // This runs off the UI thread and must not touch views.
            return FrameEditorActivity.this.blurView.renderBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // This runs on the UI thread. Sticker views and the text sticker are cleared before
            // the rendered bitmap becomes the new source and the image is refitted.
            FrameEditorActivity.getProgressDialog(FrameEditorActivity.this).dismiss();
            FrameEditorActivity.this.stickerContainer.removeAllViews();
            if (!FrameEditorActivity.getPreviewViews(FrameEditorActivity.this).isEmpty()) {
                FrameEditorActivity.refreshFrameLayout(FrameEditorActivity.this);
            }
            FrameEditorActivity.setTextSticker(FrameEditorActivity.this, (TextSticker) null);
            FrameEditorActivity.this.blurView.setBlurEraserBitmap(bitmap);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            FrameEditorActivity.getProgressDialog(FrameEditorActivity.this).show();
        }
    }

    public final class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String path;
        public MediaScannerConnection connection;

        public MediaScanHelper(Context context, File file, String type) {
            this.path = file.getAbsolutePath();
            this.connection = new MediaScannerConnection(context, this);
            // Connecting is asynchronous. The scan can only be requested once
            // onMediaScannerConnected is called.
            this.connection.connect();
        }

        @Override // android.media.MediaScannerConnection.MediaScannerConnectionClient
        public void onMediaScannerConnected() {
            this.connection.scanFile(this.path, this.mimeType);
        }

        @Override // android.media.MediaScannerConnection.MediaScannerConnectionClient
        public void onScanCompleted(String scannedPath, Uri uri) {
            // The connection serves a single file and is closed after that file's scan completes.
            this.connection.disconnect();
        }
    }
}
