/*
 * Robolectric tests that drive FrameEditorActivity's effect editors (blur, colour splash, blur
 * effect, brush, crop, adjust, overlay, motion, PIP and glitch) through their tool buttons and
 * launch extras, then read back the picture the editor canvas draws. open writes a photo that is
 * red on the left and blue on the right, launches the home screen and then the editor with boolean
 * extras, and drains the looper. Each test then looks up the effect fragment by its
 * fragment-manager tag, drives it with click, slide, dab or item, and checks pixels of
 * shown(editor). A pixel carrying both red and blue can only come from mixing across the seam at
 * x=300. On apply or cancel the fragment is expected to leave the manager, which the tests check
 * by asserting that its tag returns null.
 */
package com.garreza.photo.activity;

import static com.garreza.photo.activity.TestPhotos.idle;
import static com.garreza.photo.activity.TestPhotos.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import app.blur.effect.BlurEffectFragment;
import app.blur.effect.BlurFragment;
import app.blur.effect.BrushFragment;
import app.blur.effect.CropFragment;
import app.blur.effect.FilterFragment2;
import app.blur.effect.GlitchFragment;
import app.blur.effect.MotionFragment;
import app.blur.effect.fragment.PipFragment;
import beautyroom.easy.blur.photo.auto.background.R;
import photo.editor.app.effect.EffectResources;
import com.google.android.material.tabs.TabLayout;

/** The effect editors of FrameEditorActivity, opened by its buttons or launch extras. */
@RunWith(RobolectricTestRunner.class)
public class EditorEffectsTest {
    /** Opens the editor from the home screen (openBlur) on a 600x400 photo, red left half, blue right half. */
    static FrameEditorActivity open(String... flags) throws Exception {
        // The home screen is built first so that its cache dir and the intent from
        // TestPhotos.editorIntent come from the same context that starts the editor.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // One ARGB int per pixel of the right half: 300 columns by 400 rows is 120000 entries.
        int[] blue = new int[300 * 400];
        Arrays.fill(blue, Color.BLUE);
        // With offset 0 and stride 300, the buffer is written at x=300, y=0 with a size of
        // 300x400. Columns 300..599 turn blue and columns 0..299 stay red, so the seam falls
        // between x=299 and x=300.
        photo.setPixels(blue, 0, 300, 300, 0, 300, 400);
        File file = new File(main.getCacheDir(), "halves.png");
        // PNG is lossless, so the decoded photo keeps the exact Color.RED and Color.BLUE values
        // that the assertEquals checks compare against.
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = TestPhotos.editorIntent(main, file.getPath());
        // Each flag becomes a boolean extra set to true. For example, open("openSplash") adds
        // openSplash=true; with no flags only the extras that editorIntent sets are present.
        for (String flag : flags) {
            intent.putExtra(flag, true);
        }
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        // Draining the looper lets the fragments opened by the launch extras attach before the
        // tests look them up by tag.
        idle();
        return editor;
    }

    /** The editor with the blur editor it opens with closed again. */
    static FrameEditorActivity openAndCloseBlur() throws Exception {
        // open() with no flags starts with the blur editor shown under "blur_fragment". Cancelling
        // it leaves the plain editor showing the unchanged photo, which is where the tool-button
        // tests begin.
        FrameEditorActivity editor = open();
        click(fragment(editor, "blur_fragment"), R.id.button_cancel_action);
        return editor;
    }

    static void click(View view) {
        // Each click is followed by idle, so fragment transactions and posted work finish before
        // the caller asserts anything.
        view.performClick();
        idle();
    }

    static void click(Fragment fragment, int id) {
        // This needs the fragment's view to exist; getView returns null before the view is created
        // or after it is destroyed.
        click(fragment.getView().findViewById(id));
    }

    static void tool(FrameEditorActivity editor, int id) {
        click(editor.findViewById(id));
    }

    /**
     * The cast is unchecked, so the caller's declared type fixes T and a mismatch fails at the
     * assignment. A missing tag returns null, which the tests use to prove that an editor closed.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FrameEditorActivity editor, String tag) {
        return (T) editor.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The picture the editor canvas draws. */
    static Bitmap shown(FrameEditorActivity editor) {
        // The recording canvas keeps the bitmaps it is asked to draw, and the first one blurView
        // draws is taken as the picture on screen. get(0) throws if nothing was drawn.
        TestPhotos.RecordingCanvas canvas = new TestPhotos.RecordingCanvas();
        editor.blurView.draw(canvas);
        return canvas.drawn.get(0);
    }

