/*
 * Robolectric tests for the home screen's tool buttons in MainActivity, each rebuilt in setUp
 * after image permissions are granted. A test taps a button by its visible label through tap,
 * answers the picker request through pick, then drives the tool's fragment or the activity it
 * starts (SlimBodyActivity, CollageArtActivity, GalleryActivity). Checks cover the intent extras
 * passed on, the decoded result bitmaps and dialog behaviour on close. The collage tests register
 * an in-memory content provider under the "media" authority through media, and record in allPhotos
 * the cursor it returned for the all-photos query, so the test can see whether the chooser closed
 * it.
 */
package com.garreza.photo.activity;

import static com.garreza.photo.activity.TestPhotos.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import app.blur.effect.GalleryChooserFragment;
import app.blur.effect.MotionFragment;
import app.photo.core.fragment.ColorSplashFragment;
import app.photo.core.helper.FragmentHelper;
import app.photo.core.util.AppUtils;
import beautyroom.easy.blur.photo.auto.background.R;

/** The home screen's other tools: colour splash, motion, beauty, hair colour, collage, collection. */
@RunWith(RobolectricTestRunner.class)
public class HomeToolsTest {
    /**
     * Built fresh before each test, so no fragment or started-activity record carries over between
     * tests.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Application app = ApplicationProvider.getApplicationContext();
        // Permissions are granted before the activity is built, so it sees them granted from its
        // first lifecycle call.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Answers the picker MainActivity opened with photo, as the system gallery does. */
    private void pick(File photo) throws InterruptedException {
        // Cleared so the loop below can tell when this pick has been handled, rather than seeing a
        // path left from an earlier pick.
        main.imageSelector.selectedPath = null;
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Every tool here opens the picker with request code 409; any other code fails the test
        // here.
        assertEquals(409, request.requestCode);
        // Drops the next entry of the plain started-activity list, so a later
        // getNextStartedActivity in a test returns what the tool itself starts, not the picker.
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked photo is handled asynchronously, so this polls at most 300 times, 10 ms apart
        // (about 3 s), running the main looper each round until selectedPath is set.
        for (int i = 0; i < 300 && main.imageSelector.selectedPath == null; i++) {
            Thread.sleep(10);
            idle();
        }
        // One more idle runs whatever was posted after selectedPath was set, before the test looks
        // for the tool's fragment.
        idle();
    }

