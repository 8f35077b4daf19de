/*
 * Robolectric tests that drive MainActivity through its start-up config fetch, the update dialogs,
 * back handling, the more-tools bottom sheet, the edit-more intent, the permission dialog and the
 * rate button. The tests share static state (AppConfig fields and the PremiumManager singleton),
 * which reset clears both before and after each test. setUp also starts a ConfigServer on the port
 * named in the config URL resource, and that server stays up until the class ends. startHome waits
 * for a real fetch to fill the list, while startFetched marks the config as already fetched. The
 * TestPhotos helpers idle and waitFor run the main looper so that posted work lands before the
 * asserts.
 */
package com.garreza.photo.activity;

import static com.garreza.photo.activity.TestPhotos.findText;
import static com.garreza.photo.activity.TestPhotos.idle;
import static com.garreza.photo.activity.TestPhotos.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.common.core.kit.service.PremiumManager;
import app.photo.core.util.AppConfig;
import beautyroom.easy.blur.photo.auto.background.R;
import permissions.dispatcher.PermissionRequest;
import server.ConfigServer;

/** MainActivity's own jobs: start-up config, update dialog, back, bottom sheet, edit more, permission dialog, rate. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The picker needs this permission: grantImages lets a click go straight to the picker, and
     * leaving it ungranted sends the Photo button through the permission flow.
     */
    static final String IMAGES = Manifest.permission.READ_MEDIA_IMAGES;

    @Before
    public void setUp() throws Exception {
        // answers to the requests of earlier tests land before the reset
        Thread.sleep(100);
        // Running the queued main-looper tasks here lets those late answers write AppConfig now,
        // so reset clears them instead of the next test seeing them.
        idle();
        reset();
        Context app = ApplicationProvider.getApplicationContext();
        // Only the port is taken from the configured URL, so the activity's own request to that
        // address reaches this server.
        ConfigServer.start(Uri.parse(app.getString(R.string.config_server_url)).getPort());
    }

    @AfterClass
    public static void stopServer() {
        ConfigServer.stop(); // later test classes start without it
    }

    /** As in a new process (also for later test classes). */
    @After
    public void reset() {
        // -1 is the value before any fetch; the start-up test shows a successful fetch leaves 0.
        AppConfig.updateState = -1;
        AppConfig.adConfig = null;
        AppConfig.shopData = null;
        // The premium flag lives in a singleton that outlives each activity, so it is set back to
        // false like the static config.
        PremiumManager.getInstance().setPremium(false);
    }

    /** The home screen once the stand-in server's config built its list. */
    static MainActivity startHome() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() returns before the config answer arrives, so this polls until the adapter exists
        // and has rows, letting callers click rows at once.
        waitFor(() -> main.shopAdapter != null && main.shopAdapter.getItemCount() > 0);
        return main;
    }

    /** The home screen with the config taken as fetched already (no request). */
    static MainActivity startFetched() {
        // No fetch follows, so shopAdapter may stay empty; only tests that never touch the list
        // use this.
        AppConfig.updateState = 0;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static View button(MainActivity main, String text) {
        // The search covers the whole decor view, so it also finds buttons inside the bottom
        // sheet.
        return findText(main.getWindow().getDecorView(), text);
    }

    static void grantImages() {
        // The grant goes on the application shadow so that the activity's permission checks see
        // it; it must happen before the click or result it should affect.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(IMAGES);
    }

    /** Lets the bottom sheet's slide finish. */
    static void settle() {
        // Moves the paused looper's clock 500 ms so delayed animation frames run; a plain idle
        // would only run tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void assertStoreOpened(MainActivity main, String pkg) {
        // Takes the next queued started intent, so each call checks a different start.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + pkg, store.getDataString());
    }

    @Test
    public void startupFetchesConfigFromServerAndFillsHomeList() throws Exception {
        MainActivity main = startHome();

        assertEquals("Easy Blur", ((TextView) main.findViewById(R.id.txt_home_edit)).getText().toString());
        assertEquals(0, AppConfig.updateState);
        assertEquals(4, AppConfig.shopData.getMainItems().size());
        // The ad config's server URL must be built from the same base URL the config came from.
        assertTrue(AppConfig.adConfig.getServerUrl().startsWith(main.getString(R.string.config_server_url)));
        assertEquals(View.GONE, main.findViewById(R.id.rlt_home_loading_list).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnMore).getVisibility());
        // three section-1 materials and the ad slot
        assertEquals(4, main.shopAdapter.getItemCount());
    }

    @Test
    public void offlineStartShowsNoticeAndFetchesWhenConnectionReturns() throws Exception {
        ConnectivityManager manager = ApplicationProvider.getApplicationContext().getSystemService(ConnectivityManager.class);
        // A null active network makes the activity see itself as offline from the first frame.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, main.findViewById(R.id.viewNoneNetwork).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.viewLoadingGif).getVisibility());
        // The sleep and idle give any request that was sent time to answer, so a null shopData
        // shows that no fetch was made while offline.
        Thread.sleep(200);
        idle();
        assertNull(AppConfig.shopData);
        assertEquals(View.GONE, main.homeShopList.getVisibility());

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast reaches the receiver registered at start; the toast and the cleared
        // receiver field show it acted once and unregistered.
        main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertEquals("Waiting for data", ShadowToast.getTextOfLatestToast());
        assertNull(main.connectivityReceiver);
        waitFor(() -> main.shopAdapter != null && main.shopAdapter.getItemCount() == 4);
    }

    @Test
    public void forcedUpdateShowsEveryStartAndItsButtonOpensStoreAndFinishes() {
        // This test treats state 2 as the forced case: the dialog hides its negative button, so
        // the store button is the only way out.
        AppConfig.updateState = 2;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertStoreOpened(main, main.getPackageName());
        assertTrue(main.isFinishing());

        // The click left the forced state in place, so a fresh activity shows a new dialog object.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void optionalUpdateShowsOnceAndLeavesTheScreenOpen() {
        AppConfig.updateState = 1;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // A dialog that cannot be cancelled closes only through its buttons.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertStoreOpened(main, main.getPackageName());
        assertFalse(main.isFinishing());
        // Accepting the optional update clears the state to 0, which is why the next start below
        // shows no dialog and the latest dialog stays the same object.
        assertEquals(0, AppConfig.updateState);

        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backClosesOverlaysInOrderThenExitsOnSecondPress() throws Exception {
        MainActivity main = startHome();
        // Opening a row, then the shop, then the sheet stacks two fragments under an expanded
        // sheet; back then closes the fragments first, even though the sheet opened last.
        HomeShopTest.row(main, "hearts").performClick();
        main.findViewById(R.id.btnMore).performClick();
        button(main, "More tools").performClick();
        settle();

        main.onBackPressed();
        idle();
        assertNull(app.photo.core.helper.FragmentHelper.findShopFragment(main));
        assertTrue(app.photo.core.helper.FragmentHelper.findPreviewFragment(main).isAdded());
        main.onBackPressed();
        idle();
        assertNull(app.photo.core.helper.FragmentHelper.findPreviewFragment(main));
        // 3 is the state the sheet reaches after More tools opens it.
        assertEquals(3, main.bottomSheetBehavior.getState());
        main.onBackPressed();
        settle();
        // 4 is the state a second toggle or a back press returns the sheet to.
        assertEquals(4, main.bottomSheetBehavior.getState());

        main.onBackPressed();
        // The first press with nothing open only shows the exit hint.
        assertEquals(main.getString(R.string.please_click_back_to_exit), ShadowToast.getTextOfLatestToast());
        // the first press counts for two seconds only
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        // Once the window has passed, this press counts as a new first press, so only the next one
        // finishes.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void moreToolsSheetOpensClosesAndItsButtonHidesItAndStartsTheTool() {
        // The grant comes first, so the tool's button reaches the picker without a permission
        // dialog.
        grantImages();
        MainActivity main = startFetched();
        View sheet = main.findViewById(R.id.bottom_sheet);
        View more = button(main, "More tools");

        more.performClick();
        settle();
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals(3, main.bottomSheetBehavior.getState());
        // The same button toggles the sheet closed.
        more.performClick();
        settle();
        assertEquals(4, main.bottomSheetBehavior.getState());

        more.performClick();
        settle();
        // The tool's button hides the sheet altogether and starts the picker, recording pickSource
        // 202 to mark where the pick came from.
        findText(sheet, "Cut out and share").performClick();
        settle();
        assertEquals(View.GONE, sheet.getVisibility());
        assertEquals(4, main.bottomSheetBehavior.getState());
        assertEquals(409, shadowOf(main).getNextStartedActivityForResult().requestCode);
        assertEquals(202, main.pickSource);
    }

    @Test
    public void editMoreIntentReopensEditorWithThatImage() throws Exception {
        AppConfig.updateState = 0;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        File photo = TestPhotos.write(main, "more.png", 40, 30, Color.RED);

        controller.newIntent(new Intent(main, MainActivity.class).putExtra("imagePath", photo.getPath()));
        // An image path without the editMore flag starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        controller.newIntent(new Intent(main, MainActivity.class).putExtra("editMore", true).putExtra("imagePath", photo.getPath()));
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getPath(), editor.getStringExtra("selectedImagePath"));
        // The editor receives these fixed frame-type and shop extras alongside the image path.
        assertEquals(-2, editor.getIntExtra("selectedFrameType", 0));
        assertFalse(editor.getBooleanExtra("shop", true));
    }

    @Test
    public void permissionRationaleProceedsToRequestThenPicker() {
        MainActivity main = startFetched();
        // With the rationale flag set, the Photo click shows the education dialog before any
        // system request.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(IMAGES, true);

        button(main, "Photo").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(shadowOf(main).getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(IMAGES, request.requestedPermissions[0]);
        grantImages();
        // Robolectric does not answer permission requests, so the result is delivered by hand; the
        // grant before it lets the activity's own check pass.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(409, shadowOf(main).getNextStartedActivityForResult().requestCode);
        // Here pickSource is 3, not the tool sheet's 202, so the value tells which button started
        // the picker.
        assertEquals(3, main.pickSource);
    }

    @Test
    public void permissionDialogCancelRequestsNothing() {
        MainActivity main = startFetched();
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(IMAGES, true);
        button(main, "Photo").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(main).getLastRequestedPermission());
        // a late grant for the cancelled request starts nothing
        main.onRequestPermissionsResult(1410, new String[]{IMAGES}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The cancelled flow left nothing pending, so the grant result starts no picker.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // The flags sit in an array so the anonymous request can set them: index 0 for proceed, 1
        // for cancel.
        final boolean[] answered = new boolean[2];
        // Calling showPermissionEducation directly checks that the dialog's negative button calls
        // cancel() on the request it was given, and never proceed().
        main.showPermissionEducation(new PermissionRequest() {
            @Override
            public void proceed() {
                answered[0] = true;
            }

            @Override
            public void cancel() {
                answered[1] = true;
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(answered[0]);
        assertTrue(answered[1]);
    }

    @Test
    public void rateButtonOpensStorePage() {
        MainActivity main = startFetched();
        // The rate button needs no fetched list, so startFetched is enough.
        button(main, "Rate").performClick();
        idle();
        assertStoreOpened(main, main.getPackageName());
    }
}