    /** A finger down and up at a point of the brush editor's picture. */
    static void dab(app.blur.effect.BrushMaskView view, float x, float y) {
        float[] p = {x, y};
        // Test coordinates are photo pixels. The brush view's drawMatrix maps them into view
        // coordinates, so the touch lands on that exact photo pixel.
        view.drawMatrix.mapPoints(p);
        // Down and up at the same point with no movement make a single dab rather than a stroke.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p[0], p[1], 0));
    }

    /** A slider moved to progress and released. */
    static void slide(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress only reports the change as not coming from the user. Calling the registered
        // listener's onStopTrackingTouch imitates the finger lifting, for editors that act only on
        // release.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
    }

    static View item(RecyclerView list, int position) {
        // A RecyclerView creates holders only during layout. An exact 2000x200 size leaves room
        // for the early cells; findViewHolderForAdapterPosition returns null for a position that
        // was not laid out, and the next line would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Red and blue both present: blurred across the seam. */
    static boolean mixed(int color) {
        // A pure red pixel has blue 0 and gives false. A pixel blended near the seam carries both
        // channels and gives true.
        return Color.red(color) > 0 && Color.blue(color) > 0;
    }

    static boolean finished(android.os.AsyncTask<?, ?, ?> task) {
        // A null task means the background work has not started yet, so waitFor keeps polling
        // until the task exists and reports FINISHED.
        return task != null && task.getStatus() == android.os.AsyncTask.Status.FINISHED;
    }

    @Test
    public void blurFromTheHomeScreenBlursThePhotoExceptWhereBrushed() throws Exception {
        FrameEditorActivity editor = open();
        BlurFragment blur = fragment(editor, "blur_fragment");
        // The brush must wait for the blur task, because the mask edits the blurred copy that the
        // task produces.
        waitFor(() -> finished(blur.blurTask));
        dab(blur.maskView, 300, 40);
        click(blur, R.id.button_apply_action);

        // The brushed spot on the seam at (300,40) stays sharp blue, and the unbrushed seam at
        // (300,300) is blended. (5,300) is far from the seam, so it stays pure red even after
        // blurring.
        Bitmap result = shown(editor);
        assertEquals(Color.BLUE, result.getPixel(300, 40));
        assertTrue(mixed(result.getPixel(300, 300)));
        assertEquals(Color.RED, result.getPixel(5, 300));
        assertNull(fragment(editor, "blur_fragment"));
    }

    @Test
    public void colourSplashLeavesColourOnlyWhereBrushed() throws Exception {
        FrameEditorActivity editor = open("openSplash");
        BlurFragment splash = fragment(editor, "blur_fragment");
        // The openSplash extra reuses BlurFragment under the same tag, with type "colorSplash".
        assertEquals("colorSplash", splash.type);
        dab(splash.maskView, 100, 100);
        click(splash, R.id.button_apply_action);

        Bitmap result = shown(editor);
        assertEquals(Color.RED, result.getPixel(100, 100));
        // The unbrushed red half turns grey, which means equal red, green and blue channels.
        int grey = result.getPixel(100, 300);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.red(grey), Color.blue(grey));
    }

    @Test
    public void blurEffectSavesTheChosenModeOntoTheCanvas() throws Exception {
        FrameEditorActivity editor = openAndCloseBlur();
        tool(editor, R.id.button_pip_blur_effect);
        BlurEffectFragment effect = fragment(editor, "effect_fragment");
        // Tapping Motion shows both its option row and its mask.
        click(effect, R.id.imvMotion);
        assertEquals(View.VISIBLE, effect.motionOptions.getVisibility());
        assertEquals(View.VISIBLE, effect.motionMask.getVisibility());
        slide(effect.motionSeekBar, 80);
        // The value label follows the released slider, so 80 shows as "80".
        assertEquals("80", effect.motionValueText.getText().toString());
        click(effect, R.id.btnSave);

        // The centre of the photo lies on the seam, so a blended pixel there shows that the motion
        // blur reached the saved picture. Width 600 means the result keeps the photo's full size.
        assertTrue(mixed(shown(editor).getPixel(300, 200)));
        assertEquals(600, shown(editor).getWidth());
        assertNull(fragment(editor, "effect_fragment"));
    }

