/*
 * Robolectric tests for the home screen's shop list in MainActivity, built on HomeScreenTest's
 * fixtures (setUp, grantImages, reset, stopServer, startHome) and the TestPhotos helpers idle and
 * waitFor. Each test starts the home activity and finds a list row by its visible name through row
 * and status. It then clicks rows, arrows or dialog buttons and checks activity fields, fragments
 * looked up through FragmentHelper, the next started activity and files written under the files
 * directory. Tests change static state such as AppConfig.shopData, AppConfig.adConfig and the
 * PremiumManager flag, so the per-test setUp and tearDown around them matter.
 */
package com.garreza.photo.activity;

import static com.garreza.photo.activity.HomeScreenTest.assertStoreOpened;
import static com.garreza.photo.activity.HomeScreenTest.button;
import static com.garreza.photo.activity.HomeScreenTest.startHome;
import static com.garreza.photo.activity.TestPhotos.idle;
import static com.garreza.photo.activity.TestPhotos.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import app.common.core.kit.service.PremiumManager;
import app.photo.core.helper.FragmentHelper;
import app.photo.core.model.AdMaterialItem;
import app.photo.core.shop.item.MaterialItem;
import app.photo.core.util.AppConfig;
import beautyroom.easy.blur.photo.auto.background.R;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The home screen's shop: list, house ad, sticker shop, preview and unlock. */
@RunWith(RobolectricTestRunner.class)
public class HomeShopTest {
    @Before
    public void setUp() throws Exception {
        // Runs HomeScreenTest's own setUp on a fresh instance, so this class starts from the same
        // fixture as the home screen tests, then calls grantImages.
        new HomeScreenTest().setUp();
        HomeScreenTest.grantImages();
    }

    @AfterClass
    public static void stopServer() {
        // Delegates to HomeScreenTest.stopServer once after every test of the class has run, not
        // after each test.
        HomeScreenTest.stopServer();
    }

    @After
    public void tearDown() {
        // Calls reset on a fresh HomeScreenTest after every test, since the tests below overwrite
        // static AppConfig and premium state.
        new HomeScreenTest().reset();
    }

    /** The home list row of that material, or null. */
    static View row(MainActivity main, String name) {
        // Only child views currently attached to homeShopList are checked, so a row that is not
        // laid out also yields null.
        for (int i = 0; i < main.homeShopList.getChildCount(); i++) {
            TextView text = main.homeShopList.getChildAt(i).findViewById(R.id.txt_shop_item_name);
            // contentEquals compares with the CharSequence as is; children without a name view,
            // such as an ad row, give null here and are skipped.
            if (text != null && name.contentEquals(text.getText())) {
                return main.homeShopList.getChildAt(i);
            }
        }
        return null;
    }

    static String status(MainActivity main, String name) {
        // Throws NullPointerException when no row has that name, because row returns null; callers
        // only ask for rows they expect to be shown.
        return ((TextView) row(main, name).findViewById(R.id.txt_shop_item_status)).getText().toString();
    }

    private static MaterialItem item(int section) {
        // For example, section 2 yields the JSON {"section": 2, "name": "m2"}, so the item has
        // only the fields Gson sets from those two keys.
        return new Gson().fromJson("{\"section\": " + section + ", \"name\": \"m" + section + "\"}", MaterialItem.class); // as the config arrives
    }

