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
import android.os.Environment;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.canvas.WaterMarkView;
import com.garreza.photo.widgets.textsticker.DecorateView;
import lib.decor.core.common.item.decorate.DecorateItem;
import lib.decor.core.common.task.BackgroundTask;
import lib.editor.core.adapter.ItemAdapter;
import lib.editor.core.panel.FramePanel;
import lib.editor.core.util.AppUtils;
import lib.editor.core.util.MaterialHelper;
import lib.editor.core.widget.blur.BlurTool;
import lib.editor.core.widget.sticker.StickerData;
import lib.editor.core.widget.sticker.StickerListener;
import lib.editor.core.widget.sticker.StickerView;
import lib.editor.core.widget.text.TextStickerModel;
import lib.editor.core.widget.text.TextStickerRenderer;
import lib.editor.core.widget.text.TextStickerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@TargetApi(13)
public class FrameEditorActivity extends d.m.a.c_2 implements StickerListener {

	public Bitmap originalBitmap;
	public RelativeLayout rootLayout;
	public Matrix imageMatrix;
	public Matrix baseMatrix;
	public Matrix maskMatrix;
	public EditCanvasView blurView;
	public Animation slideInAnimation;
	public Button[] toolButtons;
	public FrameLayout stickerContainer;
	public FrameLayout overlayContainer;
	public FramePanel framePanel;
	public ItemAdapter bottomRuler;
	public ItemAdapter stickerAdapter;
	public String imagePath;
	public WaterMarkView waterMarkView;
	public BackgroundTask adLoader;
	public MaterialHelper progressDialog;
	public int selectedTool;
	public TextView infoText;
	public Bitmap drawBitmap;
	public CircleSizePaint circleSizePaint;
	public Bitmap overlayBitmap;
	public Bitmap originalBitmap2;
	public LinearLayout eraserToolLayout;
	public int maxIntensity = 4;
	public int maxHeightRatio = 5;
	public int defaultIntensity = 3;
	public d.m.a.c_2 activityRef = this;
	public Context appContext = this;
	public int imageMode = 2;
	public Matrix transformMatrix = new Matrix();
	public Matrix transformMatrix2 = new Matrix();
	public int canvasHeight = 0;
	public int canvasWidth = 0;
	/**
	 * -1 means no frame is applied; drawing and saving then use the plain photo.
	 */
	public int editMode = -1;
	public int lastPosition = -1;

	public final class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
		public String mimeType;
		public String filePath;
		public MediaScannerConnection mediaScannerConnection;

