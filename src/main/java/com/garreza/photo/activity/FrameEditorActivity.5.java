package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import beautyroom.easy.blur.photo.auto.background.R;
import com.garreza.photo.widgets.canvas.WaterMarkView;
import com.garreza.photo.widgets.textsticker.DecorateView;
import com.garreza.photo.widgets.textview.TextViewMainFont;

import app.common.core.adapter.ItemListAdapter;
import app.common.core.adapter.PatternAdapter;
import app.common.core.adapter.WatermarkAdapter;
import app.common.core.data.OverlayItems;
import app.common.core.panel.AdjustPanel;
import app.common.core.panel.ColorPickerPanel;
import app.common.core.panel.FilterPanel;
import app.common.core.util.AppPrefs;
import app.common.core.util.AppUtils;
import app.common.core.view.sticker.EraserView;
import app.common.core.view.sticker.GlitchView;
import app.common.core.view.sticker.MaterialItem;
import app.common.core.view.sticker.StickerItemListener;
import app.common.core.view.sticker.StickerSelectionListener;
import app.common.core.view.sticker.StickerView;
import app.editor.core.draw.decor.effect.EffectParams;
import app.editor.core.draw.decor.effect.io.BitmapLoader;
import app.editor.core.draw.decor.model.DecorateData;
import app.editor.core.draw.decor.model.DecorateMatrix;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@TargetApi(13)
public class FrameEditorActivity extends d.m.a.c_2 implements StickerItemListener {
	public LinearLayout mainPanel;
	public LinearLayout eraserToolLayout;
	public Bitmap originalBitmap;
	public Matrix maskMatrix;
	public Matrix imageMatrix;
	public SeekBar opacitySlider;
	public LinearLayoutManager horizontalLayoutManager;
	public Matrix baseMatrix;
	public EraserView eraserView;
	public StickerView stickerView;
	public RecyclerView framesRecycler;
	public View overlayView;
	public boolean isEditable;
	public EditCanvasView blurView;
	public boolean isLoaded;
	public Animation showAnimation;
	public Animation hideAnimation;
	public Animation pageAnimation;
	public SeekBar alphaSlider;
	public View addBackgroundButton;
	public Button[] toolButtons;
	public FrameLayout stickerContainer;
	public FrameLayout overlayContainer;
	public String[] fontNames;
	public ImageView previewView;
	public ViewFlipper viewFlipper;
	public ImageView assetHintView;
	public StickerView currentSticker;
	public int selectedToolId;
	public GlitchView glitchView;
	public AdjustPanel adjustPanel;
	public ItemListAdapter stickerAdapter;
	public HorizontalScrollView toolScrollView;
	public ColorPickerPanel colorPicker;
	public ItemListAdapter bottomRuler;
	public List<MaterialItem> frameItems;
	public String imagePath;
	public FilterPanel filterPanel;
	public WaterMarkView waterMarkView;
	public int frameIndex;
	public Bitmap backupBitmap;
	public Bitmap resultBitmap;
	public EffectParams adjustParams;
	public SeekBar strengthSeekBar;
	public LinearLayout bottomBar2;
	public SeekBar colorBar;
	public int selectedTool;
	public TextView sizeText;
	public TextView infoText;
	public PatternAdapter colorPickerAdapter;
	public RecyclerView frameList3;
	public RecyclerView bottomRecycler;
	public ImageButton closeButton;
	public Bitmap originalBitmap2;
	public LinearLayout bottomPanel;
	public LinearLayout layerPanel;
	public int maxHeightRatio = 5;
	public int defaultIntensity = 3;
	public d.m.a.c_2 activityRef = this;
	public Context appContext = this;
	public int imageMode = 2;
	public Matrix transformMatrix = new Matrix();
	public List<String> fileList = new ArrayList<>();
	public boolean hasChanges = false;
	public boolean isLoadedInit = false;
	public boolean isEditableInit = true;

	/**
	 * Renders the blur canvas off the UI thread. The loading dialog is shown before the render and
	 * dismissed in onPostExecute, which runs on the UI thread, so view changes are made only
	 * there.
	 */
	public class BlurBitmapTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		public Bitmap doInBackground(Void... params) {
			// This runs on a worker thread, so blurView is read while the UI thread may still be
			// drawing it.
			return FrameEditorActivity.this.blurView.renderBitmap();
		}

