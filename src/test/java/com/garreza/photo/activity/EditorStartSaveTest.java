/*
 * Robolectric tests that walk a photo from the home screen's Photo and Camera buttons into
 * FrameEditorActivity, then through the editor's tool pages, rotate and flip, the save dialog's
 * three options and the ways of leaving. Most tests start MainActivity, play the system's part by
 * feeding back picker, camera or permission results, catch the Intent it starts and build the
 * editor from that Intent. Save tests register the Media provider first, because the saved path is
 * learned only when the scanner call reaches it. Work that finishes on other threads is awaited
 * with waitFor, waitForStart and settle, never assumed done after a click.
 */
package com.garreza.photo.activity;

import static com.garreza.photo.activity.TestPhotos.findText;
import static com.garreza.photo.activity.TestPhotos.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;

import beautyroom.easy.blur.photo.auto.background.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** A photo into the editor (gallery, camera, launch extras), its tool pages, rotate/flip, save and leave. */
@RunWith(RobolectricTestRunner.class)
public class EditorStartSaveTest {
    /**
     * The only permission the home screen is expected to ask for before opening the picker;
     * home(true) grants it beforehand.
     */
    private static final String READ_IMAGES = Manifest.permission.READ_MEDIA_IMAGES;

    /** FileProvider keeps its folders in a static cache, but each test has a new data folder. */
    @Before
    public void forgetFileProviderFolders() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    // ---- 1. Photo

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi") // a phone screen, where MAX_SIZE is MainActivity's cap of 1500
    public void photoButtonOpensThePickedPhotoUprightAndScaledInTheEditor() throws Exception {
        // Trace: 1800x900 turned 90° is 900x1800, and scaling the long side to the 1500 cap gives
        // 900*1500/1800 = 750 wide.
        MainActivity main = home(true);
        File photo = jpeg(new File(main.getCacheDir(), "picked.jpg"), 1800, 900, Color.RED, ExifInterface.ORIENTATION_ROTATE_90);

        IntentForResult pick = tap(main, "Photo");
        // The picker is started for result under this code and wrapped as a chooser, so the real
        // GET_CONTENT request sits in EXTRA_INTENT.
        assertEquals(409, pick.requestCode);
        Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        // Plays the picker's part by answering with a plain file Uri, the case where MainActivity
        // can pass the path on as it is.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent start = waitForStart(main);

        assertEquals(FrameEditorActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(photo.getPath(), start.getStringExtra("selectedImagePath"));
        // The EXIF tag ROTATE_90 written by jpeg(...) reaches the editor as the angle 90.
        assertEquals(90, start.getIntExtra("orientationImage", 0));
        assertEquals(1500, start.getIntExtra("MAX_SIZE", 0));
        // A turned bitmap has no pixels in the host and the blur tool would fail at onStart, so only create().
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, start).create().get();
        // The editor must already hold the turned, scaled bitmap after create() alone.
        Bitmap shown = editor.photoBitmap;
        assertEquals(750, shown.getWidth());
        assertEquals(1500, shown.getHeight());
        assertCorner(shown, 750, 0); // turned 90° clockwise: the photo's top-left corner is now top-right
        TestPhotos.RecordingCanvas canvas = new TestPhotos.RecordingCanvas();
        editor.blurView.draw(canvas);
        // The view draws that very bitmap object first, not a copy.
        assertSame(shown, canvas.drawn.get(0));
    }

    @Test
    public void aPickWithNothingOrNoPictureOpensNoEditor() throws Exception {
        // Without this, decoding junk bytes would still give a bitmap and the text-file case below
        // could not fail.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // else the host makes up a picture
        MainActivity main = home(true);
        // Three ways a pick can come back empty: cancelled, OK with no data Intent, and OK with a
        // data Intent that has no Uri.
        shadowOf(main).receiveResult(tap(main, "Photo").intent, Activity.RESULT_CANCELED, null);
        shadowOf(main).receiveResult(tap(main, "Photo").intent, Activity.RESULT_OK, null);
        shadowOf(main).receiveResult(tap(main, "Photo").intent, Activity.RESULT_OK, new Intent());
        // Lets posted work run, so a start that came late would still be seen.
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());

