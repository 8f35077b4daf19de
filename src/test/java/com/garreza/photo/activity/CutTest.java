/*
 * Drives CutActivity under Robolectric with a 200 by 100 blue photo written before each test, and
 * checks results through pixels rather than the screen drawing. Touches go through stroke, which
 * turns fractions of the canvas size into a down, move and up sequence on the canvas view. pixel
 * reads the cut-out through CutView.getResult, the same bitmap that saving writes. The tests cover
 * saving a PNG with transparency, the path from the home screen through cropping to sharing, undo
 * and redo, the swap control, brush size and hardness, and leaving without a result.
 */
package com.garreza.photo.activity;

import static com.garreza.photo.activity.TestPhotos.findText;
import static com.garreza.photo.activity.TestPhotos.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import app.photo.core.helper.PermissionHelper;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * The cut-out screen and the screens that send pictures to it. The brush works on pixel arrays, so the
 * host shows erased pixels; the canvas drawing of the screen itself (checkerboard, brush ring) it cannot.
 */
@RunWith(RobolectricTestRunner.class)
public class CutTest {
    private File photo;

    @Before
    public void setUp() throws Exception {
        // Grants the image permissions up front, so permission checks in the screens pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.getImagePermissions());
        // A 200 by 100 photo filled with blue, which the later size and colour checks expect.
        photo = TestPhotos.write(RuntimeEnvironment.getApplication(), "cut-photo.png", 200, 100, Color.BLUE);
    }

    @Test
    public void erasesByBrushAndSavesATransparentPng() throws Exception {
        CutActivity cut = open(new Intent().putExtra("path", photo.getPath()).putExtra("orientationImage", 0));

        // The canvas centre maps to picture pixel (100, 50).
        stroke(cut, 0.5f, 0.5f);
        cut.findViewById(R.id.btn_cut_save).performClick();

        // Saving writes to this fixed name in the app's files directory.
        File file = cut.getFileStreamPath("tmp191119");
        // 26 bytes reach the IHDR colour type: 8 bytes of signature, 4 of length, 4 of chunk type,
        // 4 each of width and height and 1 of bit depth, which puts the colour type at index 25.
        byte[] head = new byte[26];
        try (InputStream in = new FileInputStream(file)) {
            assertEquals(26, in.read(head));
        }
        // Bytes 1 to 3 of the PNG signature are the letters PNG.
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        assertEquals(6, head[25]); // colour type RGBA
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(200, saved.getWidth());
        assertEquals(100, saved.getHeight());
        // The centre is erased while the corner keeps its blue.
        assertEquals(0, Color.alpha(saved.getPixel(100, 50)));
        assertEquals(Color.BLUE, saved.getPixel(5, 5));
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        assertNotNull(shadowOf(cut).getResultIntent());
        assertTrue(cut.isFinishing());
    }