    @Test
    public void blurEffectEraserBringsTheSharpPhotoBackWhereBrushed() throws Exception {
        FrameEditorActivity editor = openAndCloseBlur();
        tool(editor, R.id.button_pip_blur_effect);
        // The eraser opens a BlurFragment of type "effect" on top of the effect editor, and
        // applying it closes both fragments.
        click(fragment(editor, "effect_fragment"), R.id.btnEraser);
        BlurFragment eraser = fragment(editor, "blur_fragment");
        assertEquals("effect", eraser.type);
        // The top of the seam is dabbed and comes back sharp blue, while the bottom of the seam at
        // (300,390) stays blended.
        dab(eraser.maskView, 300, 10);
        click(eraser, R.id.button_apply_action);

        Bitmap result = shown(editor);
        assertEquals(Color.BLUE, result.getPixel(300, 10));
        assertTrue(mixed(result.getPixel(300, 390)));
        assertNull(fragment(editor, "blur_fragment"));
        assertNull(fragment(editor, "effect_fragment"));
    }

    @Test
    public void brushPaintsInTheChosenColour() throws Exception {
        FrameEditorActivity editor = open("openBrush");
        BrushFragment brush = fragment(editor, "brushFragment");
        // Child 1 of the colour row is the swatch that this test expects to paint black.
        click(brush.colorContainer.getChildAt(1));
        dab(brush.paintView, 100, 100);
        click(brush, R.id.button_apply_action);

        Bitmap result = shown(editor);
        // Only the dabbed point changes; a far point such as (500,300) keeps the photo's blue.
        assertEquals(Color.BLACK, result.getPixel(100, 100));
        assertEquals(Color.BLUE, result.getPixel(500, 300));
        assertNull(fragment(editor, "brushFragment"));
    }

    @Test
    public void cropCutsThePhotoToTheChosenRatio() throws Exception {
        FrameEditorActivity editor = open("openCrop");
        CropFragment crop = fragment(editor, "crop_fragment");
        // button2 is expected to pick a square ratio. Cutting 600x400 to 400x400 around the centre
        // keeps x from 100 to 499, so the seam at 300 lands at 200: pixel 199 is red and pixel 200
        // is blue.
        click(crop, R.id.button2);
        // The chosen ratio button is marked by taking the bg_main2 text colour.
        assertEquals(editor.getColor(R.color.bg_main2), crop.buttons[1].getCurrentTextColor());
        click(crop, R.id.button_ok);

        Bitmap result = shown(editor);
        assertEquals(400, result.getWidth());
        assertEquals(400, result.getHeight());
        assertEquals(Color.RED, result.getPixel(199, 0));
        assertEquals(Color.BLUE, result.getPixel(200, 0));
        assertNull(fragment(editor, "crop_fragment"));
    }

    @Test
    public void adjustAppliesTheChosenBeautyFilter() throws Exception {
        FrameEditorActivity editor = openAndCloseBlur();
        tool(editor, R.id.button_pip_adj);
        FilterFragment2 filter = fragment(editor, "FULL_FRAGMENT");
        assertFalse(filter.isHidden());
        // The beauty list's adapter is created later than the panel, so the test waits for it
        // before reading the list.
        waitFor(() -> filter.filterFragment.beautyAdapter != null);
        RecyclerView beauty = filter.filterFragment.getView().findViewById(R.id.beauty_RecyclerView);
        assertEquals(9, beauty.getAdapter().getItemCount());
        // Beauty item 3 must change the top-left red pixel. Applying then puts that same filtered
        // colour on the canvas and hides the panel instead of removing it.
        click(item(beauty, 3));
        int filtered = filter.filteredBitmap.getPixel(10, 10);
        assertNotEquals(Color.RED, filtered);
        click(filter, R.id.button_apply_filter);

        assertEquals(filtered, shown(editor).getPixel(10, 10));
        assertTrue(filter.isHidden());
    }