        File text = new File(main.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        // A readable file that is not an image still starts the editor, so the decoding failure
        // has to be handled there.
        shadowOf(main).receiveResult(tap(main, "Photo").intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        // setup() runs the full lifecycle, which is where the failed decode finishes the activity
        // and shows the toast.
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, waitForStart(main)).setup().get();
        assertTrue(editor.isFinishing());
        assertEquals(main.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedUriWithoutAFileIsCopiedWithItsOrientation() throws Exception {
        MainActivity main = home(true);
        // Written to the files folder and then served only as a stream, so no file path can be
        // read from the Uri.
        File photo = jpeg(new File(main.getFilesDir(), "cloud.jpg"), 600, 400, Color.RED, ExifInterface.ORIENTATION_ROTATE_270);
        Uri cloud = Uri.parse("content://photos.example/item/7");
        // The shadow resolver hands these bytes to whoever opens the content Uri.
        shadowOf(main.getContentResolver()).registerInputStream(cloud, new FileInputStream(photo));

        shadowOf(main).receiveResult(tap(main, "Photo").intent, Activity.RESULT_OK, new Intent().setData(cloud));
        Intent start = waitForStart(main);
        File copy = new File(start.getStringExtra("selectedImagePath"));
        // Equal length but a different path shows the stream was copied whole into a file of
        // MainActivity's own.
        assertEquals(photo.length(), copy.length());
        assertNotEquals(photo, copy);
        // The orientation still arrives, although the picked Uri had no file to read EXIF from.
        assertEquals(270, start.getIntExtra("orientationImage", 0));
    }

    @Test
    public void withoutStoragePermissionThePickerOpensOnlyOnceGranted() throws Exception {
        MainActivity main = home(false);
        // With the permission missing, the tap starts the permission request under its own code,
        // not the picker.
        assertNotEquals(409, tap(main, "Photo").requestCode); // the permission request, not the picker
        assertEquals(READ_IMAGES, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Denial must not leave a picker behind.
        answerPermission(main, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // The second tap asks again; only the granted answer lets the picker start.
        tap(main, "Photo");
        answerPermission(main, PackageManager.PERMISSION_GRANTED);
        assertEquals(409, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    // ---- 2. Camera

    @Test
    public void cameraButtonOpensTheTakenPhotoInTheEditor() throws Exception {
        // home(false): the camera path needs no storage permission.
        MainActivity main = home(false);
        IntentForResult capture = tap(main, "Camera");
        assertEquals(509, capture.requestCode);
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.getAction());
        // The camera's part is played by writing the photo into the file behind the output Uri
        // that MainActivity put in the capture Intent.
        File taken = jpeg(cameraFile(main, capture.intent), 800, 600, Color.BLUE, ExifInterface.ORIENTATION_NORMAL);

        // The result carries no data, so MainActivity has to read back the file it named itself.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(taken.getPath(), start.getStringExtra("selectedImagePath"));
        // Unrotated, so the full setup() is fine here.
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, start).setup().get();
        TestPhotos.RecordingCanvas canvas = new TestPhotos.RecordingCanvas();
        editor.blurView.draw(canvas);
        assertEquals(800, canvas.drawn.get(0).getWidth());
        // Centre pixel of the 800x600 picture.
        int pixel = canvas.drawn.get(0).getPixel(400, 300);
        assertTrue(Color.blue(pixel) > 250 && Color.red(pixel) < 5); // blue, give or take the JPEG
    }

    @Test
    public void aCancelledOrEmptyCaptureOpensNoEditor() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // else the host makes up a picture
        MainActivity main = home(false);
        IntentForResult capture = tap(main, "Camera");
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        // A zero-length file stands for a camera that returned OK but wrote nothing.
        new FileOutputStream(cameraFile(main, capture.intent)).close(); // the camera wrote nothing
        shadowOf(main).receiveResult(tap(main, "Camera").intent, Activity.RESULT_OK, null);
        // Neither the cancel nor the empty file may start the editor.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---- 3. Editor start

    @Test
    public void theEditorFromHomeOpensWithTheBlurTool() throws Exception {
        // openEditor goes through the home screen, which asks for the blur tool on start.
        FrameEditorActivity editor = TestPhotos.openEditor(Color.RED);
        assertTrue(editor.getSupportFragmentManager().findFragmentByTag("blur_fragment").isAdded());
        // Page 9 is the one the flipper shows when no tool page is open, as the toggle test below
        // finds.
        assertEquals(9, editor.viewFlipper.getDisplayedChild());
    }

    @Test
    public void launchExtrasChooseTheFirstToolAsApplyIntentOptionsSays() throws Exception {
        // editor(...) starts without openBlur and with hideFrame (no frame list), so the other extras decide.
        assertEquals(View.GONE, editor(i -> { }).findViewById(R.id.button_frame_overlay).getVisibility());
        // Every editor(...) call builds a fresh home screen and editor, so no choice leaks into
        // the next line.
        assertEquals(0, page(i -> i.putExtra("hideFrame", false))); // the frame list
        // A sticker extra opens page 8.
        assertEquals(8, page(i -> i.putExtra("selectedSticker", "_default_overlay").putExtra("selectedStickerPos", 1)));
        // Frame type -2 leaves the editor on page 9.
        assertEquals(9, page(i -> i.putExtra("selectedFrameType", -2)));
        assertEquals(0, page(i -> i.putExtra("selectedFrameType", 2)));
        // Shop extras with a sticker item open page 3.
        assertEquals(3, page(i -> i.putExtra("shop", true).putExtra("typeItem", "sticker").putExtra("package", "shapes")));
        // Shop extras with a frame item add the frame fragment instead of switching pages.
        assertTrue(editor(i -> i.putExtra("shop", true).putExtra("typeItem", "frame").putExtra("package", "classic"))
                .getSupportFragmentManager().findFragmentByTag("frameImageFragment").isAdded());
        // This fromFrame value turns editing off.
        assertFalse(editor(i -> i.putExtra("fromFrame", -3)).isEditable); // back from the cut screen: cut mode
    }

    // ---- 4. Tool pages

    @Test
    public void toolButtonsSwitchPagesAndShowTheSelectedIcon() throws Exception {
        FrameEditorActivity editor = TestPhotos.openEditor(Color.RED);
        // Each row: button id, page it must show, top icon it must switch to.
        int[][] tools = {{R.id.button_frame_overlay, 0, R.drawable.ic_add_frame_sel}, {R.id.button_pip, 1, R.drawable.background_blue},
                {R.id.button_pip_layout, 2, R.drawable.magic_wand_blue}, {R.id.button_pip_sticker, 3, R.drawable.like_blue},
                {R.id.button_pip_blender, 4, R.drawable.transparency}, {R.id.button_pip_watermark, 6, R.drawable.watermark_blue},
                {R.id.button_overlay, 8, R.drawable.ic_overlay_blue}};
        // Buttons are tapped in turn without closing the previous one, so each tap must also
        // unlight the tool that was open.
        for (int[] tool : tools) {
            editor.findViewById(tool[0]).performClick();
            assertEquals(tool[1], editor.viewFlipper.getDisplayedChild());
            assertEquals(tool[2], icon(editor.findViewById(tool[0])));
            // Exactly one button shows its selected icon at any time.
            assertEquals(1, selectedIcons(editor));
        }
        // Tapping the open tool a second time acts as a close.
        editor.findViewById(R.id.button_overlay).performClick(); // the open tool again closes it
        assertEquals(9, editor.viewFlipper.getDisplayedChild());
        assertEquals(R.drawable.ic_overlay, icon(editor.findViewById(R.id.button_overlay)));
        assertEquals(0, selectedIcons(editor));
    }

    // ---- 5. Rotate and flip

    @Test
    public void layoutPageButtonsTurnAndMirrorThePhotoAsTheirIconsSay() throws Exception {
        FrameEditorActivity editor = TestPhotos.openEditor(Color.RED);
        // Opens page 2, where the rotate and flip buttons are.
        editor.findViewById(R.id.button_pip_layout).performClick();

        // Each check below is against the bitmap the last step started from, not the first photo.
        // Rotate left: 600x400 becomes 400x600 with its top-left at (0, 600).
        editor.findViewById(R.id.button_straighten_rotate_left).performClick();
        assertEquals(400, editor.photoBitmap.getWidth());
        assertCorner(editor.photoBitmap, 0, 600); // top-left goes to bottom-left
        // Rotate right on the 400x600 bitmap gives 600x400 again, with that bitmap's top-left at
        // (600, 0).
        editor.findViewById(R.id.button_straighten_rotate_right).performClick();
        assertEquals(600, editor.photoBitmap.getWidth());
        assertCorner(editor.photoBitmap, 600, 0); // top-left goes to top-right
        // A horizontal flip sends top-left to top-right: (600, 0) on 600x400.
        editor.findViewById(R.id.button_straighten_flip_horizontal).performClick();
        assertCorner(editor.photoBitmap, 600, 0);
        // A vertical flip sends top-left to bottom-left: (0, 400).
        editor.findViewById(R.id.button_straighten_flip_vertical).performClick();
        assertCorner(editor.photoBitmap, 0, 400);

        // After four steps the view must draw the latest bitmap object.
        TestPhotos.RecordingCanvas canvas = new TestPhotos.RecordingCanvas();
        editor.blurView.draw(canvas);
        assertSame(editor.photoBitmap, canvas.drawn.get(0));
    }

    // ---- 6. Save

    @Test
    public void saveAndQuitWritesTheImageTellsTheScannerAndCloses() throws Exception {
        FrameEditorActivity editor = saveAs(R.string.save_and_quit);
        // The save runs off the main thread, so the test waits for finishing instead of checking
        // it right away.
        waitFor(editor::isFinishing);
        // The only way the saved path is learned is through the scanner call that reached Media.
        File saved = new File(scannedPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "EasyBlur"), saved.getParentFile());
        // Reads only the size from the header, not the pixels.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), size);
        assertEquals(1.5, size.outWidth / (double) size.outHeight, 0.01); // the 600x400 photo's shape
        // The toast names the folder from the directory string.
        assertEquals(editor.getString(R.string.save_image_message, editor.getString(R.string.directory)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSaveThatCannotBeWrittenSaysSoAndKeepsTheEditorOpen() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "EasyBlur");
        // The parent must exist, otherwise createNewFile would throw instead of taking the
        // folder's place.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile()); // a file where the save folder goes
        FrameEditorActivity editor = saveAs(R.string.save_and_quit);
        // Waits for any toast, then checks it is the failure text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(editor.getString(R.string.image_save_failed), ShadowToast.getTextOfLatestToast());
        // A failed save keeps the editor open, so nothing is lost.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void saveAndShareSendsTheSavedFile() throws Exception {
        FrameEditorActivity editor = saveAs(R.string.save_and_share);
        // The first Intent the editor starts is the share itself, not the save screen.
        Intent share = waitForStart(editor);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertStream(share);
        // Sharing leaves the editor open, unlike save and quit.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void shareWithoutTheShareAppFallsBackToTheSaveScreen() throws Exception {
        // Robolectric now refuses to start an Intent that no installed activity resolves, so the
        // share target cannot be reached.
        shadowOf(ApplicationProvider.<Application>getApplicationContext()).checkActivities(true);
        FrameEditorActivity editor = saveAs(R.string.save_and_share);
        assertEquals(SaveAndShareActivity.class.getName(), waitForStart(editor).getComponent().getClassName());
        // The fallback also shows the toast about the missing share app.
        assertEquals(editor.getString(R.string.no_instagram_app_install), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveOpensTheSaveScreenWhichShowsAndSharesTheImage() throws Exception {
        // The save option opens the save screen instead of sharing.
        Intent open = waitForStart(saveAs(R.string.save_image));
        assertEquals(SaveAndShareActivity.class.getName(), open.getComponent().getClassName());
        // KEY_CHOOSE carries the same path the scanner was given.
        assertEquals(scannedPath(), open.getStringExtra("KEY_CHOOSE"));

        SaveAndShareActivity screen;
        Picasso picasso = hostPicasso(ApplicationProvider.getApplicationContext());
        // Picasso's static singleton is what the screen gets, so setting it here makes the screen
        // use hostPicasso.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", picasso);
        try {
            screen = Robolectric.buildActivity(SaveAndShareActivity.class, open).setup().get();
            ImageView photo = screen.findViewById(R.id.img_saved_photo);
            // Picasso loads off the main thread, so the drawable arrives later.
            waitFor(() -> photo.getDrawable() != null);
            Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
            // Looser than in the file test, as the loaded bitmap may have been resized.
            assertEquals(1.5, shown.getWidth() / (double) shown.getHeight(), 0.02);
        } finally {
            // Cleared even when an assert fails, so no later test gets this Picasso.
            ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
            picasso.shutdown();
        }
        screen.findViewById(R.id.btn_save_share_share).performClick();
        // The share button starts a chooser; the send Intent it wraps must point at the saved
        // file.
        assertStream(shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
    }

    @Test
    public void withPendingChangesTheFirstSaveTapOnlyCommitsThem() throws Exception {
        FrameEditorActivity editor = TestPhotos.openEditor(Color.RED);
        // Adding a sticker with true marks the editor as having changes.
        editor.addSticker(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888), true);
        editor.findViewById(R.id.button_save_pip_image).performClick();
        // The first tap only commits the sticker into the photo, which empties the sticker
        // container.
        waitFor(() -> editor.stickerContainer.getChildCount() == 0);
        assertFalse(editor.hasChanges);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog); // only the progress dialog
        editor.findViewById(R.id.button_save_pip_image).performClick();
        // With nothing pending, the second tap brings up the save dialog with its three options.
        assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }

    // ---- 7. Leave

    @Test
    public void cancelAsksBeforeDiscardingAndThenFinishes() throws Exception {
        FrameEditorActivity editor = TestPhotos.openEditor(Color.RED);
        // With no changes, cancel asks before leaving.
        editor.findViewById(R.id.button_cancel_pip_image).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.discard_unsave_change), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button keeps the editor open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(editor.isFinishing());

        editor.findViewById(R.id.button_cancel_pip_image).performClick();
        // confirm taps the positive button and checks the editor finishes.
        confirm(editor);
    }

    @Test
    public void withChangesCancelAndBackDiscardThemWithoutLeaving() throws Exception {
        FrameEditorActivity editor = TestPhotos.openEditor(Color.RED);
        // A pending sticker changes what cancel and back do.
        editor.addSticker(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888), true);
        // Cancel now discards the change instead of asking to leave.
        editor.findViewById(R.id.button_cancel_pip_image).performClick();
        assertEquals(0, editor.stickerContainer.getChildCount());
        assertFalse(editor.hasChanges);

        editor.addSticker(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888), true);
        // Back does the same and still shows no dialog and does not finish.
        editor.onBackPressed();
        assertEquals(0, editor.stickerContainer.getChildCount());
        assertFalse(editor.hasChanges);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void backClosesTheInnermostToolFirst() throws Exception {
        FrameEditorActivity editor = TestPhotos.openEditor(Color.RED);
        // The crop tool opens as a fragment and needs the looper run before the next step.
        editor.findViewById(R.id.button_pip_crop).performClick();
        settle();
        editor.findViewById(R.id.button_pip_layout).performClick();
        // First back removes only the crop fragment; the layout page (2) stays.
        editor.onBackPressed(); // the crop tool goes before the page
        settle();
        assertFalse(editor.cropFragment.isAdded());
        assertEquals(2, editor.viewFlipper.getDisplayedChild());

        // Second back closes the page without asking anything.
        editor.onBackPressed();
        assertEquals(9, editor.viewFlipper.getDisplayedChild());
        assertNull(ShadowDialog.getLatestDialog());
        // A page closed by back must not be stuck in a state where tapping it closes it again.
        editor.findViewById(R.id.button_pip_layout).performClick(); // the page closed by back opens again
        assertEquals(2, editor.viewFlipper.getDisplayedChild());
        editor.onBackPressed();

        // With no tool or page left, back asks to discard, and confirm closes the editor.
        editor.onBackPressed();
        confirm(editor);
    }

    @Test
    public void backClosesAnOpenBlurEffectOrMotionToolBeforeAskingToDiscard() throws Exception {
        // Started without the blur tool, so only the tool under test is open.
        FrameEditorActivity editor = editor(i -> { });
        int[] tools = {R.id.button_pip_blur_effect, R.id.button_pip_motion};
        String[] tags = {"effect_fragment", "motion_fragment"};
        // tools and tags are parallel arrays: each button and the tag of the fragment it adds.
        for (int i = 0; i < tools.length; i++) {
            editor.findViewById(tools[i]).performClick();
            settle();
            assertTrue(editor.getSupportFragmentManager().findFragmentByTag(tags[i]).isAdded());
            editor.onBackPressed();
            settle();
            // Back removes the fragment entirely, not just hides it, and asks nothing.
            assertNull(editor.getSupportFragmentManager().findFragmentByTag(tags[i]));
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    // ---- helpers

    /** Stands in for the system's media provider: keeps the paths the media scanner is asked to scan. */
    public static class Media extends ContentProvider {
        /**
         * Static so tests can read it without a provider instance; synchronized because the scan
         * request comes from a background thread while the test thread polls.
         */
        static final List<String> scanned = Collections.synchronizedList(new ArrayList<>());

        /**
         * Clears on creation, so each saveAs starts with an empty list.
         */
        @Override public boolean onCreate() { scanned.clear(); return true; }
        /**
         * Records the argument of every call made to the provider; the first entry is read as the
         * saved path.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) { scanned.add(arg); return null; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /**
     * Permission is granted on the application before MainActivity starts, so the home screen sees
     * it from its first check.
     */
    private static MainActivity home(boolean canReadImages) {
        if (canReadImages) {
            shadowOf(ApplicationProvider.<Application>getApplicationContext()).grantPermissions(READ_IMAGES);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the home button with this label (its android:onClick handler) and returns what it started. */
    private static IntentForResult tap(MainActivity main, String label) {
        findText(main.getWindow().getDecorView(), label).performClick();
        // The same start also lands on the plain started-activity queue; draining it here keeps
        // waitForStart from returning the picker or camera Intent later.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        return started;
    }

    /** The system's answer to the last permission request, delivered as Activity gets it. */
    private static void answerPermission(Activity activity, int result) {
        // Permission names and results go into the extras Activity reads when it gets the system's
        // answer.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{READ_IMAGES})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Calls Activity's own dispatch with the last request's code, so the activity's permission
        // callback runs as it would on a device.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, shadowOf(activity).getLastRequestedPermission().requestCode),
                ClassParameter.from(Intent.class, answer));
    }

    private static File jpeg(File file, int width, int height, int color, int orientation) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps the colour close enough for the pixel checks.
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // EXIF is written after the JPEG exists, since ExifInterface edits a finished file.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    /** The file behind the capture intent's output Uri (the FileProvider's "images" folder in the cache). */
    private static File cameraFile(Activity activity, Intent capture) {
        // The output Uri names a file by its last segment; the folder is assumed from the
        // FileProvider setup.
        Uri output = capture.getParcelableExtra("output");
        return new File(new File(activity.getCacheDir(), "images"), output.getLastPathSegment());
    }

    /** Where the source's top-left corner landed in a bitmap made with a matrix (the host keeps the matrix). */
    private static void assertCorner(Bitmap bitmap, float x, float y) {
        // The shadow remembers the matrix and source bitmap a bitmap was made from, which real
        // bitmaps do not keep.
        Matrix matrix = shadowOf(bitmap).getCreatedFromMatrix();
        Bitmap source = shadowOf(bitmap).getCreatedFromBitmap();
        RectF bounds = new RectF(0, 0, source.getWidth(), source.getHeight());
        // Mapping the whole source rectangle gives the new bitmap's bounds, so corner offsets are
        // taken from its top-left.
        matrix.mapRect(bounds);
        float[] corner = {0, 0};
        matrix.mapPoints(corner);
        // Example: rotate left on 600x400 maps the corner to the bounds' bottom-left, giving (0,
        // 600).
        assertEquals(x, corner[0] - bounds.left, 0.5f);
        assertEquals(y, corner[1] - bounds.top, 0.5f);
    }

    private static int icon(View button) {
        // Index 1 of the compound drawables is the top one, where these buttons keep their icon.
        return shadowOf(((Button) button).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    private static int selectedIcons(FrameEditorActivity editor) {
        int lit = 0;
        // toolButtons and SELECTED_TOOL_ICONS are read as parallel arrays, one selected icon per
        // button by index.
        for (int i = 0; i < editor.toolButtons.length; i++) {
            lit += icon(editor.toolButtons[i]) == FrameEditorActivity.SELECTED_TOOL_ICONS[i] ? 1 : 0;
        }
        return lit;
    }

    /** The editor on a 600x400 photo, sent by MainActivity, but without openBlur and with hideFrame unless changed. */
    private static FrameEditorActivity editor(Consumer<Intent> extras) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = TestPhotos.editorIntent(main, TestPhotos.write(main, "photo.png", 600, 400, Color.RED).getPath());
        // The defaults go in before the consumer runs, so a test can override hideFrame or
        // openBlur.
        extras.accept(intent.putExtra("openBlur", false).putExtra("hideFrame", true));
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        // Runs whatever the editor posted during startup, up to 100 ms ahead.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the steps it posts for later
        return editor;
    }

    private static int page(Consumer<Intent> extras) throws Exception {
        return editor(extras).viewFlipper.getDisplayedChild();
    }

    /** Opens the editor from home, taps save and picks this option of the save dialog. */
    private static FrameEditorActivity saveAs(int option) throws Exception {
        // Registering the provider under the authority media creates it, which clears the list
        // from earlier tests.
        Robolectric.setupContentProvider(Media.class, "media");
        FrameEditorActivity editor = TestPhotos.openEditor(Color.RED);
        editor.findViewById(R.id.button_save_pip_image).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the dialog row whose text matches the option's string; if none matches, nothing is
        // clicked and the editor comes back unchanged.
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (editor.getString(option).equals(dialog.getListView().getItemAtPosition(i).toString())) {
                shadowOf(dialog.getListView()).performItemClick(i);
            }
        }
        return editor;
    }

    /** The saved image's path, once the media scanner (on a background thread) was asked to scan it. */
    private static String scannedPath() throws InterruptedException {
        // Polls until the save thread's scan request has arrived.
        waitFor(() -> !Media.scanned.isEmpty());
        return Media.scanned.get(0);
    }

    private static void assertStream(Intent send) throws InterruptedException {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri's path is not the file path, so only the file name at its end is
        // compared.
        assertTrue(stream.getPath().endsWith("/" + new File(scannedPath()).getName()));
    }

    /**
     * Picasso as the app gets it, but reading files with BitmapFactory.decodeFile: the host's decoder reads
     * a whole stream at once, past the mark Picasso 2.5.2 resets its file streams to.
     */
    private static Picasso hostPicasso(Context context) {
        // The added handler takes only file Uris; all other schemes fall to Picasso's own
        // handlers.
        return new Picasso.Builder(context).addRequestHandler(new RequestHandler() {
            @Override
            public boolean canHandleRequest(Request request) {
                return "file".equals(request.uri.getScheme());
            }

            @Override
            public Result load(Request request, int networkPolicy) {
                // Decodes the file in one go; the loaded-from value only marks the source.
                return new Result(BitmapFactory.decodeFile(request.uri.getPath()), Picasso.LoadedFrom.DISK);
            }
        }).build();
    }

    private static void confirm(FrameEditorActivity editor) throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dismissal and finish run before checking.
        settle();
        assertTrue(editor.isFinishing());
    }

    private static Intent waitForStart(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda keep the Intent it found.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes what it returns, so once found the Intent is kept and the
        // queue is not polled again, which could replace it with null.
        waitFor(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void settle() throws InterruptedException {
        // Gives background threads time to post their work before the main looper runs it.
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
    }
}
