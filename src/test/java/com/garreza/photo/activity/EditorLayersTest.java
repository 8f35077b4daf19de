/*
 * Robolectric tests that run the editor's layer tools (frames, pattern backgrounds, stickers, the
 * sticker eraser, text, watermark and transparency) from their buttons, launch extras and shop
 * results. CanvasLog is installed as the Canvas shadow for every test in the class, and its static
 * lists collect, in draw order, the bitmaps and strings that any canvas draws, with each paint
 * alpha. drawnBy and drawnBySave clear those lists, run a screen draw or the save composition, and
 * copy what was logged, so assertions can check both presence and order, such as the photo before
 * a sticker or a frame drawn third. Because the lists are static and shared by all canvases, each
 * read must start with a clear.
 */
package com.garreza.photo.activity;

import static com.garreza.photo.activity.TestPhotos.idle;
import static com.garreza.photo.activity.TestPhotos.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.blur.effect.TextEditorFragment;
import app.blur.effect.sticker.text.TextStickerModel;
import app.common.core.util.AppPrefs;
import app.editor.core.view.sticker.EraserView;
import app.editor.core.view.sticker.StickerView;
import app.photo.core.util.AppToasts;
import beautyroom.easy.blur.photo.auto.background.R;
import lib.editor.core.widget.text.TextStickerView;

