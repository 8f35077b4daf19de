/*
 * Decodes the photo once into an original bitmap that is never changed afterwards. Every control
 * change calls render, which builds a fresh result from the original, shows it and keeps it for
 * save. The two seek bars share one listener, and each colour swatch updates selectedColor before
 * rendering. slim remaps columns on the CPU, while tint runs a GPUImage colour-blend pass.
 */
package com.garreza.photo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import app.common.core.kit.media.image.BitmapDecoder;
import app.photo.core.util.AppUtils;
import beautyroom.easy.blur.photo.auto.background.R;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBlendFilter;

/**
 * Beauty editor for one photo (extras "path", "orientationImage"): the slim control narrows the
 * middle of the picture while its left and right edges stay in place. With "HairColor" true it also
 * tints the photo with a chosen hair colour (colour blend: the photo's light and shade, the
 * colour's hue). Save writes the result to the save folder and opens SaveAndShareActivity.
 */
public class SlimBodyActivity extends AppCompatActivity {
    private static final int[] HAIR_COLORS = {0xFF6B3A1E, 0xFFB5651D, 0xFFE8C170, 0xFFB22222, 0xFF8E44AD,
            0xFF1E5AA8, 0xFFE75480, 0xFF2E2E2E};

    private Bitmap original;
    /**
     * Holds the bitmap on screen and the one save writes. It starts as original itself, so saving
     * before any change writes the unchanged photo.
     */
    private Bitmap result;
    private ImageView imageView;
    private SeekBar slimSeekBar;
    private SeekBar intensitySeekBar;
    private boolean hairColor;
    private int selectedColor = HAIR_COLORS[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slim_body);

        String path = getIntent().getStringExtra("path");
        int orientation = getIntent().getIntExtra("orientationImage", 0);
        hairColor = getIntent().getBooleanExtra("HairColor", false);
        if (path != null) {
            // The photo is decoded at a size bounded by AppUtils.getMaxSize and then rotated by
            // the given orientation. A missing path leaves original null, which leads to the toast
            // below.
            original = AppUtils.applyRotation(BitmapDecoder.decodeScaled(new File(path),
                    AppUtils.getMaxSize(this, 1, 1500f)), path, orientation);
        }
        if (original == null) {
            Toast.makeText(this, R.string.image_load_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        original = original.copy(Bitmap.Config.ARGB_8888, true);
        result = original;

        imageView = findViewById(R.id.img_slim_photo);
        imageView.setImageBitmap(result);
        findViewById(R.id.btn_slim_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_slim_save).setOnClickListener(v -> save());

        SeekBar.OnSeekBarChangeListener listener = AppUtils.onRelease(this::render);
        slimSeekBar = findViewById(R.id.seekbar_slim);
        slimSeekBar.setOnSeekBarChangeListener(listener);
        intensitySeekBar = findViewById(R.id.seekbar_hair_intensity);
        intensitySeekBar.setOnSeekBarChangeListener(listener);

        findViewById(R.id.layout_hair_color).setVisibility(hairColor ? View.VISIBLE : View.GONE);
        if (hairColor) {
            LinearLayout colorList = findViewById(R.id.hair_color_list);
            // Each swatch is 40 dp square with a margin of one eighth of that on each side; at
            // density 2 that gives 80 px cells and 10 px margins.
            int size = Math.round(40 * getResources().getDisplayMetrics().density);
            for (int color : HAIR_COLORS) {
                View swatch = new View(this);
                swatch.setBackgroundColor(color);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(size / 8, size / 8, size / 8, size / 8);
                colorList.addView(swatch, params);
                swatch.setOnClickListener(v -> {
                    selectedColor = color;
                    render();
                });
            }
        }
    }

    // Builds the result from the original: slimming first, then the hair colour.
    public final void render() {
        // Starting from original each time keeps effects from stacking: moving the slider from 50
        // to 30 gives the result for 30, not 30 applied on top of 50.
        Bitmap bitmap = slim(original, slimSeekBar.getProgress() / 100f);
        // An intensity of 0 skips the GPU pass.
        if (hairColor && intensitySeekBar.getProgress() > 0) {
            bitmap = tint(bitmap, selectedColor, intensitySeekBar.getProgress() / 100f);
        }
        result = bitmap;
        imageView.setImageBitmap(result);
    }

    /**
     * Each row is resampled so the middle is squeezed and the sides are stretched: the output column
     * at u (-1..1 from the centre) shows the source column at u + k*u*(1-u*u), k up to 0.4.
     */
    public static Bitmap slim(Bitmap source, float amount) {
        // When there is nothing to do, the same bitmap object is returned, not a copy.
        if (amount <= 0f) {
            return source;
        }
        float k = 0.4f * amount;
        int width = source.getWidth();
        int height = source.getHeight();
        float half = width / 2f;
        int[] map = new int[width];
        for (int x = 0; x < width; x++) {
            // Output column x maps to u in -1..1. Example with width 10 and amount 1 (k 0.4): x=7
            // gives u=0.5, the source u is 0.5+0.4*0.5*0.75 = 0.65, and sx = round(0.65*5+4.5) =
            // round(7.75) = 8, so column 7 shows column 8.
            float u = (x + 0.5f - half) / half;
            // The shift k*u*(1-u*u) is zero at u=0 and u=±1, so the centre and both edges keep
            // their columns. Since k is at most 0.4, the slope 1+k(1-3u*u) never drops below 0.2,
            // so the source order never reverses.
            int sx = Math.round((u + k * u * (1 - u * u)) * half + half - 0.5f);
            map[x] = Math.max(0, Math.min(width - 1, sx));
        }
        int[] row = new int[width];
        int[] out = new int[width];
        Bitmap slimmed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            // Working one row at a time needs only two width-sized arrays, and the column map is
            // built once and reused for every row.
            source.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                out[x] = row[map[x]];
            }
            slimmed.setPixels(out, 0, width, 0, y, width, 1);
        }
        return slimmed;
    }

    public final Bitmap tint(Bitmap source, int color, float intensity) {
        Bitmap overlay = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // The one-pixel overlay carries the colour with alpha intensity*255, e.g. 0.5 gives alpha
        // 128. The blend's strength follows that alpha.
        overlay.setPixel(0, 0, (Math.round(intensity * 255) << 24) | (color & 0x00FFFFFF));
        GPUImageColorBlendFilter filter = new GPUImageColorBlendFilter();
        filter.setBitmap(overlay);
        GPUImage gpuImage = new GPUImage(this);
        gpuImage.setImage(source);
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied();
    }

    public final void save() {
        AppUtils.saveAndShare(this, result);
    }
}