    @Test
    public void filterPanelTabsTitlesResetAndCancel() throws Exception {
        FrameEditorActivity editor = openAndCloseBlur();
        Bitmap before = shown(editor);
        tool(editor, R.id.button_pip_adj);
        FilterFragment2 filter = fragment(editor, "FULL_FRAGMENT");
        TabLayout tabs = filter.filterFragment.getView().findViewById(R.id.tabLayoutFilter);
        TextView title = filter.titleView;
        // The tabs are selected in reverse order, so each title check follows a real change rather
        // than the title left from a previous selection.
        tabs.getTabAt(2).select();
        assertEquals(editor.getString(R.string.filter_tab_beauty), title.getText().toString());
        tabs.getTabAt(1).select();
        assertEquals(editor.getString(R.string.filter_tab_texture), title.getText().toString());
        tabs.getTabAt(0).select();
        assertEquals(editor.getString(R.string.filter_tab_light), title.getText().toString());
        filter.filterFragment.showControlPage(4); // the pages with no tab of their own
        assertEquals(4, filter.filterFragment.controlFlipper.getDisplayedChild());
        assertEquals("Effect", title.getText().toString());

        click(filter.filterFragment, R.id.button_texture);
        assertEquals(3, filter.filterFragment.controlFlipper.getDisplayedChild());
        // The loop starts at index 1, so entry 0 of the texture list is never decoded here.
        for (int i = 1; i < EffectResources.textureResources.length; i++) { // stretched over the photo: opaque to the edge
            assertEquals(255, Color.alpha(BitmapFactory.decodeResource(editor.getResources(), EffectResources.textureResources[i]).getPixel(0, 0)));
        }
        click(filter.filterFragment, R.id.button_light);
        assertEquals(2, filter.filterFragment.controlFlipper.getDisplayedChild());

        // Fit / Scale switches how the overlay is laid over the photo.
        String style = filter.filterFragment.styleButton.getText().toString();
        click(filter.filterFragment, R.id.btn_filter_change_style);
        // The style button's label must change on each tap; comparing against the label before the
        // tap checks this without knowing either label.
        assertNotEquals(style, filter.filterFragment.styleButton.getText().toString());

        RecyclerView overlays = filter.filterFragment.getView().findViewById(R.id.overlay_RecyclerView);
        click(item(overlays, 1));
        // The overlay position follows the tapped cell, and reset puts it back to 0.
        assertEquals(1, filter.filterFragment.effectParams.overlayPosition);
        assertEquals(View.VISIBLE, filter.filterFragment.overlayContainer.getVisibility());
        click(filter, R.id.button_filter_reset);
        assertEquals(0, filter.filterFragment.effectParams.overlayPosition);

        click(filter, R.id.button_lib_cancel);
        assertTrue(filter.isHidden());
        // assertSame requires the very bitmap shown before the panel opened, so cancelling must
        // not replace the picture even with an identical copy.
        assertSame(before, shown(editor));
    }

    @Test
    public void overlayPageLaysTheOverlayOverThePhotoOnTheCanvas() throws Exception {
        FrameEditorActivity editor = openAndCloseBlur();
        tool(editor, R.id.button_overlay);
        RecyclerView list = editor.findViewById(R.id.rcv_overlay_list);
        click(item(list, 2));
        // filteredPhoto is produced asynchronously after the tap, so the test waits for it before
        // reading the canvas.
        waitFor(() -> editor.filteredPhoto != null);

        Bitmap overlaid = shown(editor);
        // Robolectric's shadow bitmap records where it came from, so the overlay's asset name
        // shows up in the description.
        assertTrue(shadowOf(overlaid).getDescription().contains("overlay_02"));
        // The test expects the photo pixel at the seam centre to stay pure blue under overlay 02.
        assertEquals(Color.BLUE, overlaid.getPixel(300, 200));
        View strength = editor.findViewById(R.id.ll_editor_overlay_transparent);
        assertEquals(View.VISIBLE, strength.getVisibility());

        tool(editor, R.id.button_pip_blur); // a blur since the overlay was tapped
        BlurFragment blur = fragment(editor, "blur_fragment");
        waitFor(() -> finished(blur.blurTask));
        click(blur, R.id.button_apply_action);
        Bitmap blurred = shown(editor);
        // The strength slider re-renders the overlay over the current canvas picture. Here that
        // picture is the blurred one, so the seam pixel must match it.
        slide(editor.findViewById(R.id.skb_overlay_transparent), 100);
        waitFor(() -> finished(editor.overlayFragment.renderTask));
        // Slider progress 100 becomes the overlay paint's alpha directly.
        assertEquals(100, editor.overlayFragment.overlayPaint.getAlpha());
        assertEquals(blurred.getPixel(300, 200), shown(editor).getPixel(300, 200)); // over the blurred photo

        click(item(list, 0));
        // Choosing cell 0 removes the overlay: the canvas shows the blurred bitmap again and the
        // strength bar is hidden with GONE.
        assertSame(blurred, shown(editor));
        assertEquals(View.GONE, strength.getVisibility());
    }