		public MediaScanHelper(Context context, File file, String fileType) {
			this.filePath = file.getAbsolutePath();
			// Connecting is asynchronous. The scan starts in onMediaScannerConnected, and the
			// connection closes once the scan completes.
			this.mediaScannerConnection = new MediaScannerConnection(context, this);
			this.mediaScannerConnection.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			this.mediaScannerConnection.scanFile(this.filePath, this.mimeType);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			this.mediaScannerConnection.disconnect();
		}
	}

	/**
	 * Shows photo, mask and overlay and exports the composite at a size derived from the on-screen
	 * layout scaled to the target size, not from the source resolution.
	 */
	public class EditCanvasView extends View {
		public float availableHeight;
		public float mLastTouchX;
		public float baseTranslateX;
		public float baseTranslateY;
		public float minX;
		public float heightLimit;
		public float baseScale;
		/**
		 * Base for the output's longest side, passed through AppUtils.getTargetSize.
		 */
		public int maxBitmapSize = 1280;
		public RectF imageBounds = new RectF();
		public RectF rect = new RectF();
		public int activePointerId = -1;
		/**
		 * Flag 3 is ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG, which smooths scaled bitmaps.
		 */
		public Paint borderPaint = new Paint(3);
		public Paint bitmapPaint = new Paint(3);
		public float[] mappedPoint = new float[2];
		public RectF drawRect = new RectF();
		public boolean isEnabled = true;
		public Paint dashPaint = new Paint(3);
		public float[] imageCenterPoints = new float[2];
		public PointF centerPoint = new PointF();
		public Path brushPathOnScreen = new Path();
		public Path clipPath = new Path();
		public boolean dragging = false;
		public RectF imageRect = new RectF();
		public float cropOffset = 0.0F;
		public float maxScale = 4.0F;
		public Paint gridPaint = new Paint();
		public int brushSize = 0;
		public int bitmapMode = 0;
		public float brushOpacity = 0.0F;
		public Matrix savedMatrix = new Matrix();
		public Path brushPath = new Path();
		public Path borderPath = new Path();
		public float availableWidth;
		public ScaleGestureDetector mScaleDetector;
		public GestureDetector mGestureDetector;
		public float imageWidth;
		public float imageHeight;
		public BlurTool blurTool;

		// In frame mode the photo is clipped by the mask inside a layer, then the frame overlay is drawn on top
		public final void drawContent(Canvas canvas) {
			if (FrameEditorActivity.this.editMode != -1) {
				drawRect.set(0.0F, 0.0F, canvasWidth, canvasHeight);
				if (FrameEditorActivity.this.drawBitmap != null && !FrameEditorActivity.this.drawBitmap.isRecycled()) {
					// 31 is ALL_SAVE_FLAG. Mask and photo go into one layer, which restoreToCount
					// composites onto the canvas before the overlay is drawn.
					int save = canvas.saveLayer(drawRect, null, 31);
					canvas.drawBitmap(FrameEditorActivity.this.drawBitmap, maskMatrix, dashPaint);
					if (FrameEditorActivity.this.originalBitmap2 != null
							&& !FrameEditorActivity.this.originalBitmap2.isRecycled()) {
						Bitmap bitmap;
						Matrix matrix;
						if (FrameEditorActivity.this.originalBitmap == null
								|| FrameEditorActivity.this.originalBitmap.isRecycled()) {
							bitmap = FrameEditorActivity.this.originalBitmap2;
							matrix = FrameEditorActivity.this.imageMatrix;
						} else if (imageMode == 0 || imageMode == 2) {
							bitmap = FrameEditorActivity.this.originalBitmap;
							matrix = FrameEditorActivity.this.imageMatrix;
						} else {
							bitmap = FrameEditorActivity.this.originalBitmap2;
							matrix = FrameEditorActivity.this.imageMatrix;
						}
						canvas.drawBitmap(bitmap, matrix, bitmapPaint);
					}
					canvas.restoreToCount(save);

				}
				if (FrameEditorActivity.this.overlayBitmap != null
						&& !FrameEditorActivity.this.overlayBitmap.isRecycled()) {
					canvas.drawBitmap(FrameEditorActivity.this.overlayBitmap, FrameEditorActivity.this.baseMatrix,
							borderPaint);

				}
			} else if (FrameEditorActivity.this.originalBitmap2 != null
					&& !FrameEditorActivity.this.originalBitmap2.isRecycled()) {
				Bitmap bitmap2;
				Matrix matrix2;

				if (FrameEditorActivity.this.originalBitmap == null
						|| FrameEditorActivity.this.originalBitmap.isRecycled()) {
					bitmap2 = FrameEditorActivity.this.originalBitmap2;
					matrix2 = FrameEditorActivity.this.imageMatrix;
				} else if (imageMode == 0 || imageMode == 2) {
					bitmap2 = FrameEditorActivity.this.originalBitmap;
					matrix2 = FrameEditorActivity.this.imageMatrix;
				} else {
					bitmap2 = FrameEditorActivity.this.originalBitmap2;
					matrix2 = FrameEditorActivity.this.imageMatrix;
				}
				canvas.drawBitmap(bitmap2, matrix2, borderPaint);
			}
			if (dragging) {
				// The guide paths are kept in image coordinates and mapped to the screen on every
				// draw, so they follow pan and zoom.
				brushPath.transform(FrameEditorActivity.this.imageMatrix, brushPathOnScreen);
				borderPath.transform(FrameEditorActivity.this.imageMatrix, clipPath);
				canvas.drawPath(brushPathOnScreen, gridPaint);
				canvas.drawPath(clipPath, gridPaint);

			}
		}

		/**
		 * Returns a shared PointF that the next call overwrites, so callers copy it to keep it.
		 */
		public PointF getCenterOfImage() {
			if (this.centerPoint == null) {
				this.centerPoint = new PointF();
			}
			if (this.imageCenterPoints == null) {
				this.imageCenterPoints = new float[2];
			}
			float f = this.imageHeight / 2.0f;
			this.imageCenterPoints[0] = this.imageWidth / 2.0f;
			this.imageCenterPoints[1] = f;
			FrameEditorActivity.this.imageMatrix.mapPoints(this.imageCenterPoints);
			this.centerPoint.set(this.imageCenterPoints[0], this.imageCenterPoints[1]);
			return this.centerPoint;
		}

		/**
		 * Needs a non-null drawBitmap. The returned array is reused by later calls.
		 */
		public float[] getCenterOfMask() {
			this.mappedPoint[0] = ((float) FrameEditorActivity.this.drawBitmap.getWidth()) / 2.0f;
			this.mappedPoint[1] = ((float) FrameEditorActivity.this.drawBitmap.getHeight()) / 2.0f;
			FrameEditorActivity.this.maskMatrix.mapPoints(this.mappedPoint);
			return this.mappedPoint;
		}

		public float getOffsetX() {
			return this.baseTranslateX;
		}

		public float getOffsetY() {
			return this.baseTranslateY;
		}

		/**
		 * Angle in whole degrees from atan2(MSKEW_X, MSCALE_X); 57.2958 is 180/π. A uniform scale
		 * does not change it. For setRotate(30), MSKEW_X holds -sin 30°, so the result is -30.
		 */
		public float getRotationAngle(Matrix matrix) {
			float[] fArr = new float[9];
			matrix.getValues(fArr);
			return Math.round(Math.atan2(fArr[Matrix.MSKEW_X], fArr[Matrix.MSCALE_X]) * 57.29577951308232d);
		}

		/**
		 * True when the bitmap, scaled to availableWidth, is no taller than availableHeight, so
		 * the width is the limit. Example: with 1000x800 available, a 2000x1000 bitmap scales by
		 * 0.5 to 500 high, so this returns true.
		 */
		public boolean isFitHeight(Bitmap bitmap) {
			return this.availableHeight >= ((float) bitmap.getHeight()) * (this.availableWidth / ((float) bitmap.getWidth()));
		}

		public void resetMatrix() {
			FrameEditorActivity.this.imageMatrix.set(this.savedMatrix);
			updateBounds();
			invalidate();
		}

		/**
		 * Builds a new bitmap with the matrix applied and filtering on, then hands it to
		 * applyBitmap.
		 */
		public void applyMatrixToBitmap(Matrix orientationMatrix) {
			Bitmap b = Bitmap.createBitmap(
					FrameEditorActivity.this.originalBitmap2,
					0,
					0,
					FrameEditorActivity.this.originalBitmap2.getWidth(),
					FrameEditorActivity.this.originalBitmap2
							.getHeight(), orientationMatrix, true);
			FrameEditorActivity.applyBitmap(FrameEditorActivity.this, b);
		}

		public final String saveEditedImage() {
			int maxSize = AppUtils.getTargetSize(FrameEditorActivity.this.appContext, this.maxBitmapSize);
			float baseTranslateX;
			float baseTranslateY;
			float outputScale;
			Bitmap createBitmap;
			Canvas canvas;
			Matrix matrix;
			if (FrameEditorActivity.this.editMode == -1) {
				float w = (float) FrameEditorActivity.this.originalBitmap2.getWidth();
				float h = (float) FrameEditorActivity.this.originalBitmap2.getHeight();
				float scale;
				if (isFitHeight(FrameEditorActivity.this.originalBitmap2)) {
					scale = this.availableWidth / ((float) FrameEditorActivity.this.originalBitmap2.getWidth());
					// The int cast drops the fractional pixel of the horizontal offset.
					baseTranslateX = (int) ((FrameEditorActivity.this.canvasWidth - this.heightLimit) / 2.0f);
				} else {
					scale = this.availableHeight / ((float) FrameEditorActivity.this.originalBitmap2.getHeight());
					baseTranslateX = (FrameEditorActivity.this.canvasWidth / 2.0f) - (((float) FrameEditorActivity.this.originalBitmap2.getWidth()) * scale / 2.0f);
				}
				baseTranslateY = (FrameEditorActivity.this.canvasHeight + FrameEditorActivity.getScale(FrameEditorActivity.this)) / 2.0f
						- (((float) FrameEditorActivity.this.originalBitmap2.getHeight()) * scale / 2.0f);
				int w1 = (int) (w * scale);
				int h1 = (int) (h * scale);
				outputScale = ((float) maxSize) / ((float) Math.max(h1, w1));
				int w2 = (int) (w1 * outputScale);
				int h2 = (int) (h1 * outputScale);
				// A side that truncates to 0 falls back to the displayed size.
				createBitmap = Bitmap.createBitmap(w2 > 0 ? w2 : w1, h2 > 0 ? h2 : h1, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(createBitmap);
				matrix = new Matrix();
			} else {
				baseTranslateX = this.baseTranslateX;
				baseTranslateY = this.baseTranslateY;
				float w = (float) FrameEditorActivity.this.overlayBitmap.getWidth();
				float h = (float) FrameEditorActivity.this.overlayBitmap.getHeight();
				float scale;
				if (isFitHeight(FrameEditorActivity.this.overlayBitmap)) {
					// The smaller ratio keeps the overlay within both heightLimit across and minX
					// down.
					scale = Math.min(this.heightLimit / w, this.minX / h);
				} else {
					scale = this.baseScale;
				}
				int w1 = (int) (w * scale);
				int h1 = (int) (h * scale);
				outputScale = ((float) maxSize) / ((float) Math.max(h1, w1));
				int w2 = (int) (w1 * outputScale);
				int h2 = (int) (h1 * outputScale);
				createBitmap = Bitmap.createBitmap(w2 > 0 ? w2 : w1, h2 > 0 ? h2 : h1, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(createBitmap);
				matrix = new Matrix();
			}
			matrix.reset();
			// The output starts at the shown image's top-left corner, so screen coordinates are
			// shifted by the image offset first and scaled after; with the calls swapped the
			// offset would be scaled too. Example: an image shown 600x400 with maxSize 1280 gives
			// outputScale 1280/600 ≈ 2.13 and an output of 1280x853.
			matrix.postTranslate(-baseTranslateX, -baseTranslateY);
			matrix.postScale(outputScale, outputScale);
			canvas.setMatrix(matrix);
			drawContent(canvas);
			// This save holds the base matrix. Each sticker replaces the matrix, and the restore
			// below brings the base back, so the watermark is placed in screen coordinates and
			// mapped the same way as the photo.
			canvas.save();
			Matrix matrix3;
			for (int i = 0; i < stickerContainer.getChildCount(); i++) {
				matrix3 = new Matrix();
				View child = stickerContainer.getChildAt(i);
				StickerView stickerView;
				StickerData stickerData;
				TextStickerModel textStickerModel;
				if (child instanceof StickerView) {
					stickerView = (StickerView) child;
					stickerData = stickerView.getStickerData();
					matrix3.set(stickerData.getMatrix());
					// The sticker's own screen matrix comes first, then the same shift and scale
					// as the photo, so it lands where it was shown.
					matrix3.postTranslate(-baseTranslateX, -baseTranslateY);
					matrix3.postScale(outputScale, outputScale);
					canvas.setMatrix(matrix3);
					Bitmap stickerBitmap = stickerView.getSavedStickerBitmap();
					if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
						canvas.drawBitmap(stickerBitmap, stickerData.left, stickerData.top, stickerView.stickerPaint);
					}
				} else if (child instanceof TextStickerView) {
					TextStickerView textView = (TextStickerView) child;

					textStickerModel = textView.getTextData();
					if (!textStickerModel.hasTransform()) {
						matrix3.set(textStickerModel.getMatrix());

					}
					matrix3.postTranslate(-baseTranslateX, -baseTranslateY);
					matrix3.postScale(outputScale, outputScale);
					canvas.setMatrix(matrix3);
					TextStickerRenderer.draw(canvas, textStickerModel, FrameEditorActivity.this.canvasWidth);
				}
			}
			canvas.restore();
			if (getWaterMarkView(FrameEditorActivity.this) != null && !getWaterMarkView(FrameEditorActivity.this).isHidden()) {
				canvas.drawText(getWaterMarkView(FrameEditorActivity.this).getWaterMarkText(),
						getWaterMarkView(FrameEditorActivity.this).getWaterMarkPositionX(),
						getWaterMarkView(FrameEditorActivity.this).getWaterMarkPositionY(),
						getWaterMarkView(FrameEditorActivity.this).getWaterMarkTextPaint());

			}
			// Transparent paints need PNG to keep the alpha channel
			boolean includeExtensions = false;
			// A translucent paint leaves alpha in the result, and JPEG would drop it.
			if (FrameEditorActivity.this.blurView.borderPaint.getAlpha() < 255) {
				includeExtensions = true;
			}
			if (FrameEditorActivity.this.blurView.dashPaint.getAlpha() < 255) {
				includeExtensions = true;
			}
			String picPath = Environment.getExternalStorageDirectory().toString()
					+ FrameEditorActivity.this.getString(beautyroom.easy.blur.photo.auto.background.R.string.directory)
					+ String.valueOf(System.currentTimeMillis()) + (includeExtensions ? ".png" : ".jpg");
			File file = new File(picPath);
			file.getParentFile().mkdirs();
			// Write errors are only logged; the path is returned and the bitmap recycled either
			// way.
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
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Only the path leaves this method, so the output bitmap is freed here.
			createBitmap.recycle();
			return picPath;
		}

		/**
		 * Same mapping as saveEditedImage, but only StickerView children are drawn and the bitmap
		 * is returned unrecycled, so the caller owns it.
		 */
		public Bitmap renderBitmap() {
			int maxSize = AppUtils.getTargetSize(FrameEditorActivity.this.appContext, this.maxBitmapSize);
			float baseTranslateX;
			float baseTranslateY;
			float scaleFactor;
			Bitmap createBitmap;
			Canvas canvas;
			Matrix matrix;
			if (FrameEditorActivity.this.editMode == -1) {
				float bitmapWidth2 = (float) FrameEditorActivity.this.originalBitmap2.getWidth();
				float bitmapHeight2 = (float) FrameEditorActivity.this.originalBitmap2.getHeight();
				float fitScale;
				if (isFitHeight(FrameEditorActivity.this.originalBitmap2)) {
					fitScale = this.availableWidth / ((float) FrameEditorActivity.this.originalBitmap2.getWidth());
					baseTranslateX = (int) ((FrameEditorActivity.this.canvasWidth - this.heightLimit) / 2.0f);
				} else {
					fitScale = this.availableHeight / ((float) FrameEditorActivity.this.originalBitmap2.getHeight());
					baseTranslateX = FrameEditorActivity.this.canvasWidth / 2.0f
							- (((float) FrameEditorActivity.this.originalBitmap2.getWidth()) * fitScale) / 2.0f;
				}
				baseTranslateY = (FrameEditorActivity.this.canvasHeight + FrameEditorActivity.getScale(FrameEditorActivity.this)) / 2.0f
						- (((float) FrameEditorActivity.this.originalBitmap2.getHeight()) * fitScale) / 2.0f;
				int targetWidth2 = (int) (bitmapWidth2 * fitScale);
				int targetHeight2 = (int) (bitmapHeight2 * fitScale);
				scaleFactor = ((float) maxSize) / ((float) Math.max(targetHeight2, targetWidth2));
				int outWidth = (int) (targetWidth2 * scaleFactor);
				int outHeight = (int) (targetHeight2 * scaleFactor);
				createBitmap = Bitmap.createBitmap(outWidth > 0 ? outWidth : targetWidth2, outHeight > 0 ? outHeight : targetHeight2, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(createBitmap);
				matrix = new Matrix();
			} else {
				baseTranslateX = this.baseTranslateX;
				baseTranslateY = this.baseTranslateY;
				float bitmapWidth = (float) FrameEditorActivity.this.overlayBitmap.getWidth();
				float bitmapHeight = (float) FrameEditorActivity.this.overlayBitmap.getHeight();
				float fitScale;
				if (isFitHeight(FrameEditorActivity.this.overlayBitmap)) {
					fitScale = Math.min(this.heightLimit / bitmapWidth, this.minX / bitmapHeight);
				} else {
					fitScale = baseScale;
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
				Matrix matrix3 = new Matrix();
				View child = FrameEditorActivity.this.stickerContainer.getChildAt(i);
				if (child instanceof StickerView) {
					StickerView stickerView = (StickerView) child;
					StickerData stickerData = stickerView.getStickerData();
					matrix3.set(stickerData.getMatrix());
					matrix3.postTranslate(-baseTranslateX, -baseTranslateY);
					matrix3.postScale(scaleFactor, scaleFactor);
					canvas.setMatrix(matrix3);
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
			Bitmap previousBitmap = FrameEditorActivity.this.originalBitmap2;
			// Only right and bottom are clamped to the image; left and top are used as given. An
			// empty or inverted rectangle leaves everything unchanged. Example: right 1200 on a
			// 1000-wide image becomes 1000.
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
					FrameEditorActivity.this.originalBitmap2 = Bitmap.createBitmap(previousBitmap, left, top, dispWidth,
							dispHeight);
					// Both fields now point at the cropped bitmap.
					FrameEditorActivity.this.originalBitmap = FrameEditorActivity.this.originalBitmap2;
					FrameEditorActivity.getCutHelper(FrameEditorActivity.this).setBitmap(FrameEditorActivity.this.originalBitmap2);
					// The stored transform is applied again only when it has a non-zero offset.
					if (FrameEditorActivity.getTransformState(FrameEditorActivity.this).translateY != 0
							|| FrameEditorActivity.getTransformState(FrameEditorActivity.this).translateX != 0) {
						FrameEditorActivity.getCutHelper(FrameEditorActivity.this)
								.applyStickerTransform(FrameEditorActivity.getTransformState(FrameEditorActivity.this));
					}
					FrameEditorActivity.getCutHelper(FrameEditorActivity.this)
							.refreshEditMode(FrameEditorActivity.getSelectedIndex(FrameEditorActivity.this),
									FrameEditorActivity.getTransformState(FrameEditorActivity.this));
					FrameEditorActivity.this.blurView.borderPaint.setAlpha(FrameEditorActivity.getAlpha(FrameEditorActivity.this));
					// Bitmap.createBitmap can return the source itself when the crop covers all of
					// it, and recycling it then would free the bitmap now in use.
					if (previousBitmap != FrameEditorActivity.this.originalBitmap2) {
						previousBitmap.recycle();
					}
					// Size and rect are taken from the cropped bitmap before the view size, guide
					// paths and scale matrix are rebuilt.
					this.imageHeight = (float) FrameEditorActivity.this.originalBitmap2.getHeight();
					this.imageWidth = (float) FrameEditorActivity.this.originalBitmap2.getWidth();
					this.imageRect.set(0.0f, 0.0f, this.imageWidth, this.imageHeight);
					updateViewSize();
					buildGuidePaths();
					setScaleMatrix(0);
				}
			}
		}
	}

	/**
	 * Rendering runs off the UI thread, and the progress dialog stays up from onPreExecute to
	 * onPostExecute.
	 */
	public class BlurBitmapTask extends AsyncTask<Void, Void, Bitmap> {
		@Override
		public Bitmap doInBackground(Void... params) {
			return FrameEditorActivity.this.blurView.renderBitmap();
		}

		@Override
		public void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			FrameEditorActivity.getProgressDialog(FrameEditorActivity.this).dismiss();
			// Sticker views are drawn into the rendered bitmap, so the container is emptied before
			// the bitmap goes to blurView.
			stickerContainer.removeAllViews();
			if (!FrameEditorActivity.getPreviewViews(FrameEditorActivity.this).isEmpty()) {
				FrameEditorActivity.refreshFrameLayout(FrameEditorActivity.this);
			}
			FrameEditorActivity.setTextSticker(FrameEditorActivity.this, null);
			FrameEditorActivity.this.blurView.setBlurEraserBitmap(bitmap);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			FrameEditorActivity.getProgressDialog(FrameEditorActivity.this).show();
		}
	}

	public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {

		/**
		 * Every child added to the watched group is cast to DecorateView, so any other view there
		 * throws ClassCastException.
		 */
		@Override
		public void onChildViewAdded(View parent, View child) {
			((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnTouchUpListener() {

				@Override
				public void onTouchUp(DecorateItem decoarteItem) {
					decoarteItem.setMatrix(FrameEditorActivity.this.getDecorateMatrix());

				}
			});
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {

		}
	}
}
