/*
 * onCreate decodes each path within a size limit, applies its rotation and drops photos that fail,
 * closing the screen when none load. render runs once at start and again through the listener
 * AppUtils.onRelease builds around it. Each time it redraws the whole square collage from the
 * photo list and both seek bars, and save hands that bitmap to AppUtils.saveAndShare. With one
 * photo the grid bar picks 2 to 4 columns; with several the grid comes from the photo count.
 */
package com.garreza.photo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.common.core.kit.media.image.BitmapDecoder;
import app.photo.core.util.AppUtils;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * A square grid collage. One photo ("selected_image_path") is cut into a grid of tiles with gaps
 * between them; several photos ("selected_image_paths", from ListPhotoActivity) each fill one cell.
 * "photo_orientation_list" holds each photo's rotation. Save writes the collage to the save folder
 * and opens SaveAndShareActivity.
 */
public class CollageArtActivity extends AppCompatActivity {
    public static final int FROM_MAIN = 1;
    public static final String EXTRA_IMAGE_PATHS = "selected_image_paths";
    /**
     * Largest grid for a single photo: the grid bar's max is MAX_GRID - 2 and render adds 2,
     * giving 2 to 4 columns.
     */
    private static final int MAX_GRID = 4;

    private final List<Bitmap> photos = new ArrayList<>();
    private Bitmap collage;
    private ImageView imageView;
    private SeekBar gridSeekBar;
    private SeekBar spacingSeekBar;
    /**
     * Side in pixels of the square collage, also the decode limit for each photo, taken from
     * AppUtils.getMaxSize.
     */
    private int size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_art);

        Intent intent = getIntent();
        String[] paths = intent.getStringArrayExtra(EXTRA_IMAGE_PATHS);
        // Without the array extra the single-photo extra is used. If that is missing too, the
        // array holds one null, the loop skips it and photos stays empty.
        if (paths == null) {
            paths = new String[]{intent.getStringExtra("selected_image_path")};
        }
        int[] orientations = intent.getIntArrayExtra("photo_orientation_list");
        size = AppUtils.getMaxSize(this, 1, 1500f);
        for (int i = 0; i < paths.length; i++) {
            if (paths[i] == null) {
                continue;
            }
            // When the orientation list is absent or shorter than the paths, the photo gets
            // rotation 0.
            int orientation = orientations != null && i < orientations.length ? orientations[i] : 0;
            Bitmap bitmap = AppUtils.applyRotation(BitmapDecoder.decodeScaled(new File(paths[i]), size), paths[i], orientation);
            if (bitmap != null) {
                photos.add(bitmap);
            }
        }
        if (photos.isEmpty()) {
            Toast.makeText(this, R.string.image_load_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        imageView = findViewById(R.id.img_collage);
        findViewById(R.id.btn_collage_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_collage_save).setOnClickListener(v -> save());
        SeekBar.OnSeekBarChangeListener listener = AppUtils.onRelease(this::render);
        gridSeekBar = findViewById(R.id.seekbar_collage_grid);
        gridSeekBar.setMax(MAX_GRID - 2);
        gridSeekBar.setOnSeekBarChangeListener(listener);
        spacingSeekBar = findViewById(R.id.seekbar_collage_spacing);
        spacingSeekBar.setOnSeekBarChangeListener(listener);
        // Only a single photo has a choice of grid; several photos take one cell each.
        findViewById(R.id.layout_collage_grid).setVisibility(photos.size() == 1 ? View.VISIBLE : View.GONE);
        render();
    }

    public final void render() {
        int count = photos.size();
        // Several photos use a near-square grid: 5 photos give ceil(sqrt 5) = 3 columns and (5 +
        // 2) / 3 = 2 rows, leaving one cell blank.
        int columns = count == 1 ? gridSeekBar.getProgress() + 2 : (int) Math.ceil(Math.sqrt(count));
        int rows = count == 1 ? columns : (count + columns - 1) / columns;
        // Spacing progress counts thousandths of the side: at size 1500 and progress 10 the gap is
        // 15 px.
        int gap = Math.round(size * spacingSeekBar.getProgress() / 1000f);
        // Gaps also sit on both outer edges, hence columns + 1 of them; e.g. 1500 px, 3 columns
        // and gap 15 give (1500 - 60) / 3 = 480 px cells.
        float cellWidth = (size - gap * (columns + 1)) / (float) columns;
        float cellHeight = (size - gap * (rows + 1)) / (float) rows;

        // A fresh bitmap on every render, so save always gets the latest settings.
        collage = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(collage);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // For one photo its square middle is computed once and then split among all the tiles.
        Rect single = count == 1 ? centerCrop(photos.get(0), 1f) : null;
        // One photo fills every cell; with several photos the loop stops at the photo count, so no
        // index past the list is read.
        for (int i = 0; i < rows * columns && (count == 1 || i < count); i++) {
            int row = i / columns;
            int column = i % columns;
            // Positions stay in floats and are rounded only at the end, so rounding errors do not
            // add up across cells.
            Rect dst = new Rect(Math.round(gap + column * (cellWidth + gap)), Math.round(gap + row * (cellHeight + gap)),
                    Math.round(gap + column * (cellWidth + gap) + cellWidth), Math.round(gap + row * (cellHeight + gap) + cellHeight));
            Rect src;
            Bitmap photo;
            if (count == 1) {
                // The tile's share of the square middle of the photo.
                photo = photos.get(0);
                // Integer split of the square: a 900 px square in 3 columns gives source columns
                // 0-300, 300-600 and 600-900, so tiles meet without gaps or overlap.
                src = new Rect(single.left + single.width() * column / columns, single.top + single.height() * row / rows,
                        single.left + single.width() * (column + 1) / columns, single.top + single.height() * (row + 1) / rows);
            } else {
                photo = photos.get(i);
                // Each photo is cropped to its cell's own aspect ratio so it fills the cell
                // undistorted.
                src = centerCrop(photo, cellWidth / cellHeight);
            }
            canvas.drawBitmap(photo, src, dst, paint);
        }
        imageView.setImageBitmap(collage);
    }

    // The largest middle part of the bitmap with the given width/height ratio.
    public static Rect centerCrop(Bitmap bitmap, float ratio) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Too wide for ratio: full height is kept and the sides are trimmed; e.g. 1200x800 at
        // ratio 1 gives left 200, right 1000.
        if (width > height * ratio) {
            int w = Math.round(height * ratio);
            return new Rect((width - w) / 2, 0, (width + w) / 2, height);
        }
        // Too tall, or exact: full width is kept and top and bottom are trimmed; 800x1200 at ratio
        // 1 gives top 200, bottom 1000.
        int h = Math.round(width / ratio);
        return new Rect(0, (height - h) / 2, width, (height + h) / 2);
    }

    public final void save() {
        // Saves the bitmap from the last render.
        AppUtils.saveAndShare(this, collage);
    }
}
