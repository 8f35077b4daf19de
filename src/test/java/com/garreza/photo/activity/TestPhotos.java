package com.garreza.photo.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** Photos for the tests, and the editor opened the way the home screen opens it. */
final class TestPhotos {
    private TestPhotos() {
    }

    /** Writes a PNG of one colour into the app's cache folder. */
    static File write(Context context, String name, int width, int height, int color) throws IOException {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The intent MainActivity.startFrameEditor sends for the photo at path. */
    static Intent editorIntent(MainActivity main, String path) {
        main.startFrameEditor(path);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens FrameEditorActivity from the home screen on a 600x400 photo of one colour. */
    static FrameEditorActivity openEditor(int color) throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File file = write(main, "photo.png", 600, 400, color);
        return Robolectric.buildActivity(FrameEditorActivity.class, editorIntent(main, file.getPath())).setup().get();
    }

    /**
     * The host lists an asset folder with the files of its sub-folders ("classic/frame_1.png");
     * a device lists only its own entries ("classic"), sorted. robolectric.properties applies it to
     * every run (the asset shadow of SDK 34 and up).
     */
    @Implements(AssetManager.class)
    public static class DeviceAssets extends ShadowArscAssetManager14 {
        @Implementation
        protected static String[] nativeList(long ptr, String path) throws IOException {
            String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
            if (all == null) {
                return null;
            }
            TreeSet<String> names = new TreeSet<>();
            for (String name : all) {
                names.add(name.split("/")[0]);
            }
            return names.toArray(new String[0]);
        }
    }

    /** Keeps the bitmaps a view draws; the host's canvas itself keeps no pixels. */
    static class RecordingCanvas extends Canvas {
        final List<Bitmap> drawn = new ArrayList<>();

        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            drawn.add(bitmap);
        }
    }
}
