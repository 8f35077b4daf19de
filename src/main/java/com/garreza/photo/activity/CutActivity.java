/*
 * Loads the picture, from a file with its rotation or from the app file, as a mutable ARGB bitmap.
 * Its long side is at most 1024 px except for caller 999, and CutView is built on it.
 * CutEraserFragment drives the view through the presenter methods here (mode, brush size,
 * hardness, zoom, undo and redo). CutView reports each finished stroke, undo and redo back, so the
 * panel's undo and redo buttons follow its history. save writes CutView's bitmap, routes by from
 * and always ends with RESULT_OK.
 */
package com.garreza.photo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import app.blur.effect.CutEraserFragment;
import app.blur.effect.tools.eraser.EraserCallback;
import app.blur.effect.tools.eraser.EraserView;
import app.common.core.kit.media.image.BitmapDecoder;
import app.photo.core.util.AppUtils;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * Cuts a photo out: the brush erases (makes transparent) or restores parts of the picture, the zoom
 * tool moves and scales it. Save writes the cut-out as a PNG with transparency to the app file
 * "tmp191119" and returns RESULT_OK.
 *
 * Extras: "path" + "orientationImage" (a picture file), or no path and the picture in "tmp191119"
 * (MainActivity after the crop screen: "from" -5 / -4 / -3; MotionFragment: "from" 999).
 * "from" -2 comes from FrameEditorActivity (the cut-out becomes a sticker there). After saving,
 * "from" -3 opens FrameEditorActivity on the cut-out ("fromFrame" -3, with the "shop" extras passed
 * on), and the other MainActivity entries open SaveAndShareActivity with a copy in the save folder.
 */
public class CutActivity extends AppCompatActivity implements CutEraserFragment.EraserPresenter, EraserCallback {
    /**
     * App-private file shared with the callers: read when no path is given and overwritten by
     * every save.
     */
    private static final String CUT_FILE = "tmp191119";
    private static final String ERASER_FRAGMENT_TAG = "cutEraserFragment";
    /**
     * Longest side in pixels of a decoded picture, and of a loaded one unless from is 999.
     */
    private static final int MAX_SIZE = 1024;
    /**
     * Starting brush diameter in dp and hardness (0 to 100), given to both the view and the panel
     * so they begin in step.
     */
    private static final int DEFAULT_SIZE = 40;
    private static final int DEFAULT_HARDNESS = 50;

