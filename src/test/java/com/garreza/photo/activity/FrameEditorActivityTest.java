package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameEditorActivityTest {
    @Test
    public void showsThePhotoFromTheHomeScreenOnItsCanvas() throws Exception {
        FrameEditorActivity editor = TestPhotos.openEditor(Color.RED);

        assertFalse(editor.isFinishing());
        assertNotNull(editor.blurView.getParent());
        TestPhotos.RecordingCanvas canvas = new TestPhotos.RecordingCanvas();
        editor.blurView.draw(canvas);
        Bitmap shown = canvas.drawn.get(0);
        assertEquals(600, shown.getWidth());
        assertEquals(400, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(300, 200));
    }
}
