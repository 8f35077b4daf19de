package com.garreza.photo.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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

    /** Runs the main looper's work that is due now. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, 10 ms at a time, until done holds (work of other threads has come back); at most 20 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The shown view under root with that text (most buttons have no ids), or null. */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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