    private CutView cutView;
    private EraserView eraserView;
    /**
     * Caller code from the "from" extra, 0 when absent; it decides the size limit in loadBitmap
     * and where save goes next.
     */
    private int from;
    /**
     * Picture file path, or null to read CUT_FILE instead; save passes it on as selectedImagePath.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);

        Intent intent = getIntent();
        from = intent.getIntExtra("from", 0);
        path = intent.getStringExtra("path");

        // loadBitmap reads path and from, so both must be set before this call.
        Bitmap bitmap = loadBitmap(intent.getIntExtra("orientationImage", 0));
        if (bitmap == null) {
            Toast.makeText(this, R.string.image_load_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        cutView = new CutView(this, bitmap);
        cutView.setBrushSize(DEFAULT_SIZE);
        cutView.setHardness(DEFAULT_HARDNESS);
        // Each finished stroke, undo or redo refreshes the panel's undo and redo buttons.
        cutView.setOnHistoryChangedListener(this::updateHistoryButtons);
        FrameLayout canvasContainer = findViewById(R.id.cut_canvas_container);
        canvasContainer.addView(cutView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // The fragment needs its presenter before its view is created, also when it was restored.
        CutEraserFragment fragment = (CutEraserFragment) getSupportFragmentManager().findFragmentByTag(ERASER_FRAGMENT_TAG);
        // A restored panel is found by its tag instead of being added a second time.
        if (fragment == null) {
            fragment = CutEraserFragment.newInstance(DEFAULT_SIZE, DEFAULT_HARDNESS);
            fragment.setPresenter(this);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.cut_tools_container, fragment, ERASER_FRAGMENT_TAG)
                    .commit();
        } else {
            fragment.setPresenter(this);
        }
        // The callback is set on every create, for a new panel and a restored one alike.
        fragment.setCallback(this);

        findViewById(R.id.btn_cut_close).setOnClickListener(v -> finish());
        findViewById(R.id.btn_cut_save).setOnClickListener(v -> save());
        // The swap control turns the eraser into restore and back (the fragment's toggle receiver).
        ((CompoundButton) findViewById(R.id.btn_cut_toggle)).setOnCheckedChangeListener((button, on) -> LocalBroadcastManager
                .getInstance(this).sendBroadcast(new Intent(CutEraserFragment.BROADCAST_TOGGLE_INTENT_FILTER).putExtra("isToggle", on)));
    }

    /**
     * Decodes the picture, limits its long side to MAX_SIZE except for caller 999, and returns a
     * mutable ARGB_8888 copy with alpha; null when decoding fails or throws.
     */
    public final Bitmap loadBitmap(int orientation) {
        Bitmap bitmap = null;
        try {
            if (path != null) {
                bitmap = AppUtils.applyRotation(BitmapDecoder.decodeScaled(new File(path), MAX_SIZE), path, orientation);
            } else {
                // A missing CUT_FILE throws FileNotFoundException, which the outer catch turns
                // into a null result; the stream is closed either way.
                try (InputStream stream = openFileInput(CUT_FILE)) {
                    bitmap = BitmapFactory.decodeStream(stream);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return null;
        }
        // MotionFragment puts the cut-out back at its own size, so its picture keeps its size.
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // e.g. 2048x1536 scales by 0.5 to 1024x768; Math.max keeps a very thin picture at least 1
        // px wide.
        if (from != 999 && longest > MAX_SIZE) {
            float scale = (float) MAX_SIZE / longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        // CutView writes into this bitmap with setPixels, which needs a mutable bitmap, and reads
        // its pixels as ARGB ints.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // A decoded JPEG is marked opaque: without this the erased pixels would be saved opaque.
        bitmap.setHasAlpha(true);
        return bitmap;
    }

    public final void save() {
        // The view edits this bitmap in place, so it already holds every stroke.
        Bitmap result = cutView.getResult();
        try (FileOutputStream out = openFileOutput(CUT_FILE, MODE_PRIVATE)) {
            // PNG keeps the erased pixels transparent.
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.image_save_failed, Toast.LENGTH_SHORT).show();
            // After a write failure the screen stays open, so the cut is not lost.
            return;
        }
        // typeItem and package are passed on only together, and only when typeItem is present.
        if (from == -3) {
            Intent intent = new Intent(this, FrameEditorActivity.class);
            intent.putExtra("fromFrame", -3);
            intent.putExtra("selectedImagePath", path);
            intent.putExtra("orientationImage", getIntent().getIntExtra("orientationImage", 0));
            // The editor's MAX_SIZE is computed here; it is not this screen's 1024 limit.
            intent.putExtra("MAX_SIZE", AppUtils.getMaxSize(this, 1, 1500f));
            intent.putExtra("shop", getIntent().getBooleanExtra("shop", false));
            if (getIntent().hasExtra("typeItem")) {
                intent.putExtra("typeItem", getIntent().getStringExtra("typeItem"));
                intent.putExtra("package", getIntent().getStringExtra("package"));
            }
            startActivity(intent);
        } else if (from != -2 && from != 999) {
            File file = AppUtils.saveImage(this, result, true);
            if (file != null) {
                Intent intent = new Intent(this, SaveAndShareActivity.class);
                intent.putExtra("KEY_CHOOSE", file.getAbsolutePath());
                startActivity(intent);
            }
        }
        // MotionFragment only reads the file when the result carries an Intent.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Mirrors CutView's undo and redo stacks onto the panel; until attachView supplies the panel's
     * view nothing is updated.
     */
    public final void updateHistoryButtons() {
        if (eraserView != null) {
            eraserView.setUndoEnabled(cutView.canUndo());
            eraserView.setRedoEnabled(cutView.canRedo());
        }
    }

    /**
     * The panel's eraser and restore choices only switch the brush mode; strokes already made stay
     * as they are.
     */
    @Override
    public void selectEraser() {
        cutView.setMode(CutView.MODE_ERASE);
    }

    @Override
    public void selectRedraw() {
        cutView.setMode(CutView.MODE_RESTORE);
    }

    @Override
    public void setToolsEnabled(boolean enabled) {
        // Off means the zoom tool: touches then move and scale the picture instead of painting.
        cutView.setBrushEnabled(enabled);
        // Leaving zoom: the panel turned undo and redo off, give them back their state.
        if (enabled) {
            updateHistoryButtons();
        }
    }

    @Override
    public void attachView(EraserView eraserView) {
        this.eraserView = eraserView;
        // The panel may attach while cutView is still null, so the buttons are synced only once it
        // exists.
        if (cutView != null) {
            updateHistoryButtons();
        }
    }

    /**
     * While the size bar moves, a centred circle shows the new brush; commitSize hides it again.
     */
    @Override
    public void setSize(int size) {
        cutView.setBrushSize(size);
        cutView.showBrushPreview(true);
    }

    @Override
    public void commitSize() {
        cutView.showBrushPreview(false);
    }

    @Override
    public void setHardness(int hardness) {
        // Hardness changes show the same centred circle, drawn at the current brush size.
        cutView.setHardness(hardness);
        cutView.showBrushPreview(true);
    }

    @Override
    public void commitHardness() {
        cutView.showBrushPreview(false);
    }

    /**
     * undo and redo notify the history listener themselves, through restore.
     */
    @Override
    public void onUndo() {
        cutView.undo();
    }

    @Override
    public void onRedo() {
        cutView.redo();
    }

    /**
     * Shows the picture being cut over a chequered background. The brush changes the alpha of the
     * picture's pixels (erase) or copies them back from the original (restore); the work is done on
     * pixel arrays, one undo step per stroke.
     */
    public static class CutView extends View {
        public static final int MODE_ERASE = 0;
        public static final int MODE_RESTORE = 1;
        /**
         * At most 8 full pixel snapshots are kept for undo, and a ninth stroke drops the oldest.
         * Each holds width*height ints, e.g. 4 MB for 1024x1024.
         */
        private static final int MAX_HISTORY = 8;

        /**
         * The bitmap passed in, edited in place and returned by getResult.
         */
        private final Bitmap result;
        /**
         * Untouched pixels, the source that restore copies colour and alpha from.
         */
        private final int[] originalPixels;
        /**
         * Working copy: dabs change this array first and then push the changed rectangle into
         * result.
         */
        private final int[] pixels;
        private final int width;
        private final int height;
        private final ArrayList<int[]> undoStack = new ArrayList<>();
        private final ArrayList<int[]> redoStack = new ArrayList<>();
        /**
         * Maps bitmap to view. inverse maps touches back to bitmap pixels and must be recomputed
         * whenever matrix changes.
         */
        private final Matrix matrix = new Matrix();
        private final Matrix inverse = new Matrix();
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint checkerPaint = new Paint();
        private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;
        private int mode = MODE_ERASE;
        private boolean brushEnabled = true;
        private boolean brushPreview;
        private float brushSize;
        private int hardness;
        /**
         * Last touch point in view coordinates: the start of the next stroke segment and the
         * centre of the brush outline.
         */
        private float touchX = -1;
        private float touchY = -1;
        private boolean painting;
        /**
         * Zoom state from the previous move: finger distance and midpoint; 0 and -1 mean there is
         * none yet.
         */
        private float lastDistance;
        private float lastMidX;
        private float lastMidY;
        private Runnable onHistoryChangedListener;

        public CutView(Context context, Bitmap bitmap) {
            super(context);
            result = bitmap;
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            originalPixels = pixels.clone();
            density = context.getResources().getDisplayMetrics().density;
            checkerPaint.setColor(Color.LTGRAY);
            brushPaint.setColor(Color.RED);
            brushPaint.setStyle(Paint.Style.STROKE);
            brushPaint.setStrokeWidth(2 * density);
        }

        public void setOnHistoryChangedListener(Runnable listener) {
            onHistoryChangedListener = listener;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setBrushEnabled(boolean enabled) {
            brushEnabled = enabled;
        }

        /** Brush diameter in dp on screen (a seek bar value). */
        public void setBrushSize(int size) {
            // e.g. size 40 on a density-2 screen gives an 80 px circle; sizes below 1 count as 1.
            brushSize = Math.max(1, size) * density;
            invalidate();
        }

        /** 0 = soft edge over the whole brush, 100 = hard edge. */
        public void setHardness(int hardness) {
            // Clamped to 0..100; dab uses hardness/100 as the share of the radius at full
            // strength.
            this.hardness = Math.max(0, Math.min(100, hardness));
        }

        public void showBrushPreview(boolean show) {
            brushPreview = show;
            invalidate();
        }

        public Bitmap getResult() {
            return result;
        }

        public boolean canUndo() {
            return !undoStack.isEmpty();
        }

        public boolean canRedo() {
            return !redoStack.isEmpty();
        }

        public void undo() {
            if (canUndo()) {
                // The current pixels go onto redo before the snapshot is restored, so redo can
                // return to them.
                redoStack.add(pixels.clone());
                restore(undoStack.remove(undoStack.size() - 1));
            }
        }

        public void redo() {
            if (canRedo()) {
                undoStack.add(pixels.clone());
                restore(redoStack.remove(redoStack.size() - 1));
            }
        }

        private void restore(int[] state) {
            // Copies into the existing working array, so dab keeps writing the same array, then
            // redraws result from it whole.
            System.arraycopy(state, 0, pixels, 0, pixels.length);
            result.setPixels(pixels, 0, width, 0, 0, width, height);
            invalidate();
            notifyHistoryChanged();
        }

        private void notifyHistoryChanged() {
            if (onHistoryChangedListener != null) {
                onHistoryChangedListener.run();
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Fits the whole bitmap in the view, centred, and discards any zoom; e.g. 1000x500 in
            // a 500x500 view scales by 0.5 and moves down 125 px.
            float scale = Math.min((float) w / width, (float) h / height);
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - width * scale) / 2f, (h - height * scale) / 2f);
            matrix.invert(inverse);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cell = 12 * density;
            // Chequer: every other 12 dp cell, shifted by one cell on each row.
            for (int y = 0; y * cell < getHeight(); y++) {
                for (int x = y % 2; x * cell < getWidth(); x += 2) {
                    canvas.drawRect(x * cell, y * cell, (x + 1) * cell, (y + 1) * cell, checkerPaint);
                }
            }
            canvas.drawBitmap(result, matrix, bitmapPaint);
            // The centred preview takes priority over the outline that follows the finger.
            if (brushPreview) {
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, brushSize / 2f, brushPaint);
            } else if (painting) {
                canvas.drawCircle(touchX, touchY, brushSize / 2f, brushPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The brush flag decides whether touches paint or pan and zoom.
            if (brushEnabled) {
                return paint(event);
            }
            return zoom(event);
        }

        private boolean paint(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // One snapshot at the start of each stroke, so one undo removes a whole
                    // stroke; a new stroke also empties redo.
                    undoStack.add(pixels.clone());
                    if (undoStack.size() > MAX_HISTORY) {
                        undoStack.remove(0);
                    }
                    redoStack.clear();
                    painting = true;
                    dab(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (painting) {
                        // Dabs a quarter brush apart, so a fast stroke leaves no gaps.
                        float step = Math.max(1f, brushSize / 4f);
                        // e.g. a 40 px brush gives step 10, so a 35 px move gives count 3: dabs at
                        // 1/4, 2/4 and 3/4 of the way, then one at the end.
                        float distance = (float) Math.hypot(x - touchX, y - touchY);
                        int count = (int) (distance / step);
                        for (int i = 1; i <= count; i++) {
                            dab(touchX + (x - touchX) * i / (count + 1), touchY + (y - touchY) * i / (count + 1));
                        }
                        dab(x, y);
                    }
                    break;
                default:
                    // Any other action, including a second finger going down, ends the stroke, and
                    // only then is the history listener told.
                    if (painting) {
                        painting = false;
                        notifyHistoryChanged();
                    }
                    break;
            }
            // Stored after every action, so the next move fills in from this point.
            touchX = x;
            touchY = y;
            invalidate();
            return true;
        }

        // Applies the brush once, centred on a view point.
        private void dab(float viewX, float viewY) {
            float[] point = {viewX, viewY};
            // Point and radius are taken into bitmap pixels, so the brush keeps its screen size at
            // any zoom.
            inverse.mapPoints(point);
            float radius = inverse.mapRadius(brushSize / 2f);
            // Brush box clipped to the bitmap; a brush wholly outside gives left > right or top >
            // bottom, and nothing changes.
            int left = Math.max(0, (int) (point[0] - radius));
            int top = Math.max(0, (int) (point[1] - radius));
            int right = Math.min(width - 1, (int) Math.ceil(point[0] + radius));
            int bottom = Math.min(height - 1, (int) Math.ceil(point[1] + radius));
            if (left > right || top > bottom) {
                return;
            }
            float hard = hardness / 100f;
            for (int py = top; py <= bottom; py++) {
                for (int px = left; px <= right; px++) {
                    float d = (float) Math.hypot(px - point[0], py - point[1]) / radius;
                    if (d > 1f) {
                        continue;
                    }
                    // Full strength within hard*radius, then falling linearly to 0 at the edge; at
                    // hardness 50, d 0.5 gives 1 and d 0.75 gives 0.5. At hardness 100 every point
                    // passes the first test, so 1 - hard is never a zero divisor.
                    float strength = d <= hard ? 1f : (1f - d) / (1f - hard);
                    int index = py * width + px;
                    int current = pixels[index];
                    int alpha = current >>> 24;
                    if (mode == MODE_ERASE) {
                        // Erase scales the current alpha down, so repeated dabs fade further:
                        // alpha 255 at strength 0.5 becomes 128, then 64. The colour bits are
                        // kept.
                        int newAlpha = Math.round(alpha * (1f - strength));
                        pixels[index] = (newAlpha << 24) | (current & 0x00FFFFFF);
                    } else {
                        int original = originalPixels[index];
                        // Restore raises alpha toward the original, never lowers it, and takes the
                        // original colour; current 0, original 255 and strength 0.5 give 128.
                        int newAlpha = Math.max(alpha, Math.round((original >>> 24) * strength));
                        pixels[index] = (newAlpha << 24) | (original & 0x00FFFFFF);
                    }
                }
            }
            int w = right - left + 1;
            // Only the dab's rectangle is copied back: offset top*width+left with stride width
            // picks that rectangle out of the full array.
            result.setPixels(pixels, top * width + left, width, left, top, w, bottom - top + 1);
        }

        // One finger moves the picture, two fingers scale it around their middle.
        private boolean zoom(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                // Resetting on every finger change keeps the picture from jumping when the
                // midpoint or distance switches to other fingers.
                case MotionEvent.ACTION_POINTER_UP:
                    lastDistance = 0;
                    lastMidX = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // With one finger the midpoint is that finger; the first move after a reset
                    // only records it, so the picture does not jump.
                    float midX = event.getX(0);
                    float midY = event.getY(0);
                    if (event.getPointerCount() >= 2) {
                        midX = (event.getX(0) + event.getX(1)) / 2f;
                        midY = (event.getY(0) + event.getY(1)) / 2f;
                        float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                        // factor is relative to the previous move: fingers going from 100 to 120
                        // px apart scale by 1.2 around their middle.
                        if (lastDistance > 0) {
                            float factor = distance / lastDistance;
                            matrix.postScale(factor, factor, midX, midY);
                        }
                        lastDistance = distance;
                    }
                    if (lastMidX >= 0) {
                        matrix.postTranslate(midX - lastMidX, midY - lastMidY);
                    }
                    lastMidX = midX;
                    lastMidY = midY;
                    // Keeps inverse in step, so painting after a zoom hits the pixels under the
                    // finger.
                    matrix.invert(inverse);
                    invalidate();
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