    @Test
    public void homeListItemOpensPreviewOrRecordsSelectionAndOpensPicker() throws Exception {
        MainActivity main = startHome();

        // The background row "beach" records the selection and starts the picker with request code
        // 409 and pickSource -3, while "hearts" below opens the preview instead.
        row(main, "beach").performClick();
        assertEquals("beach", main.selectedShopItem.getPackageName());
        assertEquals(-3, main.pickSource);
        // getNextStartedActivityForResult removes the entry it returns, so the assertNull after
        // the hearts click sees only what that click started.
        assertEquals(409, shadowOf(main).getNextStartedActivityForResult().requestCode);

        row(main, "hearts").performClick();
        // idle lets the fragment transaction commit before isAdded is checked.
        idle();
        assertTrue(FragmentHelper.findPreviewFragment(main).isAdded());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void homeListScansMaxItemsPositionsAndInsertsSlotsThatFit() {
        AppConfig.updateState = 0;
        List<MaterialItem> items = new ArrayList<>();
        for (int section : new int[]{1, 2, 1, 1, 1}) {
            items.add(item(section));
        }
        // TreeMap applies the slots in ascending order 0, 3, 9: the ad at 0 gives [ad, m1, m1],
        // the ad at 3 equals that size and is appended, giving 4 rows, and 9 exceeds the size and
        // is dropped.
        TreeMap<Integer, AdMaterialItem> slots = new TreeMap<>();
        slots.put(0, new AdMaterialItem());
        slots.put(3, new AdMaterialItem());
        slots.put(9, new AdMaterialItem());
        AppConfig.shopData = new AppConfig.ShopData(items, slots);
        // The second argument 3 limits the scan to the first three items; the null first argument
        // is the place the ad test below fills with its server URL.
        AppConfig.adConfig = new AppConfig.AdConfig(null, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // items 0 and 2 of the first three; ads at 0 and 3 of the growing list, 9 is past its end
        assertEquals(4, main.shopAdapter.getItemCount());
        // View type 1 marks an ad row, expected at positions 0 and 3.
        assertEquals(1, main.shopAdapter.getItemViewType(0));
        assertEquals(1, main.shopAdapter.getItemViewType(3));

        // With no shop data the list is empty and the loading view must still end up GONE rather
        // than left showing.
        AppConfig.shopData = null;
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, empty.shopAdapter.getItemCount());
        assertEquals(View.GONE, empty.findViewById(R.id.rlt_home_loading_list).getVisibility());
    }

    @Test
    public void houseAdFromServerIsBoundIntoAdRowAndTapOpensStore() throws Exception {
        MainActivity main = startHome();
        // The ad arrives asynchronously, so the test polls adShown before reading the ad row.
        waitFor(() -> main.adShown);

        View ad = main.findViewById(R.id.tnaRoot);
        assertEquals("Puzzle Time", ((TextView) ad.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Example Games", ((TextView) ad.findViewById(R.id.ad_body)).getText().toString());
        assertEquals("Install", ((TextView) ad.findViewById(R.id.ad_call_to_action)).getText().toString());
        // Expected cover height is the screen width minus dimen_5x, scaled to 16:9; for example
        // 310 px gives 310 * 9 / 16 = 174.375, cut to 174 by the int cast.
        int width = main.getResources().getDisplayMetrics().widthPixels - (int) main.getResources().getDimension(R.dimen.dimen_5x);
        assertEquals((int) (width * 9f / 16f), ad.findViewById(R.id.imvCover).getLayoutParams().height);
        // Both the whole row and its call-to-action button must open the store on the ad's
        // package.
        ad.performClick();
        assertStoreOpened(main, "com.example.puzzle");
        ad.findViewById(R.id.ad_call_to_action).performClick();
        assertStoreOpened(main, "com.example.puzzle");
    }

    @Test
    public void adPickSkipsThisAppOfTwoAndIsBoundOnce() throws Exception {
        MockWebServer ads = new MockWebServer();
        String own = ApplicationProvider.getApplicationContext().getPackageName();
        // Responses are served in order, one per loadAdFromServer call: the first lists this app's
        // own package and "b", so "b" is expected; the second gives "a"; the third, with three
        // ads, must leave "a" in place.
        ads.enqueue(new MockResponse().setBody("{\"ads\":[{\"packageName\":\"" + own + "\",\"headline\":\"Us\"},{\"packageName\":\"b\",\"headline\":\"B\"}]}"));
        ads.enqueue(new MockResponse().setBody("{\"ads\":[{\"packageName\":\"a\",\"headline\":\"A\"},{\"packageName\":\"b\",\"headline\":\"B\"}]}"));
        ads.enqueue(new MockResponse().setBody("{\"ads\":[{\"packageName\":\"a\"},{\"packageName\":\"b\"},{\"packageName\":\"c\"}]}"));
        ads.start();
        MainActivity main = startHome();
        waitFor(() -> main.adShown);
        // adConfig is changed only after startHome, so the first ad came from the fixture's server
        // and only the three calls below reach this MockWebServer.
        AppConfig.adConfig = new AppConfig.AdConfig(ads.url("/ads").toString(), 10);

        main.loadAdFromServer();
        waitFor(() -> "b".equals(main.nativeAd.getPackageName()));
        main.loadAdFromServer();
        waitFor(() -> "a".equals(main.nativeAd.getPackageName()));
        main.loadAdFromServer();
        // A request count of 3 only shows the request arrived; the sleep and idle give its
        // response time to be handled before checking that nothing changed.
        waitFor(() -> ads.getRequestCount() == 3);
        Thread.sleep(100);
        idle();
        assertEquals("a", main.nativeAd.getPackageName());
        // the row keeps the first ad it was given
        assertEquals("Puzzle Time", ((TextView) main.findViewById(R.id.ad_headline)).getText().toString());
        ads.shutdown();
    }

    @Test
    public void stickerShopOpensAndClosesAndHomeListFollowsMaterials() throws Exception {
        MainActivity main = startHome();
        // Both btnMore and the "Stickers" button open the shop fragment, and back removes it.
        main.findViewById(R.id.btnMore).performClick();
        idle();
        assertTrue(FragmentHelper.findShopFragment(main).isAdded());
        main.onBackPressed();
        idle();
        assertNull(FragmentHelper.findShopFragment(main));
        button(main, "Stickers").performClick();
        idle();
        assertTrue(FragmentHelper.findShopFragment(main).isAdded());

        MaterialItem hearts = AppConfig.shopData.getMainItems().get(0);
        // Applying the first main item (hearts) marks it downloaded and turns its home row status
        // to "USE".
        main.onMaterialApplied(hearts, 0);
        idle();
        assertTrue(hearts.isDownloaded());
        assertEquals("USE", status(main, "hearts"));

        // A local broadcast naming "gold" removes that row, so the adapter count falls to 3.
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent("remove-material-broadcastintent").putExtra("packageNameSticker", "gold"));
        idle();
        assertNull(row(main, "gold"));
        assertEquals(3, main.shopAdapter.getItemCount());
    }

    @Test
    public void previewPagesDownloadsAfterRewardedAdAndUsesItem() throws Exception {
        MainActivity main = startHome();
        row(main, "hearts").performClick();
        idle();
        View preview = FragmentHelper.findPreviewFragment(main).getView();
        ViewPager pager = preview.findViewById(R.id.vpg_preview_img);
        // On the first page the left arrow is INVISIBLE; each arrow click moves the pager by
        // exactly one page.
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.imv_preview_arrow_left).getVisibility());
        preview.findViewById(R.id.imv_preview_arrow_right).performClick();
        assertEquals(1, pager.getCurrentItem());
        preview.findViewById(R.id.imv_preview_arrow_left).performClick();
        assertEquals(0, pager.getCurrentItem());

        // The label is found inside the view tagged "preview0"; before download it asks to watch a
        // video.
        TextView action = pager.findViewWithTag("preview0").findViewById(R.id.txt_preview_download);
        assertEquals(main.getString(R.string.download_watch_video), action.getText().toString());
        action.performClick();
        // The download runs asynchronously after the click, so the test waits until the label
        // reads "USE", then checks the file under files/s/hearts and the home row status.
        waitFor(() -> "USE".contentEquals(action.getText()));
        assertTrue(new File(main.getFilesDir(), "s/hearts/hearts_1.png").isFile());
        assertEquals("USE", status(main, "hearts"));

        // A second click on the "USE" label starts the picker with pickSource 3, unlike -3 for a
        // background row, and request code 409.
        action.performClick();
        assertEquals(3, main.pickSource);
        assertEquals(409, shadowOf(main).getNextStartedActivityForResult().requestCode);
        // the picked photo opens the editor on the pack
        Intent intent = TestPhotos.editorIntent(main, TestPhotos.write(main, "photo.png", 60, 40, Color.RED).getPath());
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        // idleFor runs the main looper for 200 ms so the editor's queued setup finishes before the
        // selected sticker category is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("hearts", editor.stickerFragment.categories.names.get(editor.stickerFragment.selectedCategory));
    }