    /**
     * Taps the home screen button labelled text, so its android:onClick handler runs; a tool of
     * the bottom sheet is reached through "More tools".
     */
    private void tap(String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text case-insensitively by containment, and ViewGroup
        // searches only visible children, so a tool hidden in the bottom sheet gives an empty
        // list.
        main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) {
            // Tapping "More tools" first shows the sheet, so the second search below can find the
            // tool's button.
            tap("More tools");
        }
        // This search appends to the same list, so when the first search already found the button,
        // get(0) is still that first match.
        main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Clicks the positive button of the most recent dialog, which must be an androidx AlertDialog
     * or the cast throws; idle then commits whatever that click posted.
     */
    private static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void colourSplashFromHomeOpensTheEditorWithTheResult() throws Exception {
        tap("Color splash");
        pick(TestPhotos.write(main, "splash.png", 80, 60, Color.RED));

        ColorSplashFragment splash = FragmentHelper.findColorSplashFragment(main);
        assertTrue(splash.isAdded());
        // Relies on layout order: child 1 of the fragment root is the button bar, and its child 1
        // is the apply control (child 0 is close, used in the next test).
        ViewGroup bar = (ViewGroup) ((ViewGroup) splash.getView()).getChildAt(1);
        bar.getChildAt(1).performClick();

        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("openBlur", false));
        // The result keeps the picked photo's size, 80 by 60.
        Bitmap result = BitmapFactory.decodeFile(editor.getStringExtra("selectedImagePath"));
        assertEquals(80, result.getWidth());
        assertEquals(60, result.getHeight());
    }

    @Test
    public void colourSplashAsksBeforeDiscardingOnlyWhenPainted() throws Exception {
        tap("Color splash");
        pick(TestPhotos.write(main, "splash.png", 80, 60, Color.RED));
        ViewGroup root = (ViewGroup) FragmentHelper.findColorSplashFragment(main).getView();
        View close = ((ViewGroup) root.getChildAt(1)).getChildAt(0);

        // A single ACTION_DOWN on the canvas (root child 0) counts as painting, so close must show
        // a confirmation and leave the fragment until it is accepted.
        touch(root.getChildAt(0), MotionEvent.ACTION_DOWN, 10, 10);
        close.performClick();
        idle();
        assertNotNull(FragmentHelper.findColorSplashFragment(main));
        confirmLatestDialog();
        assertNull(FragmentHelper.findColorSplashFragment(main));

        // Unpainted, closing (here by back) needs no dialog.
        tap("Color splash");
        pick(TestPhotos.write(main, "again.png", 40, 30, Color.BLUE));
        // The latest dialog is recorded so the identity check after back proves no new dialog
        // appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        main.onBackPressed();
        idle();
        assertNull(FragmentHelper.findColorSplashFragment(main));
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    @Test
    public void motionFromHomeOpensTheEditorWithTheTrail() throws Exception {
        tap("Motion");
        pick(TestPhotos.write(main, "motion.png", 80, 60, Color.GREEN));

        MotionFragment motion = FragmentHelper.findMotionFragment(main);
        assertTrue(motion.isAdded());
        View view = motion.motionView;
        // The view may not be laid out under Robolectric, so at least the photo size is used; with
        // 80 by 60 the stroke goes (20,15) to (60,15) to (60,45) and lifts at (20,45).
        int w = Math.max(view.getWidth(), 80), h = Math.max(view.getHeight(), 60);
        touch(view, MotionEvent.ACTION_DOWN, w / 4f, h / 4f);
        touch(view, MotionEvent.ACTION_MOVE, w * 3 / 4f, h / 4f);
        touch(view, MotionEvent.ACTION_MOVE, w * 3 / 4f, h * 3 / 4f);
        touch(view, MotionEvent.ACTION_UP, w / 4f, h * 3 / 4f);
        // The apply footer becomes visible only once a trail has been drawn.
        assertEquals(View.VISIBLE, motion.footer.getVisibility());
        motion.getView().findViewById(R.id.button_apply_action).performClick();

        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("openMotion", false));
        assertNotNull(BitmapFactory.decodeFile(editor.getStringExtra("selectedImagePath")));
    }

    @Test
    public void motionClosesAtOnceWithoutTrailButAsksOnBack() throws Exception {
        File photo = TestPhotos.write(main, "motion.png", 80, 60, Color.GREEN);
        tap("Motion");
        pick(photo);
        // Apply with no trail closes the fragment at once and starts no editor, while back in the
        // same state asks first.
        FragmentHelper.findMotionFragment(main).getView().findViewById(R.id.button_apply_action).performClick();
        idle();
        assertNull(FragmentHelper.findMotionFragment(main));
        assertNull(shadowOf(main).getNextStartedActivity());

        tap("Motion");
        pick(photo);
        main.onBackPressed();
        idle();
        assertNotNull(FragmentHelper.findMotionFragment(main));
        confirmLatestDialog();
        assertNull(FragmentHelper.findMotionFragment(main));
    }

    private static int darkAt(Bitmap bitmap, int x) {
        // A pixel on row 5 counts as dark when its red channel is below 128, enough for a black
        // and white image.
        return Color.red(bitmap.getPixel(x, 5)) < 128 ? 1 : 0;
    }

    @Test
    public void beautySlimsThePhotoAndSavesIt() throws Exception {
        // White with a black stripe in columns 60..69: slimming squeezes it to 57..64.
        Bitmap stripe = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        stripe.eraseColor(Color.WHITE);
        for (int x = 60; x < 70; x++) {
            for (int y = 0; y < 20; y++) {
                stripe.setPixel(x, y, Color.BLACK);
            }
        }
        File photo = new File(main.getCacheDir(), "stripe.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            stripe.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tap("Beauty");
        pick(photo);
        // Beauty opens SlimBodyActivity for result with code 404 and HairColor false, which hides
        // the hair colour panel.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(404, request.requestCode);
        assertFalse(request.intent.getBooleanExtra("HairColor", false));

        SlimBodyActivity slim = Robolectric.buildActivity(SlimBodyActivity.class, request.intent).setup().get();
        assertEquals(View.GONE, slim.findViewById(R.id.layout_hair_color).getVisibility());
        SeekBar bar = slim.findViewById(R.id.seekbar_slim);
        // setProgress does not call onStopTrackingTouch, so the listener is called directly to
        // apply the slim at full strength.
        bar.setProgress(100);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Bitmap shown = ((BitmapDrawable) ((ImageView) slim.findViewById(R.id.img_slim_photo)).getDrawable()).getBitmap();
        int dark = 0;
        for (int x = 0; x < 100; x++) {
            dark += darkAt(shown, x);
        }
        // The 10 dark columns 60..69 must shrink to 8, the columns 57..64 named above.
        assertEquals(8, dark);

        slim.findViewById(R.id.btn_slim_save).performClick();
        Intent share = shadowOf(slim).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("KEY_CHOOSE"));
        // The saved file must match: column 60 is still dark while column 67, now outside the
        // squeezed stripe, is light.
        assertEquals(1, darkAt(saved, 60));
        assertEquals(0, darkAt(saved, 67));
        assertTrue(slim.isFinishing());
        // Its result comes back to the home screen without harm.
        shadowOf(main).receiveResult(request.intent, shadowOf(slim).getResultCode(), shadowOf(slim).getResultIntent());
    }

    @Test
    public void hairColourTintsThePhoto() throws Exception {
        tap("Hair color");
        // Mid grey has equal red and blue, so after picking swatch 3 red exceeding blue by more
        // than 20 shows the tint was applied.
        pick(TestPhotos.write(main, "grey.png", 40, 30, 0xFF808080));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertTrue(request.intent.getBooleanExtra("HairColor", false));

        SlimBodyActivity slim = Robolectric.buildActivity(SlimBodyActivity.class, request.intent).setup().get();
        ViewGroup colours = slim.findViewById(R.id.hair_color_list);
        colours.getChildAt(3).performClick();
        int pixel = ((BitmapDrawable) ((ImageView) slim.findViewById(R.id.img_slim_photo)).getDrawable()).getBitmap().getPixel(5, 5);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > Color.blue(pixel) + 20);
    }

    /** The cursor the stand-in MediaStore last gave for a query of all photos. */
    private static Cursor allPhotos;

    /** A stand-in MediaStore holding rows {id, bucket id, bucket name, orientation, file}. */
    private static void media(final Object[]... rows) {
        // The provider answers every query on the "media" authority while registered; it holds the
        // given rows and never changes them.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                // Columns use the MediaStore names _id, bucket_id, bucket_display_name,
                // orientation and _data, in the order each row is given.
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "bucket_id", "bucket_display_name", "orientation", "_data"});
                for (Object[] row : rows) {
                    // A URI ending in "media" returns all rows; otherwise the last segment is
                    // compared with the row id, so a URI ending in 12 returns just row 12.
                    if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals(row[0].toString())) {
                        cursor.addRow(row);
                    }
                }
                if (uri.getLastPathSegment().equals("media")) {
                    // Only the all-photos cursor is kept, so a test can check the chooser closed
                    // it after reading.
                    allPhotos = cursor;
                }
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                // The remaining provider operations do nothing: no type, no insert, and 0 rows
                // deleted or updated.
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** Opens the collage chooser from home on the first album. */
    private GalleryChooserFragment openCollageChooser(Object[]... rows) {
        media(rows);
        tap("Collage");
        idle();
        GalleryChooserFragment chooser = FragmentHelper.findGalleryFragment(main);
        // idle before this commits the chooser fragment; idle after lets the first album's photos
        // load into the grid.
        chooser.albumRecycler.getChildAt(0).performClick();
        idle();
        return chooser;
    }

    private GalleryChooserFragment openCollageChooser() throws Exception {
        File red = TestPhotos.write(main, "red.png", 40, 40, Color.RED);
        File blue = TestPhotos.write(main, "blue.png", 40, 40, Color.BLUE);
        // Three photos in two buckets (5 holds two, 6 holds one) give 2 albums; blue is the only
        // one with orientation 90.
        GalleryChooserFragment chooser = openCollageChooser(new Object[]{11, 5, "Camera", 0, red.getPath()},
                new Object[]{12, 5, "Camera", 90, blue.getPath()}, new Object[]{13, 6, "Screens", 0, red.getPath()});
        assertEquals(2, chooser.albumListAdapter.getItemCount());
        return chooser;
    }

    private static void pickPhoto(GalleryChooserFragment chooser, int position) {
        // The cell view is made fresh by the adapter, since the grid may have no laid-out
        // children; position doubles as the row id argument.
        chooser.gridView.performItemClick(chooser.photoAdapter.getView(position, null, chooser.gridView), position, position);
    }

    @Test
    public void collagePicksPhotosInOrderAndOpensTheCollage() throws Exception {
        GalleryChooserFragment chooser = openCollageChooser();
        // Position 1 (blue) is picked before position 0 (red), and the intent must keep that pick
        // order for both paths and orientations, 90 then 0.
        pickPhoto(chooser, 1);
        pickPhoto(chooser, 0);
        chooser.getView().findViewById(R.id.gallery_next).performClick();

        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(404, request.requestCode);
        String[] paths = request.intent.getStringArrayExtra("selected_image_paths");
        assertTrue(paths[0].endsWith("blue.png") && paths[1].endsWith("red.png"));
        assertArrayEquals(new int[]{90, 0}, request.intent.getIntArrayExtra("photo_orientation_list"));

        CollageArtActivity collage = Robolectric.buildActivity(CollageArtActivity.class, request.intent).setup().get();
        // Saving starts the share screen, and the file it names in KEY_CHOOSE must be non-empty.
        collage.findViewById(R.id.btn_collage_save).performClick();
        Intent share = shadowOf(collage).getNextStartedActivity();
        assertTrue(new File(share.getStringExtra("KEY_CHOOSE")).length() > 0);
        // Back on the home screen the chooser is still open, full screen.
        shadowOf(main).receiveResult(request.intent, shadowOf(collage).getResultCode(), shadowOf(collage).getResultIntent());
        assertTrue(chooser.isAdded());
        // The fullscreen flag the chooser set must still be on after the collage returns.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void collageChooserCapsRemovesAndCancels() throws Exception {
        GalleryChooserFragment chooser = openCollageChooser();
        // The chooser must have closed the all-photos cursor once it read it.
        assertTrue(allPhotos.isClosed());
        View root = chooser.getView();
        // Next with nothing picked starts nothing and shows the select-one toast with the count 1.
        root.findViewById(R.id.gallery_next).performClick();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(main.getString(R.string.gallery_message_select_one, 1), ShadowToast.getTextOfLatestToast());

        // With the cap at 2, picking positions 0 and 1 fills it; a third pick leaves the selection
        // at 2 and shows the no-more toast with 2.
        chooser.setMaxCount(2);
        pickPhoto(chooser, 0);
        pickPhoto(chooser, 1);
        pickPhoto(chooser, 1);
        assertEquals(2, chooser.selectedIds.size());
        assertEquals(main.getString(R.string.gallery_no_more, 2), ShadowToast.getTextOfLatestToast());

        ViewGroup footer = root.findViewById(R.id.selected_image_linear);
        // Deleting the first footer entry removes id 11 and its footer view, leaving only 12.
        footer.getChildAt(0).findViewById(R.id.imageView_delete).performClick();
        assertEquals(Arrays.asList(12L), chooser.selectedIds);
        assertEquals(1, footer.getChildCount());

        // After gallery_delete_all and then gallery_remove_all, the selection and footer must both
        // be empty.
        root.findViewById(R.id.gallery_delete_all).performClick();
        root.findViewById(R.id.gallery_remove_all).performClick();
        assertTrue(chooser.selectedIds.isEmpty());
        assertEquals(0, footer.getChildCount());

        // Back from the header closes the chooser and must clear the fullscreen flag it set.
        root.findViewById(R.id.gallery_header_back_button).performClick();
        idle();
        assertNull(FragmentHelper.findGalleryFragment(main));
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void chooserWithoutAListenerClosesOnBack() {
        // Added straight through FragmentHelper with no listener; the back button must still
        // remove it.
        GalleryChooserFragment chooser = FragmentHelper.addGalleryFragment(main, R.id.fml_main_gallery_fragment_container, true);
        chooser.getView().findViewById(R.id.gallery_header_back_button).performClick();
        idle();
        assertNull(FragmentHelper.findGalleryFragment(main));
    }

    @Test
    public void removingAPickClearsItsCellAfterScrolling() throws Exception {
        // Thirty rows in one album make the grid scroll; the path is only a value the cells are
        // given.
        Object[][] rows = new Object[30][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new Object[]{100 + i, 5, "Camera", 0, "/none.png"};
        }
        GalleryChooserFragment chooser = openCollageChooser(rows);
        GridView grid = chooser.gridView;
        // After scrolling, the grid reuses cell views, so the check is on the cell now showing
        // position first + 1, child 1 of the visible cells.
        grid.setSelection(25);
        idle();
        int first = grid.getFirstVisiblePosition();
        assertTrue(first > 0);
        View cell = grid.getChildAt(1);
        grid.performItemClick(cell, first + 1, first + 1);
        TextView count = cell.findViewById(R.id.textViewSelectedItemCount);
        assertEquals(View.VISIBLE, count.getVisibility());

        ((ViewGroup) chooser.getView().findViewById(R.id.selected_image_linear)).getChildAt(0).findViewById(R.id.imageView_delete).performClick();
        // Removing the pick through the footer hides the count badge on that cell; picking again
        // and clearing all must hide it too.
        assertEquals(View.INVISIBLE, count.getVisibility());
        grid.performItemClick(cell, first + 1, first + 1);
        chooser.getView().findViewById(R.id.gallery_remove_all).performClick();
        assertEquals(View.INVISIBLE, count.getVisibility());
    }

    @Test
    public void collectionListsTheSavedPicturesNewestFirst() throws Exception {
        Bitmap picture = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        File older = AppUtils.saveImage(main, picture, false);
        // The older file is moved back 60 s so newest-first order is fixed, and notes.txt in the
        // save folder must not be counted, leaving 2 entries.
        older.setLastModified(older.lastModified() - 60000);
        File newer = AppUtils.saveImage(main, picture, true);
        new File(AppUtils.getSaveFolder(main), "notes.txt").createNewFile();

        tap("My photos");
        Intent intent = shadowOf(main).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        GridView grid = gallery.findViewById(R.id.grid_saved_photos);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(newer, grid.getAdapter().getItem(0));
        assertEquals(older, grid.getAdapter().getItem(1));
        assertEquals(View.GONE, gallery.findViewById(R.id.tv_gallery_empty).getVisibility());
    }

    @Test
    public void emptyCollectionSaysSo() {
        // Built with no intent in a test that saves nothing, so the grid is empty and the empty
        // message shows.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(0, ((GridView) gallery.findViewById(R.id.grid_saved_photos)).getAdapter().getCount());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.tv_gallery_empty).getVisibility());
    }
}