/**
 * The editor's layers (frames, backgrounds, stickers, text, watermark, transparency), each run from
 * its button. The host's canvas keeps no pixels: what the screen and the save code draw is read from
 * {@link CanvasLog}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorLayersTest.CanvasLog.class)
public class EditorLayersTest {

    /** Keeps the bitmaps and texts every canvas draws (the save code's own canvas too), with the paint alpha. */
    @Implements(Canvas.class)
    public static class CanvasLog extends ShadowLegacyCanvas {
        /**
         * The entries are Bitmap or String objects in draw order. alphas holds the paint alpha at
         * the same index.
         */
        static final List<Object> drawn = new ArrayList<>();
        static final List<Integer> alphas = new ArrayList<>();
        /** Where each bitmap landed, as a share of the canvas (0..1 on each side). */
        static final List<RectF> placed = new ArrayList<>();
        /**
         * This starts as identity and changes only through setMatrix; place maps every logged
         * rectangle through it.
         */
        private final Matrix matrix = new Matrix();

        @Implementation
        protected void setMatrix(Matrix matrix) {
            // The values are copied, so later changes to the caller's matrix do not alter what was
            // recorded.
            this.matrix.set(matrix);
        }

        @Implementation
        protected void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            // The bitmap's own rectangle goes through the draw matrix, and place then applies the
            // canvas matrix. For example, a 100x50 bitmap under a scale of 2 becomes
            // (0,0,200,100).
            RectF at = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(at);
            place(at);
            log(bitmap, paint);
            // Calling super keeps the legacy shadow's own drawing history as well.
            super.drawBitmap(bitmap, matrix, paint);
        }

        @Implementation
        protected void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            place(new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight()));
            log(bitmap, paint);
            super.drawBitmap(bitmap, left, top, paint);
        }

        private void place(RectF at) {
            matrix.mapRect(at);
            // The rectangle is divided by the canvas size. A 600x400 bitmap drawn at the origin of
            // a 600x400 canvas is recorded as (0,0,1,1).
            placed.add(new RectF(at.left / getWidth(), at.top / getHeight(), at.right / getWidth(), at.bottom / getHeight()));
        }

        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            log(text, paint);
            super.drawText(text, x, y, paint);
        }

        static void log(Object what, Paint paint) {
            drawn.add(what);
            // A draw with no paint is logged as fully opaque.
            alphas.add(paint == null ? 255 : paint.getAlpha());
        }

        static void clear() {
            drawn.clear();
            alphas.clear();
            placed.clear();
        }
    }

    private static List<Object> drawnBy(View view) {
        CanvasLog.clear();
        // The view draws at its own size; the 10x10 backing bitmap only gives the canvas somewhere
        // to draw.
        view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        // The log is copied because the next clear would otherwise empty the returned list.
        return new ArrayList<>(CanvasLog.drawn);
    }

    /** What SaveImageTask's composition (EditCanvasView.saveEditedImage) draws into the saved image. */
    private static List<Object> drawnBySave(FrameEditorActivity ed) {
        CanvasLog.clear();
        // The returned path is ignored; only the drawing this save call logs is read.
        FrameEditorActivity.savedPathOf(ed.blurView);
        return new ArrayList<>(CanvasLog.drawn);
    }

    /** Taps the list cell at an adapter position. */
    private static void tap(Activity activity, int list, int position) {
        RecyclerView view = activity.findViewById(list);
        // A 4000x600 exact size gives the RecyclerView room to lay out and bind the tapped
        // position, which findViewHolderForAdapterPosition needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 4000, 600);
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static int count(Activity activity, int list) {
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    private static void touch(View view, int action, float x, float y) {
        // Event times come from uptimeMillis, the clock the main looper advances, so idling the
        // looper makes a held finger count as a long press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tapAt(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private static int assetPixel(Activity activity, String path) throws IOException {
        try (InputStream in = activity.getAssets().open(path)) {
            // The asset is sampled at (100,100), the same spot the tests read from the editor's
            // loaded bitmap.
            return BitmapFactory.decodeStream(in).getPixel(100, 100);
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static SeekBar bar(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static void edit(FrameEditorActivity ed, int button) {
        // This calls the activity's click handler directly with the button as the clicked view.
        ed.onEditStickerBtnClick(ed.findViewById(button));
    }

    private static String header(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textView_header)).getText().toString();
    }

    private static int page(Activity activity) {
        return ((ViewFlipper) activity.findViewById(R.id.pip_view_flipper)).getDisplayedChild();
    }

    private static FrameEditorActivity open() throws IOException {
        // A red photo opened through TestPhotos.openEditor.
        return TestPhotos.openEditor(Color.RED);
    }

    /** The editor opened by the home screen's intent with the extras given (the blur tool it always asks for left out). */
    private static FrameEditorActivity open(Intent extras) throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File photo = TestPhotos.write(main, "photo.png", 600, 400, Color.RED);
        Intent intent = TestPhotos.editorIntent(main, photo.getPath()).putExtras(extras);
        // The home screen's intent always asks for the blur tool, so the extra is removed to keep
        // a blur fragment from covering the page being tested.
        intent.removeExtra("openBlur");
        FrameEditorActivity ed = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        idle();
        return ed;
    }

    /** The editor with the first sticker of the sticker page's first category added. */
    private static FrameEditorActivity editorWithSticker() throws IOException {
        FrameEditorActivity ed = open();
        click(ed, R.id.button_pip_sticker);
        tap(ed, R.id.sticker_grid, 0);
        return ed;
    }

    /** The editor's cut mode as CutActivity opens it: the cut-out (tmp191119) over a bundled background. */
    private static FrameEditorActivity cutModeEditor() throws IOException {
        // A blank 40x60 bitmap stands in as the cut-out. It is written to the app files dir as
        // tmp191119, and fromFrame -3 asks the editor for cut mode.
        Bitmap cutOut = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = org.robolectric.RuntimeEnvironment.getApplication().openFileOutput("tmp191119", 0)) {
            cutOut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return open(new Intent().putExtra("fromFrame", -3));
    }

    @Test
    public void frameGroupOpensItsFramesAndTheChosenFrameIsDrawnOverThePhoto() throws Exception {
        FrameEditorActivity ed = open();
        View back = view(ed, R.id.back_frame1);
        click(ed, R.id.button_frame_overlay);
        assertEquals(0, page(ed));
        // The list starts at the group level. Tapping 2 opens the colour group and shows its back
        // button, and tapping 2 again picks the group's second frame, frame_color_2.
        assertEquals(3, count(ed, R.id.rcv_frame_overlay_list)); // "none", classic, color
        tap(ed, R.id.rcv_frame_overlay_list, 2);
        assertEquals(View.VISIBLE, back.getVisibility());
        tap(ed, R.id.rcv_frame_overlay_list, 2);

        assertEquals(assetPixel(ed, "frames/color/frame_color_2.png"), ed.overlayBitmap.getPixel(100, 100));
        List<Object> onScreen = drawnBy(ed.blurView); // mask, photo, then the frame
        assertEquals(3, onScreen.size());
        assertSame(ed.overlayBitmap, onScreen.get(2));
        List<Object> saved = drawnBySave(ed);
        // The save composition must draw the frame in the same third place as the screen does.
        assertSame(ed.overlayBitmap, saved.get(2));

        back.performClick();
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(3, count(ed, R.id.rcv_frame_overlay_list));
        tap(ed, R.id.rcv_frame_overlay_list, 0); // "none"
        // "none" leaves framePosition at -1 and clears the overlay bitmap.
        assertEquals(-1, ed.framePosition);
        assertNull(ed.overlayBitmap);
    }

    @Test
    public void theFrameTheLaunchExtrasAskForIsSelected() throws Exception {
        FrameEditorActivity ed = open(new Intent().putExtra("selectedFrameType", 0).putExtra("selectedFrameRes", 0));

        assertEquals(0, page(ed));
        // Type 0 with resource 0 selects adapter position 1, because position 0 is "none"; the
        // classic group's first frame is loaded.
        assertEquals(1, ed.frameOverlayAdapter.getSelectedPosition());
        assertEquals(assetPixel(ed, "frames/classic/frame_classic_1.png"), ed.overlayBitmap.getPixel(100, 100));
        assertTrue(drawnBy(ed.blurView).contains(ed.overlayBitmap));
    }

    @Test
    public void aPatternBecomesTheBackgroundBehindTheCutOut() throws Exception {
        FrameEditorActivity ed = cutModeEditor();
        StickerView cutOut = (StickerView) ed.stickerContainer.getChildAt(0);
        assertEquals(1, page(ed)); // cut mode opens on the background page
        assertEquals(2, count(ed, R.id.recyclerView_pattern)); // beach, city
        // The first tap opens the city group, and the second picks its entry 1, which is
        // city_2.png.
        tap(ed, R.id.recyclerView_pattern, 1);
        assertEquals(View.VISIBLE, view(ed, R.id.back_frame).getVisibility());
        tap(ed, R.id.recyclerView_pattern, 1);
        int city2 = assetPixel(ed, "cut/city/city_2.png");
        // The background loads asynchronously into photoBitmap, so the test polls until the
        // asset's pixel appears.
        waitFor(() -> ed.photoBitmap.getPixel(100, 100) == city2);

        assertTrue(drawnBy(ed.blurView).contains(ed.filteredPhoto));
        // Changing the background must keep the same cut-out view rather than rebuild it.
        assertSame(cutOut, ed.stickerContainer.getChildAt(0));
        List<Object> saved = drawnBySave(ed);
        assertTrue(saved.indexOf(ed.filteredPhoto) >= 0);
        // In the saved image the background must come before the cut-out, so the cut-out sits on
        // top.
        assertTrue(saved.indexOf(ed.filteredPhoto) < saved.indexOf(cutOut.getSavedStickerBitmap()));

        click(ed, R.id.back_frame);
        assertEquals(2, count(ed, R.id.recyclerView_pattern));
        assertEquals(View.GONE, view(ed, R.id.back_frame).getVisibility());
    }

    @Test
    public void addBackgroundOpensTheShopAndTheChosenBackgroundIsUsed() throws Exception {
        FrameEditorActivity ed = cutModeEditor(); // on the background page
        click(ed, R.id.btnAddBackground);

        IntentForResult shop = shadowOf(ed).getNextStartedActivityForResult();
        assertEquals(ShopActivity.class.getName(), shop.intent.getComponent().getClassName());
        // Adding a background is requested with code 2313. A result naming "city" replaces the
        // pattern list with that category and loads its first image.
        assertEquals(2313, shop.requestCode);
        shadowOf(ed).receiveResult(shop.intent, Activity.RESULT_OK, new Intent().putExtra("is_use_sticker", "city"));

        assertEquals(2, count(ed, R.id.recyclerView_pattern));
        assertEquals("cut/city/city_1.png", ed.currentFrames.get(0).getPath());
        int city1 = assetPixel(ed, "cut/city/city_1.png");
        waitFor(() -> ed.photoBitmap.getPixel(100, 100) == city1);
    }

    @Test
    public void stickerPageAddsAStickerOverThePhotoAndItsShopOpensTheBoughtCategory() throws Exception {
        FrameEditorActivity ed = open();
        click(ed, R.id.button_pip_sticker);
        assertEquals(3, page(ed));
        assertEquals(2, count(ed, R.id.sticker_category_list)); // default, shapes
        tap(ed, R.id.sticker_category_list, 1);
        tap(ed, R.id.sticker_grid, 2);

        StickerView sticker = (StickerView) ed.stickerContainer.getChildAt(0);
        assertSame(sticker, ed.currentSticker);
        // Cell 2 of the shapes category is shape_03.png, since the list starts at shape_01.
        assertEquals(assetPixel(ed, "stickers/shapes/shape_03.png"), sticker.image.getPixel(100, 100));
        assertEquals("Sticker", header(ed));
        assertEquals(View.VISIBLE, view(ed, R.id.fl_sticker_edit).getVisibility());
        assertTrue(drawnBy(sticker).contains(sticker.getSavedStickerBitmap()));
        assertEquals(1, drawnBySave(ed).indexOf(sticker.getSavedStickerBitmap())); // after the photo

        click(ed, R.id.btn_sticker_shop); // more stickers
        IntentForResult shop = shadowOf(ed).getNextStartedActivityForResult();
        assertEquals(ShopActivity.class.getName(), shop.intent.getComponent().getClassName());
        // The sticker shop uses request code 2311.
        assertEquals(2311, shop.requestCode);
        shadowOf(ed).receiveResult(shop.intent, Activity.RESULT_OK, new Intent().putExtra("is_use_sticker", "default"));
        // A plain result selects the named category, so "default" selects 0.
        assertEquals(0, ed.stickerFragment.selectedCategory);
        shadowOf(ed).receiveResult(shop.intent, Activity.RESULT_OK,
                new Intent().putExtra("is_use_sticker", "shapes").putExtra("is_download_completed", true));
        // With is_download_completed, "shapes" selects its category index 1.
        assertEquals(1, ed.stickerFragment.selectedCategory);
    }

    @Test
    public void aStickerPackChosenInTheShopIsDownloadedFirstAndShownSelected() throws Exception {
        // HomeScreenTest's setUp and startHome provide the server whose config fills the shop
        // list. The finally block stops it and resets that state so later tests do not see it.
        new HomeScreenTest().setUp(); // the stand-in server, whose config fills the shop
        try {
            HomeScreenTest.startHome();
            FrameEditorActivity ed = open();
            click(ed, R.id.button_pip_sticker);
            click(ed, R.id.btn_sticker_shop);
            IntentForResult request = shadowOf(ed).getNextStartedActivityForResult();
            ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, request.intent).setup().get();
            tap(shop, R.id.rcv_shop_list, 0); // hearts, not on the device yet: its preview
            ViewPager pager = shop.findViewById(R.id.vpg_preview_img);
            // The download button is on the first preview page, found by its tag "preview0"; when
            // the download completes the shop finishes with a result.
            pager.findViewWithTag("preview0").findViewById(R.id.txt_preview_download).performClick();
            waitFor(shop::isFinishing);
            // The shop's own result code and intent go back to the editor, which must then select
            // the newly downloaded category.
            shadowOf(ed).receiveResult(request.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
            assertEquals("hearts", ed.stickerFragment.categories.names.get(ed.stickerFragment.selectedCategory));
        } finally {
            HomeScreenTest.stopServer();
            new HomeScreenTest().reset();
        }
    }

    @Test
    public void aStickerPackFromTheLaunchExtrasOpensOnTheStickerPage() throws Exception {
        FrameEditorActivity ed = open(new Intent().putExtra("shop", true).putExtra("typeItem", "sticker")
                .putExtra("package", "shapes"));
        // Advancing the looper 200 ms runs the delayed work that opens the sticker page for the
        // requested pack.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(3, page(ed));
        assertEquals("shapes/shape_01.png", ed.stickerFragment.shownStickers.get(0).stickerId);
    }

    @Test
    public void touchesSelectMoveScaleRotateDuplicateAndDeleteASticker() throws Exception {
        FrameEditorActivity ed = editorWithSticker();
        StickerView sticker = ed.currentSticker;
        Matrix m = sticker.getStickerData().getMatrix();
        // Indices 0-1 hold the centre and indices 2-3 the bottom-right corner, both mapped as
        // points. Indices 4-5 hold a unit vector mapped without translation, so p[4] is the
        // starting scale along x.
        float[] p = {sticker.image.getWidth() / 2f, sticker.image.getHeight() / 2f, sticker.image.getWidth(),
                sticker.image.getHeight(), 1, 0}; // centre, scale control, unit vector
        m.mapPoints(p, 0, p, 0, 2);
        m.mapVectors(p, 4, p, 4, 1);

        // A touch at (1,1) is off the sticker and clears the selection.
        touch(sticker, MotionEvent.ACTION_DOWN, 1, 1); // elsewhere: deselects
        assertNull(ed.currentSticker);
        touch(sticker, MotionEvent.ACTION_DOWN, p[0], p[1]);
        assertSame(sticker, ed.currentSticker);
        assertEquals(View.VISIBLE, view(ed, R.id.fl_sticker_edit).getVisibility());
        touch(sticker, MotionEvent.ACTION_MOVE, p[0] + 100, p[1]);
        touch(sticker, MotionEvent.ACTION_UP, p[0] + 100, p[1]);
        // The centre must follow the drag, moving 100 px right, within half a pixel.
        assertEquals(p[0] + 100, centre(sticker)[0], 0.5f);

        // The scale control dragged to twice its distance from the centre, a quarter turn on.
        float dx = p[2] - p[0];
        float dy = p[3] - p[1];
        // The sticker has moved 100 px, so the scale control is now at p[2] + 100.
        touch(sticker, MotionEvent.ACTION_DOWN, p[2] + 100, p[3]);
        // The target is the centre plus the centre-to-control offset turned a quarter and doubled:
        // (-2dy, 2dx).
        touch(sticker, MotionEvent.ACTION_MOVE, p[0] + 100 - 2 * dy, p[1] + 2 * dx);
        touch(sticker, MotionEvent.ACTION_UP, p[0] + 100 - 2 * dy, p[1] + 2 * dx);
        float[] unit = {1, 0};
        // m is the sticker's live matrix, so after the gesture the unit x vector should map to (0,
        // 2 * p[4]), within 1% of p[4].
        m.mapVectors(unit);
        assertEquals(0, unit[0], 0.01f * p[4]);
        assertEquals(2 * p[4], unit[1], 0.01f * p[4]);

        touch(sticker, MotionEvent.ACTION_DOWN, p[0] + 100, p[1]);
        // Two seconds on the looper clock turn the held touch into a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // long press: a copy
        touch(sticker, MotionEvent.ACTION_UP, p[0] + 100, p[1]);
        StickerView copy = (StickerView) ed.stickerContainer.getChildAt(1);
        assertSame(copy, ed.currentSticker);
        // The copy is placed 100 px right of the original, which is now at p[0] + 100.
        assertEquals(p[0] + 200, centre(copy)[0], 0.5f);

        float[] delete = {0, 0}; // the control on the top-left corner
        copy.getStickerData().getMatrix().mapPoints(delete);
        tapAt(copy, delete[0], delete[1]);
        // Tapping the copy's delete control removes only that sticker and clears the selection.
        assertEquals(1, ed.stickerContainer.getChildCount());
        assertNull(ed.currentSticker);
    }

    private static float[] centre(StickerView sticker) {
        float[] c = {sticker.image.getWidth() / 2f, sticker.image.getHeight() / 2f};
        sticker.getStickerData().getMatrix().mapPoints(c);
        return c;
    }

    @Test
    public void slidersFlipAndHairColourChangeTheSelectedSticker() throws Exception {
        FrameEditorActivity ed = editorWithSticker();
        StickerView sticker = ed.currentSticker;

        edit(ed, R.id.btn_sticker_transparent);
        bar(ed, R.id.seekbar_sticker_opacity).setProgress(90);
        // The opacity bar value is read back unchanged as the bitmap alpha.
        assertEquals(90, sticker.getBitmapAlpha());

        edit(ed, R.id.btn_sticker_blur);
        bar(ed, R.id.seekbar_sticker_blur).setProgress(40);
        // Blur progress 40 is read back as 10.
        assertEquals(10, sticker.getBlurSticker());

        edit(ed, R.id.btn_sticker_motion_blur);
        bar(ed, R.id.seekbar_sticker_motion_blur_distance).setProgress(50);
        bar(ed, R.id.seekbar_sticker_motion_blur_angle).setProgress(25);
        // The motion-blur values are checked after a call to the shared listener's
        // onStopTrackingTouch.
        ed.seekBarListener.onStopTrackingTouch(bar(ed, R.id.seekbar_sticker_motion_blur_angle));
        assertEquals(50f, sticker.getMotionBlurDistance(), 0.01f);
        assertEquals(25f, sticker.getMotionBlurAngle(), 0.01f); // 90 degrees

        edit(ed, R.id.btn_sticker_focal_zoom);
        bar(ed, R.id.seekbar_sticker_focal_zoom_horizontal).setProgress(30);
        bar(ed, R.id.seekbar_sticker_focal_zoom_vertical).setProgress(60);
        ed.seekBarListener.onStopTrackingTouch(bar(ed, R.id.seekbar_sticker_focal_zoom_vertical));
        assertEquals(30, sticker.getFocalZoomHorizontal());
        assertEquals(60, sticker.getFocalZoomVertical());

        float[] before = new float[9];
        float[] after = new float[9];
        sticker.getStickerData().getMatrix().getValues(before);
        click(ed, R.id.button_straighten_flip_horizontal);
        sticker.getStickerData().getMatrix().getValues(after);
        // The horizontal flip negates the x scale of the sticker's matrix.
        assertEquals(-before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 0.001f);
        click(ed, R.id.button_straighten_rotate_right); // the photo's refit undoes the turn the sticker got
        sticker.getStickerData().getMatrix().getValues(before);
        // After the rotate button, the scale and skew must be the same as after the flip.
        assertEquals(after[Matrix.MSCALE_X], before[Matrix.MSCALE_X], 0.001f);
        assertEquals(after[Matrix.MSKEW_X], before[Matrix.MSKEW_X], 0.001f);

        edit(ed, R.id.btn_frame_hair_color);
        tap(ed, R.id.rcv_frame_hair_color, 2);
        assertEquals(2, sticker.getColorStickerIndex());
        // Hair colour entry 2 must raise the red channel at (64,64) compared with the untouched
        // source bitmap.
        assertTrue(Color.red(sticker.image.getPixel(64, 64)) > Color.red(sticker.sourceBitmap.getPixel(64, 64)));
        edit(ed, R.id.btn_frame_hair_color_none);
        // "None" puts the colorBitmap instance back as the shown image and resets the index to 0.
        assertSame(sticker.colorBitmap, sticker.image);
        assertEquals(0, sticker.getColorStickerIndex());
    }

    @Test
    public void toolBarSitsAtTheBottomWithItsPagesAndTheStickerPanelBetweenItAndTheHeader() throws Exception {
        FrameEditorActivity ed = EditorEffectsTest.openAndCloseBlur(); // no page
        View root = view(ed, R.id.layout_pip_main);
        View bar = view(ed, R.id.pip_footer);
        int headerBottom = view(ed, R.id.pip_header).getBottom();
        assertEquals(View.GONE, view(ed, R.id.fml_frame_sponsored).getVisibility()); // no banner
        // With no banner, the tool bar ends at the bottom of the root layout.
        assertEquals(root.getHeight(), bar.getBottom());
        View pages = view(ed, R.id.pip_view_flipper);
        RectF photo = new RectF(0, 0, ed.photoBitmap.getWidth(), ed.photoBitmap.getHeight());
        ed.imageMatrix.mapRect(photo);
        // Before any page opens, the photo's centre must sit above where the pages start.
        assertTrue(photo.centerY() < pages.getTop()); // with no page, no panel over the photo
        click(ed, R.id.button_frame_overlay);
        assertTrue(pages.getHeight() > 0);
        assertEquals(bar.getTop() - 1, pages.getBottom()); // above the 1 dp line over the bar
        assertTrue(pages.getTop() > headerBottom);

        click(ed, R.id.button_pip_sticker);
        tap(ed, R.id.sticker_grid, 0);
        View stickerPanel = view(ed, R.id.fl_sticker_edit);
        assertEquals(View.VISIBLE, stickerPanel.getVisibility());
        assertEquals(root.getHeight(), stickerPanel.getBottom());
        // The sticker panel reaches the bottom of the root and starts below the header.
        assertTrue(stickerPanel.getTop() > headerBottom);
    }

    @Test
    public void aSaveRightAfterOpeningOrWithAStickerHoldsTheWholePhotoAndTheWatermarkAtItsCorner() throws Exception {
        FrameEditorActivity ed = open();
        click(ed, R.id.button_pip_watermark);
        // Watermark cell 1 turns the mark on.
        tap(ed, R.id.recyclerView_Watermark, 1);
        RectF photo = new RectF(0, 0, ed.photoBitmap.getWidth(), ed.photoBitmap.getHeight());
        ed.imageMatrix.mapRect(photo);
        // The photo's screen rectangle comes from imageMatrix and must start below the header.
        assertTrue(photo.top >= view(ed, R.id.pip_header).getBottom());
        Paint text = ed.waterMarkView.getWaterMarkTextPaint(); // half its size in from the corner
        float x = ed.waterMarkView.getWaterMarkPositionX() + text.measureText(ed.getString(R.string.app_name));
        // The text's right edge and its baseline plus descent must sit half the text size in from
        // the photo's bottom-right corner, within 1 px.
        assertEquals(photo.right - text.getTextSize() / 2, x, 1);
        assertEquals(photo.bottom - text.getTextSize() / 2, ed.waterMarkView.getWaterMarkPositionY() + text.descent(), 1);
        drawnBySave(ed);
        // The first bitmap the save draws is the photo, and it must fill the whole output,
        // (0,0,1,1) after rounding.
        assertEquals(new RectF(0, 0, 1, 1), round(CanvasLog.placed.get(0)));

        Matrix fitted = new Matrix(ed.imageMatrix);
        click(ed, R.id.button_pip_sticker);
        // Opening the sticker page must not refit the photo; Matrix.equals compares all nine
        // values.
        assertEquals(fitted, ed.imageMatrix);
        tap(ed, R.id.sticker_grid, 0);
        drawnBySave(ed);
        assertEquals(new RectF(0, 0, 1, 1), round(CanvasLog.placed.get(0)));
        assertTrue(CanvasLog.drawn.contains(ed.currentSticker.getSavedStickerBitmap()));
    }

    private static RectF round(RectF share) {
        // Rounding to hundredths absorbs float error from mapping, such as 0.996 becoming 1.0,
        // before RectF.equals compares exact values.
        return new RectF(Math.round(share.left * 100) / 100f, Math.round(share.top * 100) / 100f,
                Math.round(share.right * 100) / 100f, Math.round(share.bottom * 100) / 100f);
    }

    @Test
    public void stickerEraserKeepsItsSizeAndHardnessAndUndoesStrokes() throws Exception {
        FrameEditorActivity ed = open(new Intent()); // without the blur tool over the editor
        click(ed, R.id.button_pip_sticker);
        tap(ed, R.id.sticker_grid, 0);
        StickerView sticker = ed.currentSticker;
        // The preferences are written before the eraser opens, so it must start from a size of 30
        // and a hardness of 70.
        AppPrefs.putInt(ed, "sizeEraserSticker", 30);
        AppPrefs.putInt(ed, "hardnessEraser", 70);

        edit(ed, R.id.btn_sticker_eraser);
        idle();
        EraserView eraser = ed.eraserView;
        assertEquals(View.VISIBLE, view(ed, R.id.ll_sticker_edit_eraser).getVisibility());
        assertEquals(30, bar(ed, R.id.seekbar_size_cut).getProgress());
        assertEquals(70, eraser.getHardness());
        // Integer arithmetic on the sticker width: a 256 px sticker gives 256 / 5 = 51, then 51 *
        // 30 / 100 = 15.
        assertEquals(sticker.image.getWidth() / 5 * 30 / 100, eraser.getSizeEraser());
        bar(ed, R.id.seekbar_size_cut).setProgress(60);
        // Moving the size bar stores the new value under the same key.
        assertEquals(60, AppToasts.getInt(ed, "sizeEraserSticker", 0));

        click(ed, R.id.layout_redraw);
        assertTrue(view(ed, R.id.btn_redraw_cut).isSelected());
        click(ed, R.id.layout_zoom);
        // The mode buttons are clicked through redraw, then zoom, then eraser, so the stroke below
        // is an erase.
        click(ed, R.id.layout_eraser);

        View undo = view(ed, R.id.btn_eraser_undo);
        View redo = view(ed, R.id.btn_eraser_redo);
        assertFalse(undo.isEnabled());
        View window = ed.getWindow().getDecorView(); // the finger goes to the view on top
        // A stroke from (150,200) to (170,200) on the window is the first recorded step, which
        // enables undo.
        touch(window, MotionEvent.ACTION_DOWN, 150, 200);
        touch(window, MotionEvent.ACTION_UP, 170, 200);
        assertTrue(undo.isEnabled());
        edit(ed, R.id.btn_eraser_undo);
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        edit(ed, R.id.btn_eraser_redo);
        assertTrue(undo.isEnabled());

        Bitmap erased = eraser.getSourceBitmap();
        edit(ed, R.id.btn_eraser_sticker_done);
        assertNull(ed.eraserView);
        // Finishing removes the eraser view and gives the sticker the eraser's source bitmap
        // instance.
        assertSame(erased, sticker.image);
        assertEquals(View.VISIBLE, view(ed, R.id.ll_sticker_edit_option).getVisibility());
    }

    @Test
    public void saveCommitsTheStickersIntoThePhotoAndCancelDropsThem() throws Exception {
        // AsyncTasks run immediately on the calling thread, so the save finishes inside the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FrameEditorActivity ed = editorWithSticker();
        StickerView sticker = ed.currentSticker;
        Bitmap photo = ed.photoBitmap;

        CanvasLog.clear();
        click(ed, R.id.button_save_pip_image);
        idle();
        assertTrue(CanvasLog.drawn.contains(sticker.getSavedStickerBitmap()));
        assertEquals(0, ed.stickerContainer.getChildCount());
        // The save draws the sticker into a new photo bitmap, empties the sticker container and
        // returns to the "Editor" header.
        assertNotSame(photo, ed.photoBitmap);
        assertEquals("Editor", header(ed));
        assertEquals(View.GONE, view(ed, R.id.fl_sticker_edit).getVisibility());

        click(ed, R.id.button_pip_sticker);
        tap(ed, R.id.sticker_grid, 1);
        photo = ed.photoBitmap;
        click(ed, R.id.button_cancel_pip_image);
        assertEquals(0, ed.stickerContainer.getChildCount());
        // Cancel drops the new sticker and keeps the same photo instance.
        assertSame(photo, ed.photoBitmap);
        assertEquals("Editor", header(ed));
        assertEquals(View.GONE, view(ed, R.id.fl_sticker_edit).getVisibility());
    }

    @Test
    public void aCutOutOfAPickedPhotoComesBackAsAPhotoSticker() throws Exception {
        FrameEditorActivity ed = open();
        File picked = TestPhotos.write(ed, "picked.png", 120, 90, Color.BLUE);
        click(ed, R.id.button_pip_cut);
        IntentForResult chooser = shadowOf(ed).getNextStartedActivityForResult();
        // Cut first opens a picker with request code 9; the picked file starts CutActivity with
        // code 10 only after it is loaded, hence the polling.
        assertEquals(9, chooser.requestCode);

        shadowOf(ed).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> {
            IntentForResult next = shadowOf(ed).peekNextStartedActivityForResult();
            return next != null && next.requestCode == 10;
        });
        IntentForResult cut = shadowOf(ed).getNextStartedActivityForResult();
        assertEquals(CutActivity.class.getName(), cut.intent.getComponent().getClassName());
        assertEquals(-2, cut.intent.getIntExtra("from", 0));
        // CutActivity gets from=-2 and a path to a copy of the picked photo, which is 120 px wide.
        assertEquals(120, BitmapFactory.decodeFile(cut.intent.getStringExtra("path")).getWidth());

        Bitmap cutOut = Bitmap.createBitmap(50, 80, Bitmap.Config.ARGB_8888);
        cutOut.eraseColor(Color.YELLOW);
        try (FileOutputStream out = ed.openFileOutput("tmp191119", 0)) {
            cutOut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data. The editor reads the cut-out from tmp191119, which holds a
        // yellow 50x80 image.
        shadowOf(ed).receiveResult(cut.intent, Activity.RESULT_OK, null);

        StickerView sticker = (StickerView) ed.stickerContainer.getChildAt(0);
        // (49,79) is the cut-out's bottom-right pixel, so the whole cut-out made it into the
        // sticker.
        assertEquals(Color.YELLOW, sticker.image.getPixel(49, 79));
        assertTrue(drawnBySave(ed).contains(sticker.getSavedStickerBitmap()));
    }

    @Test
    public void textEditorMakesAndEditsATextStickerWithTheChosenStyle() throws Exception {
        FrameEditorActivity ed = open();
        click(ed, R.id.button_pip_text);
        idle();
        TextEditorFragment fragment = (TextEditorFragment) ed.getSupportFragmentManager().findFragmentByTag("text_editor_fragment");
        View root = fragment.getView();
        ((EditText) root.findViewById(R.id.text_lib_edittext)).setText("Hello");
        root.findViewById(R.id.text_lib_font).performClick();
        ((GridView) root.findViewById(R.id.gridview_font)).performItemClick(null, 1, 1);
        GridView colors = root.findViewById(R.id.gridViewColor);
        colors.performItemClick(null, 2, 2);
        ((SeekBar) root.findViewById(R.id.seekbar_text_color_opacity)).setProgress(128);
        GridView backgrounds = root.findViewById(R.id.gridViewBackgroundColor);
        backgrounds.performItemClick(null, 3, 3);
        ((SeekBar) root.findViewById(R.id.seekbar_text_background_color_opacity)).setProgress(100);
        root.findViewById(R.id.text_lib_align).performClick();
        root.findViewById(R.id.text_lib_ok).performClick();
        idle();

        assertNull(ed.getSupportFragmentManager().findFragmentByTag("text_editor_fragment"));
        TextStickerView text = (TextStickerView) ed.stickerContainer.getChildAt(0);
        assertEquals("Hello", text.getTextData().text);
        TextStickerModel model = fragment.textModel; // what ok hands back (the host's Paint copies lose the alignment)
        assertEquals("font_text/" + ed.getAssets().list("font_text")[1], text.getTextData().getFontPath());
        // Only the RGB parts are compared, because the opacity bar set the alpha separately to
        // 128.
        assertEquals((Integer) colors.getItemAtPosition(2) & 0xFFFFFF, model.paint.getColor() & 0xFFFFFF);
        assertEquals(128, model.paint.getAlpha());
        assertEquals((Integer) backgrounds.getItemAtPosition(3) & 0xFFFFFF, text.getTextData().getBackgroundColor() & 0xFFFFFF);
        assertEquals(100, text.getTextData().getBackgroundAlpha());
        // One tap on the align button is expected to give centred text.
        assertEquals(Paint.Align.CENTER, model.paint.getTextAlign());
        // CanvasLog records drawText strings, so the text can be found in both the screen draw and
        // the save draw.
        assertTrue(drawnBy(text).contains("Hello"));
        assertTrue(drawnBySave(ed).contains("Hello"));

        text.editListener.onEdit(text); // a tap on the selected text
        idle();
        root = ed.getSupportFragmentManager().findFragmentByTag("text_editor_fragment").getView();
        // Editing reopens the editor filled with the current text. OK then changes the same view,
        // so the container still holds one child.
        assertEquals("Hello", ((EditText) root.findViewById(R.id.text_lib_edittext)).getText().toString());
        ((EditText) root.findViewById(R.id.text_lib_edittext)).setText("Bye");
        root.findViewById(R.id.text_lib_ok).performClick();
        idle();
        assertEquals(1, ed.stickerContainer.getChildCount());
        assertEquals("Bye", text.getTextData().text);
    }

    @Test
    public void watermarkListShowsItNoneTakesItOffAndATapTogglesTheBar() throws Exception {
        FrameEditorActivity ed = open();
        String name = ed.getString(R.string.app_name);
        click(ed, R.id.button_pip_watermark);
        assertEquals(6, page(ed));
        // The watermark page alone does not add the mark to a save until a cell is chosen.
        assertFalse(drawnBySave(ed).contains(name));

        tap(ed, R.id.recyclerView_Watermark, 1);
        assertTrue(drawnBy(ed.waterMarkView).contains(name));
        assertTrue(drawnBySave(ed).contains(name));

        View mark = ed.waterMarkView;
        // The view is laid out so that touches at the mark's position fall inside its bounds.
        mark.layout(0, 0, 1080, 1600);
        // The stored position is the text baseline, so 4 px right and 4 px up lands inside the
        // drawn text.
        float x = ed.waterMarkView.getWaterMarkPositionX() + 4;
        float y = ed.waterMarkView.getWaterMarkPositionY() - 4;
        tapAt(mark, x, y);
        assertEquals(View.INVISIBLE, view(ed, R.id.watermarkView).getVisibility());
        // The first tap hides the watermark bar and switches to page 9, and a second tap brings
        // back both the bar and page 6.
        assertEquals(9, page(ed));
        tapAt(mark, x, y);
        assertEquals(View.VISIBLE, view(ed, R.id.watermarkView).getVisibility());
        assertEquals(6, page(ed));

        click(ed, R.id.imvNone);
        assertFalse(ed.waterMarkView.isMarkVisible());
        // imvNone turns the mark off, and saves leave it out again.
        assertFalse(drawnBySave(ed).contains(name));
    }

    @Test
    public void transparencyBarsSetThePhotoAndBackgroundAlpha() throws Exception {
        FrameEditorActivity ed = open();
        click(ed, R.id.button_pip_blender);
        assertEquals(4, page(ed));
        // Both bars run to 255, so full progress means fully opaque.
        assertEquals(255, bar(ed, R.id.skb_pip_foreground).getProgress()); // both layers start opaque
        assertEquals(255, bar(ed, R.id.skb_pip_background).getProgress());
        bar(ed, R.id.skb_pip_foreground).setProgress(120);
        bar(ed, R.id.skb_pip_background).setProgress(60);

        // The background bar sets the paint alpha directly to 60.
        assertEquals(60, ed.blurView.backgroundPaint.getAlpha());
        drawnBy(ed.blurView); // the photo is the first bitmap drawn
        assertEquals(120, (int) CanvasLog.alphas.get(0));
        drawnBySave(ed);
        // The foreground value 120 is the alpha of the first bitmap drawn, both on screen and in
        // the save.
        assertEquals(120, (int) CanvasLog.alphas.get(0));
    }
}