    @Test
    public void backgroundRowOpensTheCutScreenAndThenTheEditorOnThatBackground() throws Exception {
        MainActivity main = startHome();
        row(main, "beach").performClick();
        File photo = TestPhotos.write(main, "photo.png", 200, 100, Color.BLUE);
        // receiveResult answers the picker request with the file URI, as a gallery app would
        // return it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // peekNextStartedActivityForResult leaves the entry in place; polling is needed because
        // the cut screen is started only after the picked photo is handled.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        cut.findViewById(R.id.btn_cut_save).performClick();
        // The cut screen starts the editor with a plain start, so getNextStartedActivity on the
        // cut activity yields the editor intent.
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, shadowOf(cut).getNextStartedActivity()).setup().get();
        idle();
        // The editor's first frame must be the beach background at the relative path
        // cut/beach/beach_1.png.
        assertEquals("cut/beach/beach_1.png", editor.currentFrames.get(0).getPath());
    }

    @Test
    public void premiumItemAsksForPremiumAndUnpaidPurchaseKeepsItLocked() throws Exception {
        MainActivity main = startHome();
        row(main, "gold").performClick();
        idle();
        ViewPager pager = FragmentHelper.findPreviewFragment(main).getView().findViewById(R.id.vpg_preview_img);
        TextView action = pager.findViewWithTag("preview1").findViewById(R.id.txt_preview_download);
        // For a premium item the label on the page tagged "preview1" asks for an upgrade rather
        // than a video.
        assertEquals(main.getString(R.string.upgrade_premium), action.getText().toString());

        action.performClick();
        idle();
        assertTrue(FragmentHelper.findPremiumDialog(main).isAdded());
        // Back closes only the premium dialog; the preview fragment stays.
        main.onBackPressed();
        idle();
        assertNull(FragmentHelper.findPremiumDialog(main));
        assertNotNull(FragmentHelper.findPreviewFragment(main));

        action.performClick();
        idle();
        // Pressing buy without a completed purchase closes the dialog but leaves isPremium false,
        // the label unchanged and the item's status at 1.
        FragmentHelper.findPremiumDialog(main).getView().findViewById(R.id.btn_premium_buy).performClick();
        idle();
        assertNull(FragmentHelper.findPremiumDialog(main));
        assertFalse(PremiumManager.getInstance().isPremium());
        TextView stillLocked = pager.findViewWithTag("preview1").findViewById(R.id.txt_preview_download);
        assertEquals(main.getString(R.string.upgrade_premium), stillLocked.getText().toString());
        assertEquals(1, AppConfig.shopData.getMainItems().get(1).getStatus());

        // Setting premium directly makes the same label start the download, which the test awaits
        // and checks under files/f/gold.
        PremiumManager.getInstance().setPremium(true);
        stillLocked.performClick();
        waitFor(() -> AppConfig.shopData.getMainItems().get(1).isDownloaded());
        assertTrue(new File(main.getFilesDir(), "f/gold/gold_1.png").isFile());
    }
}
