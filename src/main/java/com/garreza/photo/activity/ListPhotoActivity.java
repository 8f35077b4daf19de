/*
 * Keeps two parallel lists, the photo paths and their EXIF orientations, where index i in one
 * always belongs to index i in the other; every add and every remove changes both. addPhoto
 * enforces the count limit, and each item returned by the picker goes through it. refresh redraws
 * the grid and derives the counter and the button states from the list size. openCollage copies
 * both lists into extras for CollageArtActivity.
 */
package com.garreza.photo.activity;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.photo.core.util.AppUtils;
import app.photo.core.util.UriUtils;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * Collects the photos of a collage: it starts with "IMAGE_PATH", "Add" picks more (at most
 * "KEY_MAX_COUNT" in all), a tap on a photo takes it out again, and "Next" opens
 * CollageArtActivity with them.
 */
public class ListPhotoActivity extends AppCompatActivity {
    private static final int REQUEST_PICK = 1001;
    private static final int COLUMNS = 2;

    private final List<String> paths = new ArrayList<>();
    private final List<Integer> orientations = new ArrayList<>();
    private int maxCount;
    private TextView countView;
    private GalleryActivity.PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_photo);

        // Without this extra, a collage takes up to 4 photos.
        maxCount = getIntent().getIntExtra("KEY_MAX_COUNT", 4);
        // addPhoto only touches the lists, so it can run before the views exist, and the refresh
        // at the end of onCreate shows the result. A missing extra leaves the screen empty.
        addPhoto(getIntent().getStringExtra("IMAGE_PATH"));

        countView = findViewById(R.id.tv_list_photo_count);
        GridView gridView = findViewById(R.id.grid_list_photo);
        gridView.setNumColumns(COLUMNS);
        adapter = new GalleryActivity.PhotoAdapter(this, paths, COLUMNS);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // position is an int, so both calls use List.remove(int) and drop the entry by index.
            // For the Integer list this matters, because remove(Integer) would remove by value.
            paths.remove(position);
            orientations.remove(position);
            refresh();
        });
        findViewById(R.id.btn_list_photo_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_list_photo_add).setOnClickListener(v -> pickPhotos());
        findViewById(R.id.btn_list_photo_next).setOnClickListener(v -> openCollage());
        refresh();
    }

    public final void addPhoto(String path) {
        // A null path covers a picked item whose path could not be resolved. At the limit, further
        // picks are dropped without notice: with 3 of 4 photos held and 3 more chosen, only the
        // first is kept.
        if (path == null || paths.size() >= maxCount) {
            return;
        }
        int orientation = 0;
        try {
            // An unreadable file is still added, with orientation 0.
            orientation = AppUtils.readExifOrientation(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        paths.add(path);
        orientations.add(orientation);
    }

    public final void refresh() {
        adapter.notifyDataSetChanged();
        countView.setText(getString(R.string.list_photo_count, paths.size(), maxCount));
        // Add is turned off at the limit and Next when the list is empty, so openCollage never
        // reads paths.get(0) from an empty list.
        findViewById(R.id.btn_list_photo_add).setEnabled(paths.size() < maxCount);
        findViewById(R.id.btn_list_photo_next).setEnabled(!paths.isEmpty());
    }

    public final void pickPhotos() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null) {
            return;
        }
        // A multiple selection comes back as ClipData, while a single pick may arrive only through
        // getData, hence both branches.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                addPhoto(UriUtils.getRealPath(this, clipData.getItemAt(i).getUri()));
            }
        } else {
            Uri uri = data.getData();
            if (uri != null) {
                addPhoto(UriUtils.getRealPath(this, uri));
            }
        }
        refresh();
    }

    public final void openCollage() {
        int[] orientationList = new int[orientations.size()];
        for (int i = 0; i < orientationList.length; i++) {
            orientationList[i] = orientations.get(i);
        }
        Intent intent = new Intent(this, CollageArtActivity.class);
        intent.putExtra(CollageArtActivity.EXTRA_IMAGE_PATHS, paths.toArray(new String[0]));
        intent.putExtra("selected_image_path", paths.get(0));
        intent.putExtra("photo_orientation_list", orientationList);
        intent.putExtra("is_scrap_book", false);
        intent.putExtra("is_shape", false);
        startActivity(intent);
    }
}