    @Test
    public void cutFromHomeCropsCutsAndShares() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickText(main, "Cut out");
        pick(main);
        // Choosing the photo first opens cropping, under request code 69.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        // The crop screen runs with that intent and is confirmed through its ok text, and its
        // answer is fed back to the home screen.
        Activity ucrop = Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, crop.intent).setup().get();
        clickText(ucrop, ucrop.getString(android.R.string.ok));
        shadowOf(main).receiveResult(crop.intent, shadowOf(ucrop).getResultCode(), shadowOf(ucrop).getResultIntent());

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // After cropping, the home screen opens the cut-out under code 404, tagged with from = -5.
        assertEquals(404, started.requestCode);
        assertEquals(-5, started.intent.getIntExtra("from", 0));
        CutActivity cut = open(started.intent);
        stroke(cut, 0.5f, 0.5f);
        Intent share = save(cut);
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        // KEY_CHOOSE carries the path of the saved file, and that file must keep the erased
        // centre.
        Bitmap shared = BitmapFactory.decodeFile(share.getStringExtra("KEY_CHOOSE"));
        assertEquals(0, Color.alpha(shared.getPixel(100, 50)));
        shadowOf(main).receiveResult(started.intent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
        // Receiving the cut-out's result leaves the home screen running.
        assertFalse(main.isFinishing());
    }

    @Test
    public void undoAndRedoAreOnlyEnabledWithSomethingToUndoOrRedo() throws Exception {
        CutActivity cut = open(new Intent().putExtra("path", photo.getPath()));
        View undo = cut.findViewById(R.id.btn_eraser_undo_cut);
        View redo = cut.findViewById(R.id.btn_eraser_redo_cut);
        // With nothing drawn yet, neither button can be used.
        assertFalse(undo.isEnabled());
        assertFalse(redo.isEnabled());

        stroke(cut, 0.5f, 0.5f);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        undo.performClick();
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        // Undo brings the centre's blue back, and redo below erases it again.
        assertEquals(Color.BLUE, pixel(cut, 100, 50));
        redo.performClick();
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        assertEquals(0, Color.alpha(pixel(cut, 100, 50)));

        // Zoom: undo/redo are off and a drag moves the picture (32 px on screen = 20 px of picture at
        // 1.6x); back on the eraser, undo is there again and the brush hits the moved picture.
        cut.findViewById(R.id.btn_zoom_cut).performClick();
        // Zoom mode turns undo off.
        assertFalse(undo.isEnabled());
        stroke(cut, 0.5f, 0.3f, 32);
        // A drag in zoom mode moves the picture instead of erasing it, so (110, 18) keeps its
        // blue.
        assertEquals(Color.BLUE, pixel(cut, 110, 18));
        cut.findViewById(R.id.btn_eraser_cut).performClick();
        // Back on the eraser, undo returns, and redo stays off because nothing has been undone
        // since.
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        stroke(cut, 0.5f, 0.5f, 0);
        // With the picture moved, the same screen centre now reaches picture pixel (75, 50).
        assertEquals(0, Color.alpha(pixel(cut, 75, 50)));
    }

    @Test
    public void swapControlSwapsEraserAndRedraw() throws Exception {
        CutActivity cut = open(new Intent().putExtra("path", photo.getPath()));
        stroke(cut, 0.5f, 0.5f);
        assertEquals(0, Color.alpha(pixel(cut, 100, 50)));

        // The swap control flips the tools: the eraser button now shows as selected, yet its
        // stroke below paints the blue back.
        toggle(cut);
        assertTrue(cut.findViewById(R.id.btn_eraser_cut).isSelected());
        stroke(cut, 0.5f, 0.5f);
        assertEquals(Color.BLUE, pixel(cut, 100, 50));
        // After the swap, the redraw button erases.
        cut.findViewById(R.id.btn_redraw_cut).performClick();
        stroke(cut, 0.5f, 0.5f);
        assertEquals(0, Color.alpha(pixel(cut, 100, 50)));

        // Swapping back restores the usual roles, so redraw paints blue again.
        toggle(cut);
        cut.findViewById(R.id.btn_redraw_cut).performClick();
        stroke(cut, 0.5f, 0.5f);
        assertEquals(Color.BLUE, pixel(cut, 100, 50));
    }

    @Test
    public void brushSizeAndHardnessShapeTheErasedSpot() throws Exception {
        CutActivity cut = open(new Intent().putExtra("path", photo.getPath()));
        SeekBar size = cut.findViewById(R.id.seekbar_size_cut);
        SeekBar hardness = cut.findViewById(R.id.seekbar_hardness_cut);

        // Picture 200 px shown 320 px wide: the 40 px brush covers a 12.5 px radius of picture.
        hardness.setProgress(100);
        stroke(cut, 0.5f, 0.5f);
        // Ten pixels from the centre lie inside the 12.5 px radius, while fourteen lie outside it.
        assertEquals(0, Color.alpha(pixel(cut, 110, 50)));
        assertEquals(Color.BLUE, pixel(cut, 114, 50));

        // With a smaller brush centred at picture x 50, the pixel five away keeps full alpha.
        size.setProgress(10);
        stroke(cut, 0.25f, 0.5f);
        assertEquals(0, Color.alpha(pixel(cut, 50, 50)));
        assertEquals(255, Color.alpha(pixel(cut, 55, 50)));

        // At hardness 0 the edge fades: the pixel six away from the centre at 150 is partly
        // transparent, while the centre itself is fully erased.
        hardness.setProgress(0);
        size.setProgress(40);
        stroke(cut, 0.75f, 0.5f);
        int edge = Color.alpha(pixel(cut, 156, 50));
        assertTrue(edge > 0 && edge < 255);
        assertEquals(0, Color.alpha(pixel(cut, 150, 50)));
    }

    @Test
    public void closingOrNothingToCutAnswersNoResult() throws Exception {
        CutActivity cut = open(new Intent().putExtra("path", photo.getPath()));
        stroke(cut, 0.5f, 0.5f);
        // Closing after a stroke writes no file and answers RESULT_CANCELED.
        cut.findViewById(R.id.btn_cut_close).performClick();
        assertTrue(cut.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cut).getResultCode());
        assertFalse(cut.getFileStreamPath("tmp191119").exists());

        // Opened from the home flow with no path, the screen finishes at once, also cancelled.
        CutActivity empty = open(new Intent().putExtra("from", -5));
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
    }

    // --- helpers ---

    private static CutActivity open(Intent intent) {
        // The intent gets its component here, so tests only need to pass extras.
        intent.setClass(RuntimeEnvironment.getApplication(), CutActivity.class);
        return Robolectric.buildActivity(CutActivity.class, intent).setup().get();
    }

    /** Taps save; returns the screen it opened (null for none). */
    private static Intent save(CutActivity cut) {
        // Drains every activity started earlier, so the one read after the tap belongs to saving.
        while (shadowOf(cut).getNextStartedActivity() != null) {
            // earlier starts are not this screen's
        }
        cut.findViewById(R.id.btn_cut_save).performClick();
        return shadowOf(cut).getNextStartedActivity();
    }

    private static void stroke(CutActivity cut, float fx, float fy) {
        stroke(cut, fx, fy, 0);
    }

    /** A finger down at a fraction of the canvas's width and height, moved dx px to the right. */
    private static void stroke(CutActivity cut, float fx, float fy, float dx) {
        // The drawing view is the container's first child.
        View canvas = ((ViewGroup) cut.findViewById(R.id.cut_canvas_container)).getChildAt(0);
        float x = canvas.getWidth() * fx;
        float y = canvas.getHeight() * fy;
        long t = SystemClock.uptimeMillis();
        // All four events share one timestamp. The first move stays on the down point and the
        // second carries the dx offset, which is 0 for a plain stroke.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** The cut-out's pixel as saving it would write it. */
    private static int pixel(CutActivity cut, int x, int y) {
        // Reads from getResult, the bitmap that saving writes, so these checks match the saved
        // file.
        return ((CutActivity.CutView) ((ViewGroup) cut.findViewById(R.id.cut_canvas_container)).getChildAt(0))
                .getResult().getPixel(x, y);
    }

    /** Taps the screen's swap control. */
    private static void toggle(CutActivity cut) {
        cut.findViewById(R.id.btn_cut_toggle).performClick();
        idle();
    }

    /** Answers the picture chooser the screen opened with the test photo. */
    private void pick(Activity activity) {
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** Waits for the picker's worker thread, then returns the activity the result started. */
    private static ShadowActivity.IntentForResult awaitStarted(Activity activity) throws InterruptedException {
        // Up to 200 polls 10 ms apart, about two seconds, before failing.
        for (int i = 0; i < 200; i++) {
            idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    private static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        // The failure message names the text when no view shows it.
        assertNotNull(text, view);
        view.performClick();
    }

}
