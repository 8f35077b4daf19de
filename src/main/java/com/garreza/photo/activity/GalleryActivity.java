/*
 * Lists the image files in the save folder in a grid of square thumbnails, newest first, and
 * reloads them each time the screen returns to the front. The activity owns one list of Files that
 * its adapter reads directly. loadFiles therefore refills that same list in place and then
 * notifies the adapter. PhotoAdapter is static and public, so other screens can use it with their
 * own list and column count.
 */
package com.garreza.photo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.photo.core.util.AppUtils;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * "My collection": the pictures the editors saved (AppUtils.getSaveFolder), newest first.
 */
public class GalleryActivity extends AppCompatActivity {
    /**
     * Sets the grid's column count and is also passed to the adapter to size each cell, so the two
     * always match.
     */
    private static final int COLUMNS = 3;

    private final List<File> files = new ArrayList<>();
    private GridView gridView;
    private TextView emptyView;
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        findViewById(R.id.btn_gallery_back).setOnClickListener(v -> finish());
        emptyView = findViewById(R.id.tv_gallery_empty);
        gridView = findViewById(R.id.grid_saved_photos);
        gridView.setNumColumns(COLUMNS);
        adapter = new PhotoAdapter(this, files, COLUMNS);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only at creation, so a picture saved while away appears
        // when the user comes back.
        loadFiles();
    }

    public final void loadFiles() {
        files.clear();
        // The filter keeps .jpg, .jpeg and .png names, compared in lower case so "IMG.JPG" passes
        // too. listFiles returns null when the folder cannot be listed, and the check below turns
        // that into an empty grid.
        File[] saved = AppUtils.getSaveFolder(this).listFiles((dir, name) -> {
            String lower = name.toLowerCase();
            return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
        });
        if (saved != null) {
            files.addAll(Arrays.asList(saved));
            // The comparator compares b to a, so the order is descending by modification time: a
            // file changed at 2000 ms comes before one changed at 1000 ms.
            Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Square cells, a columns-th of the screen width, showing picture files; the items are Files or
     * file paths.
     */
    public static class PhotoAdapter extends BaseAdapter {
        private final Context context;
        private final List<?> items;
        private final int columns;

        public PhotoAdapter(Context context, List<?> items, int columns) {
            this.context = context;
            this.items = items;
            this.columns = columns;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cell edge is the screen width split evenly between the columns, e.g. 1080 / 3 =
            // 360 px, and each image is resized to that square.
            int size = context.getResources().getDisplayMetrics().widthPixels / columns;
            ImageView imageView = (ImageView) convertView;
            // A recycled cell already has its layout params and scale type, so only a new
            // ImageView gets them.
            if (imageView == null) {
                imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // String.valueOf turns a File into its path and leaves a String path unchanged, which
            // is why the list may hold either type.
            File file = new File(String.valueOf(items.get(position)));
            Picasso.with(context).load(file).resize(size, size).centerCrop().into(imageView);
            return imageView;
        }
    }
}