    /** Counts the pictures a view draws at a position. */
    static class CountingCanvas extends Canvas {
        /**
         * This counts calls to the four-argument drawBitmap overload only. super is never called,
         * so nothing is actually drawn.
         */
        int drawn;

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            drawn++;
        }
    }

    @Test
    public void motionTrailsTheCutOutSubjectAndRefinesItInTheCutScreen() throws Exception {
        FrameEditorActivity editor = open("openMotion");
        MotionFragment motion = fragment(editor, "motion_fragment");
        float[][] loop = {{100, 100}, {200, 100}, {200, 200}, {100, 200}};
        int action = MotionEvent.ACTION_DOWN;
        for (float[] p : loop) {
            // The first point is sent as ACTION_DOWN and the rest as ACTION_MOVE, tracing a square
            // between 100 and 200 that the up event closes.
            motion.motionView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0], p[1], 0));
            action = MotionEvent.ACTION_MOVE;
        }
        motion.motionView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200, 0));
        assertEquals(View.VISIBLE, motion.footer.getVisibility());
        assertEquals(View.VISIBLE, motion.getView().findViewById(R.id.btnEraser).getVisibility());

        // The count label follows the bar directly, with no release needed.
        motion.seekBar.setProgress(3);
        assertEquals("3", motion.countText.getText().toString());
        CountingCanvas canvas = new CountingCanvas();
        motion.motionView.draw(canvas);
        // With the count at 3, the motion view makes five drawBitmap calls: the three trail copies
        // plus one before and one after them.
        assertEquals(1 + 3 + 1, canvas.drawn);

        // The eraser hands the cut-out to CutActivity and reads its result back from the same file.
        Bitmap cutOut = motion.motionView.getCroppedBitmap();
        click(motion, R.id.btnEraser);
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CutActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request carries from=999, and the cut-out is written to the files dir as tmp191119
        // for CutActivity to read.
        assertEquals(999, started.intent.getIntExtra("from", 0));
        assertTrue(new File(editor.getFilesDir(), "tmp191119").exists());
        // CutActivity is started with the exact intent the editor sent, so it reads the same
        // extras and file.
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, started.intent).setup().get();
        click(cut.findViewById(R.id.btn_cut_save));
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(cut).getResultIntent());
        idle();
        Bitmap refined = motion.motionView.getCroppedBitmap();
        // The refined cut-out is read back into a new bitmap that keeps the original width.
        assertNotSame(cutOut, refined);
        assertEquals(cutOut.getWidth(), refined.getWidth());

        Bitmap before = shown(editor);
        click(motion, R.id.button_apply_action);
        Bitmap result = shown(editor);
        assertNotSame(before, result);
        // Applying puts a new bitmap of the source's size on the canvas and closes the motion
        // fragment.
        assertEquals(motion.sourceBitmap.getWidth(), result.getWidth());
        assertNull(fragment(editor, "motion_fragment"));
    }

    @Test
    public void motionResetAndApplyWithoutASubjectLeaveThePhoto() throws Exception {
        FrameEditorActivity editor = openAndCloseBlur();
        Bitmap before = shown(editor);
        tool(editor, R.id.button_pip_motion);
        MotionFragment motion = fragment(editor, "motion_fragment");
        // Three points outline a triangle, which is enough for the view to produce a cut-out.
        motion.motionView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        motion.motionView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 100, 0));
        motion.motionView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 200, 0));
        motion.motionView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 200, 0));
        Bitmap cutOut = motion.motionView.getCroppedBitmap();
        assertNotNull(cutOut);

        // A cut screen left without saving changes nothing; count 0 still shows one copy.
        click(motion, R.id.btnEraser);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, new Intent());
        idle();
        // A cancelled cut result keeps the same cut-out instance.
        assertSame(cutOut, motion.motionView.getCroppedBitmap());
        motion.seekBar.setProgress(0);
        assertEquals("1", motion.countText.getText().toString());

        click(motion, R.id.btnReset);
        // Reset hides the footer with INVISIBLE, not GONE, and clears the view's result.
        assertEquals(View.INVISIBLE, motion.footer.getVisibility());
        assertFalse(motion.motionView.hasResult());
        click(motion, R.id.button_apply_action);
        // With no subject, apply leaves the exact photo instance on the canvas and still closes
        // the editor.
        assertSame(before, shown(editor));
        assertNull(fragment(editor, "motion_fragment"));
    }

    @Test
    public void pipFramesThePhotoOverItsBlurredCopy() throws Exception {
        FrameEditorActivity editor = open("openPIP");
        PipFragment pip = fragment(editor, "pip_fragment");
        // The PIP result is built asynchronously; applying installs that same bitmap instance, and
        // the top of the seam at (300,5) comes out blended.
        waitFor(() -> pip.resultBitmap != null);
        click(pip, R.id.button_apply_action);

        Bitmap result = shown(editor);
        assertSame(pip.resultBitmap, result);
        assertTrue(mixed(result.getPixel(300, 5)));
        assertNull(fragment(editor, "pip_fragment"));
    }

    @Test
    public void glitchSplitsTheColoursOfThePhoto() throws Exception {
        FrameEditorActivity editor = open("openGlitch");
        GlitchFragment glitch = fragment(editor, "glitch_fragment");
        waitFor(() -> glitch.resultBitmap != null);
        Bitmap photo = shown(editor);
        click(glitch, R.id.button_apply_action);

        Bitmap result = shown(editor);
        // Applying the glitch installs its own result bitmap, and sameAs shows that the result's
        // pixels differ from the photo.
        assertSame(glitch.resultBitmap, result);
        assertFalse(result.sameAs(photo));
        assertNull(fragment(editor, "glitch_fragment"));
    }

    @Test
    public void effectsStartFromThePictureTheCanvasShows() throws Exception {
        FrameEditorActivity editor = openAndCloseBlur();
        tool(editor, R.id.button_overlay);
        click(item(editor.findViewById(R.id.rcv_overlay_list), 2));
        waitFor(() -> editor.filteredPhoto != null);
        Bitmap overlaid = shown(editor);

        tool(editor, R.id.button_pip_glitch);
        GlitchFragment glitch = fragment(editor, "glitch_fragment");
        // Each effect starts from the current canvas picture: both the glitch and the brush must
        // receive the overlaid bitmap itself, not the original photo.
        assertSame(overlaid, glitch.sourceBitmap);
        // The glitch is cancelled first, so the brush opens over the plain editor rather than over
        // another effect.
        click(glitch, R.id.button_cancel_action);
        tool(editor, R.id.button_pip_brush);
        BrushFragment brush = fragment(editor, "brushFragment");
        assertSame(overlaid, brush.bitmap);
    }

    @Test
    public void cancellingAnEffectLeavesThePhotoAsItWas() throws Exception {
        FrameEditorActivity editor = openAndCloseBlur();
        Bitmap photo = shown(editor);
        // Each row holds the tool button, the fragment tag and the button that closes without
        // applying. The blur effect is the one editor that closes with btnBack.
        Object[][] editors = {
                {R.id.button_pip_blur, "blur_fragment", R.id.button_cancel_action},
                {R.id.button_pip_blur_effect, "effect_fragment", R.id.btnBack},
                {R.id.button_pip_brush, "brushFragment", R.id.button_cancel_action},
                {R.id.button_pip_crop, "crop_fragment", R.id.button_cancel_action},
                {R.id.button_pip_motion, "motion_fragment", R.id.button_cancel_action},
                {R.id.button_pip_pip, "pip_fragment", R.id.button_cancel_action},
                {R.id.button_pip_glitch, "glitch_fragment", R.id.button_cancel_action}};
        for (Object[] e : editors) {
            tool(editor, (int) e[0]);
            String tag = (String) e[1];
            // The tag doubles as the assertion message, so a failure names the editor that broke.
            assertNotNull(tag, fragment(editor, tag));
            click(fragment(editor, tag), (int) e[2]);
            assertNull(tag, fragment(editor, tag));
            // After every round the canvas must show the same photo instance taken before the
            // loop.
            assertSame(tag, photo, shown(editor));
        }
    }
}