		@Override
		public void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			FrameEditorActivity.getLoadingDialog(FrameEditorActivity.this).dismiss();
			// The sticker container is emptied only after the render has finished, so the sticker
			// views stay in place for the whole of renderBitmap.
			FrameEditorActivity.this.stickerContainer.removeAllViews();
			if (!FrameEditorActivity.getPreviewViews(FrameEditorActivity.this).isEmpty()) {
				FrameEditorActivity.refreshFrameLayout(FrameEditorActivity.this);
			}
			FrameEditorActivity.setTextSticker(FrameEditorActivity.this, null);
			// The rendered bitmap is handed back to the same view after its stickers are cleared.
			FrameEditorActivity.this.blurView.setBlurEraserBitmap(result);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			FrameEditorActivity.getLoadingDialog(FrameEditorActivity.this).show();
		}
	}

	/**
	 * The scan cannot be requested in the constructor. The connection opens there, the scan is
	 * issued once the service reports it is connected, and the connection is released after the
	 * scan completes.
	 */
	public final class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {

		public String mimeType;
		public String filePath;
		public MediaScannerConnection connection;

		public MediaScanHelper(Context context, File file, String mime) {
			this.filePath = file.getAbsolutePath();
			this.connection = new MediaScannerConnection(context, this);
			this.connection.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			this.connection.scanFile(this.filePath, this.mimeType);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			this.connection.disconnect();
		}
	}

	/**
	 * Every child added to the sticker container is cast to DecorateView, so only DecorateView
	 * instances may be added there or the cast throws.
	 */
	public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {

		@Override
		public void onChildViewAdded(View parent, View child) {
			DecorateView decorateView = (DecorateView) child;
			decorateView.setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
				@Override
				public void onTouchUp(DecorateData data) {
					// On each touch-up the current canvas transform is stored in the view's data,
					// so later matrix rebuilds start from where the user left it.
					data.setCanvasMatrix(FrameEditorActivity.this.getTransformMatrix());
				}
			});
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
		}
	}

	/**
	 * Returns to page 9 and drops pending sticker edits. selectedToolId is cleared only when the
	 * page actually changes.
	 */
	public final void resetToDefaultMode() {
		removeStickerViews();
		this.finishEditing(false);
		this.hasChanges = false;
		if (this.viewFlipper.getDisplayedChild() != 9) {
			this.showPage(9);
			selectedToolId = -1;
		}

		if (mainPanel.isShown() && stickerView != null) {
			stickerView.setViewSelected(false);
		}
	}

	/**
	 * Keeps at most one sticker selected. The given sticker is selected separately because callers
	 * may pass one that is not yet in the container.
	 */
	public void selectSticker(StickerView sticker) {
		if (this.stickerContainer != null && this.stickerContainer.getChildCount() > 0) {
			for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
				View childView = this.stickerContainer.getChildAt(i);
				if (childView != null && childView instanceof StickerView) {
					((StickerView) childView).setViewSelected(false);
				}
			}
		}

		sticker.setViewSelected(true);
	}

	/**
	 * The watermark container is brought to front after the sticker container, so it ends up above
	 * it. The hierarchy listener must be set before any sticker is added, or that child misses its
	 * touch-up hook.
	 */
	public final void initContainers() {
		this.stickerContainer = this.findViewById(R.id.sticker_view_container);
		this.stickerContainer.bringToFront();
		this.stickerContainer.setOnHierarchyChangeListener(new DecorateChildListener());

		this.overlayContainer = this.findViewById(R.id.watermark_view_container);
		this.overlayContainer.bringToFront();
	}

	/**
	 * editMode picks the item layout, hands the adapter the file list, and shows
	 * addBackgroundButton. Otherwise the btnAddBackground view is hidden.
	 */
	public final void setupPatternList(List<MaterialItem> items, final boolean editMode) {
		LinearLayout recyclerLayout = this.findViewById(R.id.pattern_container);

		int filterType = editMode ? R.layout.item_frame_03 : R.layout.item_frame_02;
		PatternAdapter adapter = this.colorPickerAdapter = new PatternAdapter(items,
				this.activityRef, editMode, filterType);
		if (editMode) {
			adapter.setFileList(this.fileList);
		}

		this.colorPickerAdapter.setOnItemClickListener((column, position) -> onCutItemSelected(editMode, column, position));
		this.colorPickerAdapter.setOnTabChangeListener((newTab, prevTab) -> onPatternTabChanged(newTab, prevTab));
		LinearLayoutManager manager = new LinearLayoutManager(this.appContext);
		manager.v2(0);
		LayoutAnimationController anim = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
		(editMode ? this.addBackgroundButton
				: this.findViewById(R.id.btnAddBackground))
				.setVisibility(editMode ? View.VISIBLE : View.GONE);
		this.frameList3 = this.findViewById(R.id.recyclerView_pattern);
		this.frameList3.setLayoutManager(manager);
		this.frameList3.setLayoutAnimation(anim);
		this.frameList3.setAdapter(this.colorPickerAdapter);
		this.frameList3.setItemAnimator(new d.t.c.c_2());
	}

	/**
	 * frameList3 must already be set, by setupPatternList, before this runs.
	 */
	public final void setupOverlayList(List<MaterialItem> frameItems, final boolean editMode) {
		LinearLayout patternLayout = this.findViewById(R.id.pattern_container);
		this.bottomRuler = new ItemListAdapter(frameItems, this, R.layout.item_overlay_pattern);
		(this.bottomRuler).setShowNone(true);
		(this.bottomRuler).setShowLock(false);
		(this.bottomRuler).setShowBorder(true);
		(this.bottomRuler).setShowTitle(false);
		(this.bottomRuler).setOnItemClickListener((column, position) -> onOverlayItemClick(editMode, column, position));
		LayoutAnimationController anim = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
		this.horizontalLayoutManager = new LinearLayoutManager(this, 0, false);
		this.bottomRecycler = this.findViewById(R.id.rcv_frame_overlay_list);
		this.frameList3.setLayoutAnimation(anim);
		this.bottomRecycler.setLayoutManager(horizontalLayoutManager);
		this.bottomRecycler.setAdapter(bottomRuler);
	}

	/**
	 * The selection is updated on the calling thread. The bitmap is then loaded on a new plain
	 * thread, not the UI thread.
	 */
	public final void applyPatternAsync(final MaterialItem frame, final int colorId) {
		this.colorPickerAdapter.setSelectedPosition(colorId);
		(new Thread(() -> loadFrameBitmap(frame, colorId))).start();
	}

	public final void setupOverlayTransparency() {
		((Button) this.findViewById(R.id.button_overlay)).setVisibility(View.VISIBLE);
		LinearLayout transparentLayout = this.findViewById(R.id.ll_editor_overlay_transparent);
		stickerAdapter = new ItemListAdapter(OverlayItems.items, this, R.layout.item_overlay_pattern);
		stickerAdapter.setShowLock(false);
		stickerAdapter.setShowBorder(true);

		stickerAdapter.setOnItemClickListener((column, position) -> updateLayerVisibility(transparentLayout, column, position));
		horizontalLayoutManager = new LinearLayoutManager(this, 0, false);
		RecyclerView overlayList = this.findViewById(R.id.rcv_overlay_list);
		overlayList.setLayoutManager(horizontalLayoutManager);
		overlayList.setAdapter(stickerAdapter);
		SeekBar transparencyBar = this.findViewById(R.id.skb_overlay_transparent);
		AppUtils.applySeekBarStyle(this, transparencyBar);
		transparencyBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Alpha is applied once when the drag ends, not on every progress step.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				FrameEditorActivity.getCutHelper(FrameEditorActivity.this).setBackgroundAlpha(progress);
			}
		});
	}

	public final void bindPanelClickListeners() {
		closeButton.setOnClickListener(view -> onCloseButtonClick(view));
		bottomPanel.setOnClickListener(view -> onBottomPanelClick(view));
		layerPanel.setOnClickListener(view -> onLayerPanelClick(view));
		eraserToolLayout.setOnClickListener(view -> onEraserToolClick(view));
	}

	/**
	 * The delete and zoom control icons are decoded once and shared by every sticker. Type 0 loads
	 * from assets, type 2 from a file path, and any other type uses the item's own bitmap.
	 */
	@Override
	public void addStickerItem(MaterialItem item, int position) {
		if (this.backupBitmap == null) {
			this.backupBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_delete);
		}

		if (this.resultBitmap == null) {
			this.resultBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_zoom);
		}

		if (item.getType() == 0) {
			Bitmap stickerBitmap = BitmapLoader.loadFromAssets(this, item.assetPath, -1);
			if (stickerBitmap == null) {
				Toast.makeText(this, this.getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
			} else {
				this.currentSticker = new StickerView(this, stickerBitmap, null, this.backupBitmap, this.resultBitmap, item.stickerId, null);
				this.currentSticker.setTextAndStickerSelectedListner(StickerSelectionListener.create(this.stickerContainer));
				this.currentSticker.setStickerViewEditModeListener(stickerEditModeListener);
				// selectSticker runs before addView, so its loop deselects only the stickers
				// already present.
				this.selectSticker(this.currentSticker);
				this.stickerContainer.addView(this.currentSticker);
				fitStickerToScreen(currentSticker);
			}
		} else if (item.getType() == 2) {
			Bitmap stickerBitmap = BitmapLoader.loadFromFile(item.filePath, -1);
			if (stickerBitmap != null) {
				// Only file stickers keep their path in the view.
				this.currentSticker = new StickerView(this, stickerBitmap, null, this.backupBitmap, this.resultBitmap, item.stickerId, item.filePath);
				this.currentSticker.setTextAndStickerSelectedListner(StickerSelectionListener.create(this.stickerContainer));
				this.currentSticker.setStickerViewEditModeListener(stickerEditModeListener);
				// A file sticker is not selected while selectedTool is -1 or -2.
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
				this.currentSticker = new StickerView(this, stickerBitmap, null, this.backupBitmap, this.resultBitmap, item.stickerId, null);
				this.currentSticker.setTextAndStickerSelectedListner(StickerSelectionListener.create(this.stickerContainer));
				this.currentSticker.setStickerViewEditModeListener(stickerEditModeListener);
				this.selectSticker(this.currentSticker);
				this.stickerContainer.addView(this.currentSticker);
				fitStickerToScreen(currentSticker);
			}
		}

		// This runs even when the bitmap failed to load and a toast was shown.
		this.hasChanges = true;
		this.showStickerHeader();
	}

	/**
	 * The list starts with item 0 selected. Each click moves the selection and ends watermark
	 * editing.
	 */
	public final void setupWatermarkList() {
		final WatermarkAdapter adapter = new WatermarkAdapter(this.frameItems, this, R.layout.item_watermark);

		adapter.setShowLock(true);
		adapter.setShowDownload(false);
		adapter.setShowTitle(false);
		adapter.setSelectedPosition(0);
		adapter.setOnItemClickListener(new ItemListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(MaterialItem item, int position) {
				adapter.setSelectedPosition(position);
				FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).setEditing(false);
			}
		});
		this.framesRecycler.setAdapter(adapter);

		this.framesRecycler.setItemAnimator(new d.t.c.c_2());
		this.refreshWatermark();

		this.overlayView.setOnClickListener(view -> onWatermarkMenuClick(adapter, view));
	}

	public final void applyFrameAt(MaterialItem frame, int i) {
		this.bottomRuler.setSelectedPosition(i);
		this.applyResultBitmap(loadAssetBitmap(frame.getFramePath()), i);
	}

	public final void showStickerHeader() {
		if (isEditableInit) {
			hideEditorControls();
			((ImageButton) findViewById(R.id.button_save_pip_image))
					.setImageDrawable(getResources().getDrawable(R.drawable.ic_done_white));
			((TextViewMainFont) findViewById(R.id.textView_header)).setText("Sticker");
			showStickerControls();
		}
	}

	/**
	 * Both bars do nothing while no eraser controller exists, and in that case nothing is
	 * persisted either.
	 */
	public final void bindEraserSeekBars() {
		this.strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (FrameEditorActivity.getEraserController(FrameEditorActivity.this) != null) {
					EraserView eraser = FrameEditorActivity.getEraserController(FrameEditorActivity.this);
					FrameEditorActivity activity = FrameEditorActivity.this;
					// Progress is mapped onto 0..width/5 of the active sticker's image, using
					// integer division. For example, a width of 1000 gives an upper bound of 200,
					// and a width of 999 gives 199.
					eraser.setSizeEraser((int) activity.mapProgress(progress, 0.0F,
							FrameEditorActivity.getActiveSticker(activity).image.getWidth() / 5));
					// The label and the size preview show the raw progress, not the mapped eraser
					// size.
					FrameEditorActivity.getTitleText(FrameEditorActivity.this).setText("" + progress);
					FrameEditorActivity.getSizePaint(FrameEditorActivity.this).setSize(progress);
					// Stored under "sizeEraserSticker" so the size survives restarts.
					AppPrefs.putInt(FrameEditorActivity.this, "sizeEraserSticker", progress);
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
		this.colorBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (FrameEditorActivity.getEraserController(FrameEditorActivity.this) != null) {
					// Hardness uses the raw progress with no mapping, and is persisted under
					// "hardnessEraser".
					FrameEditorActivity.getEraserController(FrameEditorActivity.this).setHardnessEraser(progress);
					FrameEditorActivity.getHardnessText(FrameEditorActivity.this).setText("" + progress);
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
		this.opacitySlider.setOnSeekBarChangeListener(seekBarListener);
		this.alphaSlider.setOnSeekBarChangeListener(seekBarListener);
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
	 * Unlike applyFrameAt, this tolerates bottomRuler not yet being created.
	 */
	public final void applyResourceFrame(int position, int imageResId) {
		ItemListAdapter adapter = this.bottomRuler;
		if (adapter != null) {
			adapter.setSelectedPosition(position);
		}
		this.applyResultBitmap(BitmapFactory.decodeResource(getResources(), imageResId), position);
	}

	/**
	 * A free layout hides the blender button and the bottom bar. The other branch shows the bar
	 * again but leaves the blender button as it is.
	 */
	public final void updateTransparencyLabel(boolean isFree) {
		if (isFree) {
			this.findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
			this.bottomBar2.setVisibility(View.GONE);
			this.sizeText.setText(this.getString(R.string.transparent_photo));
		} else {
			this.bottomBar2.setVisibility(View.VISIBLE);
			this.sizeText.setText(this.getString(R.string.transparent_frame));
		}
	}

	public final void applyBlurEffect() {
		this.showPage(9);
		Bitmap src = this.originalBitmap2;
		// The edited original is used only if it exists, is not recycled, and imageMode is 0 or 2.
		// Otherwise originalBitmap2 is used. imageMode starts at 2.
		if (this.originalBitmap != null && !this.originalBitmap.isRecycled() && (this.imageMode == 0 || this.imageMode == 2)) {
			src = this.originalBitmap;
		}

		showBlurFragment("blur", src, null);
		this.selectedToolId = -1;
	}

	public final void checkSaveLibLoaded() {
		if (this.originalBitmap2 == null) {
			Toast toast = Toast.makeText(this.appContext, this.getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
			// 17 is Gravity.CENTER. Each offset is halved.
			toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
			// The activity closes whenever originalBitmap2 is missing.
			this.finish();
		}
	}

	public final void applyColorSplash() {
		Bitmap src = this.originalBitmap2;
		if (this.originalBitmap != null && !this.originalBitmap.isRecycled() && (this.imageMode == 0 || this.imageMode == 2)) {
			src = this.originalBitmap;
		}

		this.showBlurFragment("colorSplash", src, null);
	}

	/**
	 * The matrix argument only decides whether anything runs. Stickers with no saved matrix are
	 * left untouched.
	 */
	public void applyMatrixToStickers(Matrix matrix) {
		if (matrix != null && this.stickerContainer != null && this.stickerContainer.getChildCount() > 0) {
			int childCount = this.stickerContainer.getChildCount();

			for (int i = 0; i < childCount; ++i) {
				DecorateView child = (DecorateView) this.stickerContainer.getChildAt(i);
				DecorateData data = child.getData();
				DecorateMatrix savedMatrix = data.getSavedMatrix();
				if (savedMatrix != null) {
					child.setMatrix(savedMatrix);
					DecorateMatrix combined = new DecorateMatrix(data.getBaseMatrix());
					// postConcat applies transformMatrix after the base matrix. For example, a
					// base of translate(10,0) followed by a transform of scale 2 maps the point
					// (0,0) to (20,0).
					combined.postConcat(this.transformMatrix);
					child.setMatrix(combined);
					// postInvalidate is used because it may be called from a thread other than the
					// UI thread.
					child.postInvalidate();
				}
			}
		}
	}
}
