package app.editor.core.fragment;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.blur.effect.ImageEffects;
import app.blur.effect.MotionFragment;
import app.common.lib.ui.task.BackgroundTask;
import beautyroom.easy.blur.photo.auto.background.R;
import photo.common.lib.core.data.params.EffectParams;

/**
 * Light and colour adjustments (brightness, contrast, saturation, warmth) of the picture. Each
 * tool button opens a panel with one bar (0..200, 100 = unchanged); the done button or the
 * editor's back key (hasOpenPanel / closePanel) closes the panel and keeps the value. Apply
 * reports the adjusted picture through MotionFragment.Callback.onApply, cancel through
 * onClose(false).
 */
public class AdjustFragment extends Fragment {

    public static final int BRIGHTNESS = 0;
    public static final int CONTRAST = 1;
    public static final int SATURATION = 2;
    public static final int WARMTH = 3;

    public Bitmap sourceBitmap;
    public Bitmap previewSource;
    public EffectParams effectParams;
    public MotionFragment.Callback callback;
    public int[] levels = {100, 100, 100, 100};
    public int currentTool = -1;
    public ImageView previewView;
    public View panel;
    public TextView panelTitle;
    public SeekBar panelSeekBar;
    public BackgroundTask<Void, Void, Bitmap> previewTask;
    public boolean previewPending = false;

    public void setCallback(MotionFragment.Callback callback) {
        this.callback = callback;
    }

    /**
     * The picture to adjust (already carrying the filter settings params describes) and those
     * settings; the preview is redrawn with the current adjustments.
     */
    public void updatePreview(Bitmap bitmap, EffectParams params) {
        this.sourceBitmap = bitmap;
        this.effectParams = params;
        this.previewSource = null;
        renderPreview();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adjust, container, false);
        view.setClickable(true);
        previewView = view.findViewById(R.id.adjust_preview);
        panel = view.findViewById(R.id.adjust_panel);
        panelTitle = view.findViewById(R.id.adjust_panel_title);
        panelSeekBar = view.findViewById(R.id.adjust_seekbar);
        int[] clickable = {R.id.button_cancel_action, R.id.button_apply_action, R.id.adjust_brightness,
                R.id.adjust_contrast, R.id.adjust_saturation, R.id.adjust_warmth, R.id.adjust_panel_done};
        for (int id : clickable) {
            view.findViewById(id).setOnClickListener(this::myClickHandler);
        }
        panel.setVisibility(View.GONE);
        panelSeekBar.setMax(200);
        panelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && currentTool >= 0) {
                    levels[currentTool] = progress;
                    renderPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        renderPreview();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (previewTask != null) {
            previewTask.cancel(true);
            previewTask = null;
        }
        previewView = null;
        panel = null;
    }

    /** Handles the fragment's buttons (the editor forwards the clicks it does not know here). */
    public void myClickHandler(View view) {
        int id = view.getId();
        if (id == R.id.adjust_brightness) {
            openPanel(BRIGHTNESS, R.string.brightness);
        } else if (id == R.id.adjust_contrast) {
            openPanel(CONTRAST, R.string.contrast);
        } else if (id == R.id.adjust_saturation) {
            openPanel(SATURATION, R.string.saturation);
        } else if (id == R.id.adjust_warmth) {
            openPanel(WARMTH, R.string.warmth);
        } else if (id == R.id.adjust_panel_done) {
            closePanel();
        } else if (id == R.id.button_apply_action) {
            apply();
        } else if (id == R.id.button_cancel_action) {
            close();
        }
    }

    public void openPanel(int tool, int titleRes) {
        if (panel == null) {
            return;
        }
        currentTool = tool;
        panelTitle.setText(titleRes);
        panelSeekBar.setProgress(levels[tool]);
        panel.setVisibility(View.VISIBLE);
    }

    public boolean hasOpenPanel() {
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    /** Closes the open tool panel; its value stays applied. */
    public void closePanel() {
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
        currentTool = -1;
    }

    /**
     * Colour matrix of the current levels. Brightness adds up to +-100 to each channel, contrast
     * scales around mid grey (0..2x), saturation scales colourfulness (0..2x) and warmth moves
     * red up and blue down by up to 40.
     */
    public ColorMatrix buildMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        float saturation = levels[SATURATION] / 100.0f;
        matrix.setSaturation(saturation);
        float contrast = levels[CONTRAST] / 100.0f;
        float translate = (1.0f - contrast) * 128.0f + (levels[BRIGHTNESS] - 100);
        ColorMatrix contrastMatrix = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, translate,
                0, contrast, 0, 0, translate,
                0, 0, contrast, 0, translate,
                0, 0, 0, 1, 0});
        matrix.postConcat(contrastMatrix);
        float warmth = (levels[WARMTH] - 100) * 0.4f;
        ColorMatrix warmthMatrix = new ColorMatrix(new float[]{
                1, 0, 0, 0, warmth,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, -warmth,
                0, 0, 0, 1, 0});
        matrix.postConcat(warmthMatrix);
        return matrix;
    }

    /** The bitmap with the colour matrix applied to every pixel. */
    public static Bitmap applyMatrix(Bitmap source, ColorMatrix colorMatrix) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] m = colorMatrix.getArray();
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int a = c >>> 24;
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
            int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
            int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
            int na = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
            pixels[i] = (na << 24) | (nr << 16) | (ng << 8) | nb;
        }
        return ImageEffects.toBitmap(pixels, width, height);
    }

    private static int clamp(float value) {
        return value < 0 ? 0 : (value > 255 ? 255 : (int) value);
    }

    /** Redraws the preview (at most 640 px) off the main thread; a change made meanwhile follows. */
    public void renderPreview() {
        if (sourceBitmap == null || sourceBitmap.isRecycled() || previewView == null) {
            return;
        }
        if (previewTask != null && previewTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
            previewPending = true;
            return;
        }
        if (previewSource == null) {
            previewSource = ImageEffects.limitSize(sourceBitmap, 640);
        }
        final Bitmap input = previewSource;
        final ColorMatrix matrix = buildMatrix();
        previewTask = new BackgroundTask<Void, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(Void... voids) {
                return applyMatrix(input, matrix);
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                if (previewView != null) {
                    previewView.setImageBitmap(bitmap);
                }
                if (previewPending) {
                    previewPending = false;
                    renderPreview();
                }
            }
        };
        previewTask.execute();
    }

    public void apply() {
        if (callback == null) {
            return;
        }
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            callback.onClose(false);
            return;
        }
        callback.onApply(applyMatrix(sourceBitmap, buildMatrix()));
    }

    /** Leaves without a result: the callback gets onClose(false), or the fragment removes itself. */
    public void close() {
        if (callback != null) {
            callback.onClose(false);
        } else if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
