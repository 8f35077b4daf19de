package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameEditorActivityTest {
    /** Keeps the bitmaps a view draws; the host's canvas itself keeps no pixels. */
    static class RecordingCanvas extends Canvas {
        final List<Bitmap> drawn = new ArrayList<>();

        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            drawn.add(bitmap);
        }
    }

    @Test
    public void showsThePhotoFromTheHomeScreenOnItsCanvas() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = new File(main.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        main.startFrameEditor(file.getPath());
        Intent intent = shadowOf(main).getNextStartedActivity();
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();

        assertFalse(editor.isFinishing());
        assertNotNull(editor.blurView.getParent());
        RecordingCanvas canvas = new RecordingCanvas();
        editor.blurView.draw(canvas);
        Bitmap shown = canvas.drawn.get(0);
        assertEquals(600, shown.getWidth());
        assertEquals(400, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(300, 200));
    }
}
