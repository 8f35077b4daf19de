/*
 * Runs the home screen of a photo editor and routes each entry point (home buttons, shop items,
 * camera, gallery chooser, re-edit intents) into editor activities or in-activity editor
 * fragments. initViews wires the views, helpers and receivers, then either loads the update check,
 * the house ad and the shop list at once or waits for the start-up config broadcast to do so.
 * Picked images come back through onActivityResult, which records the EXIF orientation and then
 * hands the image to uCrop, the ImageSelector or the frame editor. The selector's listener then
 * dispatches on pickSource. Selection fields such as selectedSticker, selectedFrameType and
 * selectedShopItem are set before a pick and are read and cleared when an editor is started.
 */
package com.garreza.photo.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import beautyroom.easy.blur.photo.auto.background.R;

import app.photo.core.picker.EditorLauncher;
import app.photo.core.adapter.ShopAdapter;
import app.photo.core.base.BaseActivity;
import app.photo.core.base.nav.NavigationMode;
import app.photo.core.camera.CameraState;
import app.photo.core.fragment.ColorSplashFragment;
import app.photo.core.fragment.CutFragment;
import app.blur.effect.GalleryChooserFragment;
import app.blur.effect.MaterialDownloadedFragment;
import app.blur.effect.MotionFragment;
import app.blur.effect.PreviewFragment;
import app.photo.core.fragment.ShopFragment;
import app.photo.editor.util.EventLogger;
import app.photo.core.helper.DialogHelper;
import app.photo.core.helper.EditorHelper;
import app.photo.core.helper.FragmentHelper;
import app.photo.core.helper.PermissionHelper;
import app.photo.core.model.AdMaterialItem;
import app.photo.core.model.NativeAd;
import app.photo.core.model.TopicResponse;
import app.photo.core.api.ApiClient;
import app.photo.core.network.ConnectivityChecker;
import app.photo.core.util.AppConfig;
import app.photo.core.util.AppToasts;
import app.photo.core.util.AppUtils;
import app.photo.core.util.ChooserUiHelper;
import app.photo.core.util.MaterialHelper;
import app.photo.core.util.NetworkUtils;
import app.photo.core.util.ScreenHelper;
import app.photo.core.util.UriUtils;
import app.photo.core.shop.item.MaterialItem;
import app.photo.core.shop.item.MaterialItemListener;
import app.common.core.kit.ads.AdGate;
import app.common.core.kit.ads.ScreenContract;
import app.common.core.kit.media.image.BitmapDecoder;
import app.common.core.kit.media.image.picker.ImageSelector;
import app.common.core.kit.service.PremiumManager;
import app.common.core.kit.service.ProcessResponseReceiver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import permissions.dispatcher.PermissionRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pl.droidsonroids.gif.GifImageView;

/**
 * Serves as the ScreenContract for BaseActivity and as its own MaterialItemListener. The many
 * private static helpers below only forward to instance members, so inner classes and lambdas
 * reach state through them.
 */
public class MainActivity extends BaseActivity implements ScreenContract, MaterialItemListener {
    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public void onPrepare() {
        // Until the start-up config has arrived, each launch fetches it (initViews waits for its broadcast).
        if (AppConfig.updateState == -1) {
            new ConnectivityChecker(getApplicationContext()).check();
        }
    }

    @Override
    public void initListeners() {
    }

    @Override
    public NavigationMode getNavigationMode() {
        return NavigationMode.NONE;
    }

    /**
     * Order matters here: the helpers and the selector are built before any receiver can fire, and
     * the list, more button and loading views are found before showHomeLoading or loadShopItems
     * use them.
     */
    @Override
    public void initViews() {
        ChooserUiHelper.resetState(this);
        actionHelper = new MaterialHelper(this);
        editorHelper = new EditorHelper(this);

        itemClickListener = this;
        loadingGif = findViewById(R.id.viewLoadingGif);
        noNetworkView = findViewById(R.id.viewNoneNetwork);

        moreButton = findViewById(R.id.btnMore);
        moreButton.setOnClickListener(this::onMoreClicked);

        initImageChooser();
        fragmentHost = this;

        // Keeps the soft keyboard hidden whenever this window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ScreenHelper.initialize(this);

        homeShopList = findViewById(R.id.rcv_shop_free_list_home);
        bottomSheetLayout = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        // The placeholder shows at once and is hidden again only at the end of loadShopItems.
        showHomeLoading();
        showEditTitle();

        // With no config yet, the three start-up loads are deferred to the process broadcast.
        // Otherwise they run now against the cached AppConfig values.
        if (AppConfig.updateState == -1) {
            IntentFilter intentFilter = new IntentFilter("com.frmart.photoframe.PROCESS_RESPONSE");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            processReceiver = new ProcessResponseReceiver();
            processReceiver.setListener(new ProcessResponseReceiver.Listener() {
                @Override
                public void onProcessStart() {
                }

                @Override
                public void onProcessSuccess() {
                    // Runs the same three loads as the else branch, in the same order, once the
                    // config process reports success.
                    triggerUpdateCheck(MainActivity.this);
                    loadAdFromServer();
                    triggerLoadShop(MainActivity.this);
                }
            });
            registerReceiver(processReceiver, intentFilter);
        } else {
            checkAppUpdate();
            loadAdFromServer();
            loadShopItems();
        }

        // Always registered, so onDestroy can unregister it without a null check.
        registerMaterialReceiver();
        // Registered only when the app starts offline. It re-runs the config check once a network
        // appears.
        if (!NetworkUtils.isConnected()) {
            connectivityReceiver = new ConnectivityReceiver();
            registerConnectivityReceiver();
        }
    }

    private static void triggerUpdateCheck(MainActivity activity) {
        activity.checkAppUpdate();
    }

    private static void triggerLoadShop(MainActivity activity) {
        activity.loadShopItems();
    }

    /**
     * Marks the item with status 2 only when the shop fragment is present, and selects its row
     * there if the item is not yet downloaded. The home list row is refreshed by package name
     * whenever the adapter exists.
     */
    @Override
    public void onMaterialApplied(MaterialItem item, int position) {
        ShopFragment fragment = FragmentHelper.findShopFragment(this);
        if (fragment != null) {
            if (!item.isDownloaded()) {
                fragment.selectItem(position);
            }
            item.setStatus(2);
        }

        if (shopAdapter != null) {
            shopAdapter.updateItem(item.getPackageName());
        }
    }

    /**
     * Stores the item so that startFrameEditor or the -3 selector branch can pass on its category
     * and package, clears any earlier sticker and frame choice, then picks a launch mode by
     * category, compared case-insensitively. "background" uses mode -3, and "frame" and "sticker"
     * use mode 3. Any other category whose type is not 1 also uses mode 3, but first records its
     * package as the sticker and sets frame type -2. A type-1 item in another category starts
     * nothing here.
     */
    @Override
    public void onShopItemSelected(MaterialItem item, int position) {
        selectedShopItem = item;
        resetPendingSelection();

        if (item.getCategory().equalsIgnoreCase("background")) {
            EditorLauncher.launchEditor(this, 409, -3);
        } else if (item.getCategory().equalsIgnoreCase("frame")) {
            EditorLauncher.launchEditor(this, 409, 3);
        } else if (item.getCategory().equalsIgnoreCase("sticker")) {
            EditorLauncher.launchEditor(this, 409, 3);
        } else if (item.getType() != 1) {
            selectedSticker = item.getPackageName();
            selectedFrameType = -2;
            EditorLauncher.launchEditor(this, 409, 3);
        }
    }

    private void onMoreClicked(View view) {
        showStickerShop();
    }

    /**
     * On API 24 and later the file comes from AppUtils.createTempFile. Older versions use a fixed
     * file name in the root of external storage. Both launchCamera and the 509 result locate the
     * image through this same name.
     */
    private File getCameraImageFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return AppUtils.createTempFile("tmppic141218.jpg", this, "", "");
        }
        return new File(Environment.getExternalStorageDirectory(), "tmppic141218.jpg");
    }

    public interface ActionCallback {
        void onAction();
    }

    /**
     * Registered on the local broadcast manager by registerMaterialReceiver. An intent with the
     * removal action drops the matching package from the home list, if the list has been built.
     */
    public class MaterialReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("remove-material-broadcastintent")) {
                String packageName = intent.getStringExtra("packageNameSticker");
                if (shopAdapter != null) {
                    shopAdapter.removeByPackage(packageName);
                }
            }
        }
    }

    private static void setNativeAd(MainActivity activity, NativeAd ad) {
        activity.setNativeAdAndShow(ad);
    }

    private static Handler getHandler(MainActivity activity) {
        return activity.handler;
    }

    private static Runnable getImageCheckRunnable(MainActivity activity) {
        return activity.imageCheckRunnable;
    }

    private static ConnectivityReceiver getConnectivityReceiver(MainActivity activity) {
        return activity.connectivityReceiver;
    }

    private static void onAdViewReady(MainActivity activity, View view) {
        activity.bindAdView(view);
    }

    /**
     * Registered only while the app started offline. On the first broadcast that finds a network,
     * it starts the config check, unregisters itself and shows a short notice. Broadcasts that
     * still find no network change nothing.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isConnected()) {
                new ConnectivityChecker(MainActivity.this.getApplicationContext()).check();
                unregisterReceiver(MainActivity.getConnectivityReceiver(MainActivity.this));
                // Already unregistered, so onDestroy must not unregister it again
                connectivityReceiver = null;
                Toast.makeText(context, "Waiting for data", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static void previewShopItems(MainActivity activity, List items, int position, boolean forPIP) {
        activity.showPreviewFragment(items, position, forPIP);
    }

    private static MaterialItemListener getItemClickListener(MainActivity activity) {
        return activity.itemClickListener;
    }

    @Override
    public void onRetryRequested() {
    }

    /**
     * Positive action of the update dialog: it opens the store page for this package and cancels
     * the dialog, and it finishes the activity only for a forced update.
     */
    private void openStoreAndMaybeExit(boolean exit, DialogInterface dialog, int which) {
        AppUtils.openStore(getPackageName(), this);
        dialog.cancel();
        if (exit) {
            this.finish();
        }
    }

    /**
     * Both the ad root and its call-to-action button use this handler. An ad without a package
     * name ignores clicks.
     */
    private void onAdClicked(View view) {
        if (!AppUtils.isEmpty(nativeAd.getPackageName())) {
            AppUtils.openStore(nativeAd.getPackageName(), this);
        }
    }

    private static File getCameraFile(MainActivity activity) {
        return activity.cameraImageFile;
    }

    private static EditorHelper getEditorHelper(MainActivity activity) {
        return activity.editorHelper;
    }

    private static MaterialHelper getActionHelper(MainActivity activity) {
        return activity.actionHelper;
    }

    /**
     * The ad data and the ad view arrive independently, one from the network callback and one from
     * adapter binding, and whichever arrives second triggers the bind. Here the bind happens now
     * only if the view is already known and nothing is shown yet; otherwise bindAdView fills it
     * later.
     */
    public final void setNativeAdAndShow(NativeAd ad) {
        nativeAd = ad;
        if (!adShown) {
            if (adView != null) {
                bindAdView(adView);
            }
        }
    }

    /**
     * State 2 shows the forced dialog on every call and is never cleared. State 1 shows the
     * optional dialog once, setting the state to 0 first so later calls skip it. Any other value
     * does nothing.
     */
    public final void checkAppUpdate() {
        if (AppConfig.updateState == 2) {
            showUpdateDialog(true);
            return;
        }
        if (AppConfig.updateState == 1) {
            AppConfig.updateState = 0;
            showUpdateDialog(false);
        }
    }

    /**
     * Skips the request when there is no ad config or its server URL is empty.
     */
    public void loadAdFromServer() {
        if (AppConfig.adConfig == null || TextUtils.isEmpty(AppConfig.adConfig.getServerUrl())) {
            return;
        }

        ApiClient.requestAds(new Callback<TopicResponse>() {
            @Override
            public void onResponse(Call<TopicResponse> call, Response<TopicResponse> response) {
                TopicResponse topicResponse = response.body();
                if (topicResponse != null) {
                    ArrayList<NativeAd> ads = topicResponse.getAds();
                    if (ads == null) {
                        return;
                    }
                    String packageName = MainActivity.this.getApplicationContext().getPackageName();
                    // Picks one ad from the response. A single ad is used as it is. With two ads,
                    // the first is skipped if its package matches this app's own, compared
                    // case-insensitively: [this app, other] gives other, and [other, this app]
                    // gives other. Any other count, zero included, leaves nativeAd unchanged.
                    if (ads.size() == 1) {
                        setNativeAd(MainActivity.this, ads.get(0));
                    } else if (ads.size() == 2) {
                        if (ads.get(0).getPackageName().equalsIgnoreCase(packageName)) {
                            setNativeAd(MainActivity.this, ads.get(1));
                        } else {
                            setNativeAd(MainActivity.this, ads.get(0));
                        }
                    }
                }
            }

            // A failed request is ignored and leaves any earlier ad in place.
            @Override
            public void onFailure(Call<TopicResponse> call, Throwable t) {
            }
        }, AppConfig.adConfig.getServerUrl());
    }

    /**
     * Always stores the view so that a later setNativeAdAndShow can bind it. Binding happens at
     * most once per activity because adShown is set before any view is filled.
     */
    public final void bindAdView(View view) {
        adView = view;
        if (nativeAd != null && !adShown) {
            adShown = true;

            UnifiedNativeAdView nativeAdView = view.findViewById(R.id.tnaRoot);
            RoundedImageView ad_app_icon = nativeAdView.findViewById(R.id.ad_app_icon);
            TextView ad_headline = nativeAdView.findViewById(R.id.ad_headline);
            TextView ad_body = nativeAdView.findViewById(R.id.ad_body);
            ImageView imvCover = nativeAdView.findViewById(R.id.imvCover);

            Button ad_call_to_action = nativeAdView.findViewById(R.id.ad_call_to_action);
            TextView advertiserView = nativeAdView.findViewById(R.id.advertiserView);
            advertiserView.setText(nativeAd.getAdvertiserName());
            ad_app_icon.postInvalidate();
            Picasso.with(this).load(nativeAd.getIconUrl()).into(ad_app_icon);
            Picasso.with(this).load(nativeAd.getCoverUrl()).into(imvCover);

            ad_headline.setText(nativeAd.getHeadline());
            ad_body.setText(nativeAd.getAdvertiserName());
            ad_call_to_action.setText(nativeAd.getCallToAction());

            // Sizes the cover as a 16:9 box across the screen width minus the dimen_5x margin. For
            // example, a 1080 px screen with a 40 px margin gives 1040 * 9 / 16 = 585 px of
            // height.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int marginHorizontal = (int) getResources().getDimension(R.dimen.dimen_5x);
            int coverWidth = metrics.widthPixels - marginHorizontal;
            ViewGroup.LayoutParams coverParams = imvCover.getLayoutParams();
            coverParams.height = (int) ((coverWidth * 9.0f) / 16.0f);
            imvCover.requestLayout();

            nativeAdView.setOnClickListener(this::onAdClicked);
            ad_call_to_action.setOnClickListener(this::onAdClicked); // the button takes its own touches
        }
    }

    /**
     * Both permission hooks show the same dialog.
     */
    public void showPermissionEducation(PermissionRequest request) {
        showPermissionDialog(request);
    }

    public void showPermissionRationale(PermissionRequest request) {
        showPermissionDialog(request);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose: the positive button continues the
     * pending permission request and the negative button cancels it.
     */
    public final void showPermissionDialog(final PermissionRequest request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        });
        builder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
            }
        });
        builder.setTitle(R.string.permission_education_title);
        builder.setCancelable(false);
        builder.setMessage(R.string.permission_education_message);
        builder.show();
    }

    /**
     * A forced update gets no negative button and, with setCancelable(false), can be left only
     * through the store button, which also finishes this activity. The optional dialog adds a
     * negative button that only closes it.
     */
    public final void showUpdateDialog(boolean isForceUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.update_app_title));
        builder.setMessage(getString(R.string.update_app_message));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update, (dialog, which) -> openStoreAndMaybeExit(isForceUpdate, dialog, which));
        if (!isForceUpdate) {
            builder.setNegativeButton(R.string.negative_dialog_button, (dialog, which) -> {
            });
        }
        builder.show();
    }

    /**
     * Builds the home list from AppConfig.shopData. With no main items both lists stay empty, but
     * the adapter is still created, the loader is hidden and the more button is shown.
     */
    public final void loadShopItems() {
        List<MaterialItem> slotItems = new ArrayList<>();
        List<MaterialItem> nativeItems = new ArrayList<>();
        List<MaterialItem> homeSlotItems = new ArrayList<>();

        if (AppConfig.shopData != null && AppConfig.shopData.getMainItems() != null && AppConfig.shopData.getMainItems().size() > 0) {
            List<MaterialItem> list = AppConfig.shopData.getMainItems();
            // Preloads an ad through AdGate whenever there are main items to show.
            AdGate.preloadAd(fragmentHost, null);

            // Falls back to 10 when there is no ad config.
            int maxItems = AppConfig.adConfig != null ? AppConfig.adConfig.getMaxItems() : 10;
            collectShopItems(list, slotItems, nativeItems, 1, maxItems);

            // Inserts each ad item at its map key, used as an index into slotItems, and only when
            // the key is at most the current size. Each insertion shifts later items, so the entry
            // order counts: [a,b,c,d] with key 1 then key 3 gives [a,X,b,Y,c,d]. nativeItems never
            // receives ad items.
            if (AppConfig.shopData.getSlotItems() != null) {
                for (Map.Entry<Integer, AdMaterialItem> entry : AppConfig.shopData.getSlotItems().entrySet()) {
                    int position = entry.getKey();
                    AdMaterialItem item = entry.getValue();
                    if (item != null && position <= slotItems.size()) {
                        slotItems.add(position, item);
                    }
                }
            }
        }

        // Type-1 items open the preview fragment over the whole list at that position. Others go
        // through itemClickListener, which initViews sets to this activity.
        ShopAdapter.OnItemSelectListener clickListener = new ShopAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(MaterialItem item, List<MaterialItem> items, int position) {
                if (item.getType() == 1) {
                    previewShopItems(MainActivity.this, items, position, false);
                } else if (getItemClickListener(MainActivity.this) != null) {
                    getItemClickListener(MainActivity.this).onShopItemSelected(item, position);
                }
            }
        };

        LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.VERTICAL, false);
        homeShopList.setLayoutManager(layoutManager);
        // Turns off nested scrolling, so the list does not take part in nested scrolls with its
        // parent.
        ViewCompat.setNestedScrollingEnabled(homeShopList, false);

        shopAdapter = new ShopAdapter(layoutManager, MainActivity.this, nativeItems, slotItems, MainActivity.this, clickListener);
        // The adapter hands back the ad row's view, which bindAdView stores and fills once ad data
        // exists.
        shopAdapter.setOnViewClickListener(new ShopAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                onAdViewReady(MainActivity.this, view);
            }
        });

        // Counts every configured slot entry, including entries skipped above for a null item or
        // an out-of-range key.
        int adCount = 0;
        if (AppConfig.shopData != null && AppConfig.shopData.getSlotItems() != null) {
            adCount = AppConfig.shopData.getSlotItems().size();
        }
        shopAdapter.setAdCount(adCount);

        homeShopList.setAdapter(shopAdapter);
        homeShopList.setVisibility(View.VISIBLE);
        hideHomeLoading();
        moreButton.setVisibility(View.VISIBLE);
    }

    /**
     * Scans only the first max positions of source, not the first max matches. With max 10 and 15
     * source items, indices 10 to 14 are never looked at, so fewer than 10 items may be added.
     * Each item in the given section goes into both output lists, in source order.
     */
    public final void collectShopItems(List<MaterialItem> source, List<MaterialItem> slots, List<MaterialItem> nativeSlots, int section, int max) {
        for (int i = 0; i < source.size(); i++) {
            if (i >= max) {
                return;
            }
            if (source.get(i).getSection() == section) {
                slots.add(source.get(i));
                nativeSlots.add(source.get(i));
            }
        }
    }

    /**
     * Looks the loader up on each call and stores it for hideHomeLoading, which must not run
     * before this. When offline, it shows the no-network view instead of the loading GIF.
     */
    public final void showHomeLoading() {
        homeLoadingView = findViewById(R.id.rlt_home_loading_list);
        homeLoadingView.setVisibility(View.VISIBLE);
        if (!NetworkUtils.isConnected()) {
            noNetworkView.setVisibility(View.VISIBLE);
            loadingGif.setVisibility(View.GONE);
        } else {
            noNetworkView.setVisibility(View.GONE);
            loadingGif.setVisibility(View.VISIBLE);
        }
    }

    public final void hideHomeLoading() {
        homeLoadingView.setVisibility(View.GONE);
    }

    /**
     * Opens the cut screen with the path and orientation under request code 404, which
     * onActivityResult uses to restore the chooser UI.
     */
    public final void startCutActivity(String imagePath, int orientation) {
        Intent intent = new Intent(getApplicationContext(), CutActivity.class);
        intent.putExtra("path", imagePath);
        intent.putExtra("orientationImage", orientation);
        startActivityForResult(intent, 404);
    }

    /**
     * Crops into an app-private file resolved by getFileStreamPath. The result returns under
     * UCrop.REQUEST_CROP and goes to handleCutResult.
     */
    public final void startUcrop(Uri source) {
        UCrop uCrop = UCrop.of(source, Uri.fromFile(getFileStreamPath("tmp191119")));
        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        uCrop.withOptions(options);
        uCrop.start(this);
    }

    /**
     * After a successful crop, reopens the cut screen with a "from" code chosen by pickSource: 9
     * maps to -5, while -3 and -4 pass through unchanged. Any other source, or null data, starts
     * nothing, and no path is put into the intent here.
     */
    public final void handleCutResult(Intent data) {
        if (data != null) {
            Intent intent = null;
            if (pickSource == 9) {
                intent = new Intent(getApplicationContext(), CutActivity.class);
                intent.putExtra("from", -5);
            } else if (pickSource == -3) {
                intent = new Intent(getApplicationContext(), CutActivity.class);
                intent.putExtra("from", -3);
            } else if (pickSource == -4) {
                intent = new Intent(getApplicationContext(), CutActivity.class);
                intent.putExtra("from", -4);
            }

            if (intent != null) {
                startActivityForResult(intent, 404);
            }
        }
    }

    /**
     * Opens the frame editor with the picked path, a size limit from AppUtils.getMaxSize, the
     * stored EXIF orientation and the pending selection. It then clears the selection so the next
     * launch does not inherit it.
     */
    public void startFrameEditor(String imagePath) {
        int maxSize = AppUtils.getMaxSize(this, 1, 1500.0f);
        Intent intent = new Intent(getApplicationContext(), FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", imagePath);
        intent.putExtra("MAX_SIZE", maxSize);
        intent.putExtra("orientationImage", imageOrientation);
        intent.putExtra("openBlur", true);

        if (selectedSticker != null) {
            intent.putExtra("selectedSticker", selectedSticker);
            intent.putExtra("selectedStickerPos", selectedStickerPos);
        }

        // Put after the sticker extras, so when hideFrame is set it overrides any selectedSticker
        // with the literal "sticker".
        if (hideFrame) {
            intent.putExtra("hideFrame", true);
            intent.putExtra("selectedSticker", "sticker");
        }

        if (selectedShopItem != null) {
            intent.putExtra("shop", true);
            intent.putExtra("typeItem", selectedShopItem.getCategory());
            intent.putExtra("package", selectedShopItem.getPackageName());
        } else {
            intent.putExtra("shop", false);
        }

        // Stays -1 unless an entry point set it, for example -2 from the camera, the photo button,
        // a generic shop item or a re-edit intent.
        intent.putExtra("selectedFrameType", selectedFrameType);
        AppUtils.dismissKeyboard(this);
        startActivityForResult(intent, 404);

        selectedSticker = null;
        selectedStickerPos = -1;
        selectedFrameType = -1;
        selectedShopItem = null;
    }

    /**
     * EXIF orientation of the latest picked or captured image. onActivityResult, the selector
     * listener or onNewIntent set it, and every editor launch passes it on.
     */
    public int imageOrientation = 0;

    private static int getImageOrientation(MainActivity activity) {
        return activity.imageOrientation;
    }

    /**
     * Pending sticker package, set only by onShopItemSelected and cleared by resetPendingSelection
     * and startFrameEditor.
     */
    public String selectedSticker;
    public int selectedStickerPos = -1;
    public int selectedFrameType = -1;

    /**
     * Shop item chosen before a pick. startFrameEditor and the -3 selector branch read it and then
     * clear it, and the back press that dismisses the shop also drops it.
     */
    public MaterialItem selectedShopItem;

    private static MaterialItem getSelectedShopItem(MainActivity activity) {
        return activity.selectedShopItem;
    }

    private static MaterialItem setSelectedShopItem(MainActivity activity, MaterialItem item) {
        activity.selectedShopItem = item;
        return item;
    }

    private static int getPickSource(MainActivity activity) {
        return activity.pickSource;
    }

    /**
     * Read only by startFrameEditor.
     */
    public boolean hideFrame;
    public NativeAd nativeAd;
    /**
     * Set once the ad has been bound, which keeps the ad from being bound twice.
     */
    public boolean adShown = false;
    public View adView;

    /**
     * Hides the sheet view entirely and collapses it if it was expanded. onClickMore makes it
     * visible again before expanding.
     */
    public final void hideBottomSheet() {
        bottomSheetLayout.setVisibility(View.GONE);
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public EditorHelper editorHelper;
    public ShopAdapter shopAdapter;
    public RecyclerView homeShopList;
    public View homeLoadingView;
    public View moreButton;
    public GifImageView loadingGif;
    public View noNetworkView;
    /**
     * Polled by imageCheckRunnable until the file exists.
     */
    public File cameraImageFile;
    public ImageSelector imageSelector;

    public BottomSheetBehavior bottomSheetBehavior;
    public RelativeLayout bottomSheetLayout;
    public ProcessResponseReceiver processReceiver;
    public MaterialReceiver materialReceiver;
    public ConnectivityReceiver connectivityReceiver;
    /**
     * Which flow the current pick belongs to. onActivityResult, handleCutResult and the selector
     * listener all branch on it, and pickImageFromGallery writes it before starting a pick.
     */
    public int pickSource;
    public MaterialItemListener itemClickListener;
    public FragmentActivity fragmentHost;
    public MaterialHelper actionHelper;
    /**
     * Created with the activity on the thread that builds it. imageCheckRunnable reposts itself
     * through it.
     */
    public Handler handler = new Handler();

    private static ImageSelector getImageSelector(MainActivity activity) {
        return activity.imageSelector;
    }

    /**
     * Creates the selector and its listener. onActivityResult rebuilds them if the field is null
     * before using it. Loading and loaded events show and dismiss the MaterialHelper progress.
     */
    public void initImageChooser() {
        imageSelector = new ImageSelector(this);
        imageSelector.setListener(new ImageSelector.Listener() {
            @Override
            public void onSelected() {
                // A picked Uri without a file path reaches here as the selector's copy, so the
                // orientation is read again from the path the editors get.
                try {
                    imageOrientation = AppUtils.readExifOrientation(getImageSelector(MainActivity.this).selectedPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Dispatches on pickSource. 2 opens the photo list with up to 4 picks, 3 the frame
                // editor, 1 the slim-body screen and 4 the same screen in hair-colour mode. -3
                // opens the cut screen with the pending shop item, 205 collage art, 201 colour
                // splash, 202 the cut screen and 203 motion. Other values do nothing.
                if (getPickSource(MainActivity.this) == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("IMAGE_PATH", getImageSelector(MainActivity.this).selectedPath);
                    bundle.putInt("KEY_CHOOSE", 1);
                    bundle.putInt("KEY_MAX_COUNT", 4);
                    AppToasts.launchActivityWithBundle(activityContext, ListPhotoActivity.class, bundle);
                } else if (getPickSource(MainActivity.this) == 3) {
                    startFrameEditor(getImageSelector(MainActivity.this).selectedPath);
                } else if (getPickSource(MainActivity.this) == 1) {
                    Intent intent = new Intent(getApplicationContext(), SlimBodyActivity.class);
                    intent.putExtra("path", getImageSelector(MainActivity.this).selectedPath);
                    intent.putExtra("orientationImage", getImageOrientation(MainActivity.this));
                    startActivityForResult(intent, 404);
                } else if (getPickSource(MainActivity.this) == 4) {
                    Intent intent = new Intent(getApplicationContext(), SlimBodyActivity.class);
                    intent.putExtra("path", getImageSelector(MainActivity.this).selectedPath);
                    intent.putExtra("orientationImage", getImageOrientation(MainActivity.this));
                    intent.putExtra("HairColor", true);
                    startActivityForResult(intent, 404);
                } else if (getPickSource(MainActivity.this) == -3) {
                    Intent intent = new Intent(getApplicationContext(), CutActivity.class);
                    intent.putExtra("from", -3);
                    intent.putExtra("path", getImageSelector(MainActivity.this).selectedPath);
                    intent.putExtra("orientationImage", getImageOrientation(MainActivity.this));
                    // The shop item is used up here and cleared, so later picks do not carry it.
                    if (getSelectedShopItem(MainActivity.this) != null) {
                        intent.putExtra("shop", true);
                        intent.putExtra("typeItem", getSelectedShopItem(MainActivity.this).getCategory());
                        intent.putExtra("package", getSelectedShopItem(MainActivity.this).getPackageName());
                        setSelectedShopItem(MainActivity.this, null);
                    } else {
                        intent.putExtra("shop", false);
                    }
                    startActivityForResult(intent, 404);
                } else if (getPickSource(MainActivity.this) == 205) {
                    // Wraps the single orientation in an array because collage art takes a list of
                    // orientations.
                    startCollageArt(getImageSelector(MainActivity.this).selectedPath, new int[]{getImageOrientation(MainActivity.this)});
                } else if (getPickSource(MainActivity.this) == 201) {
                    openColorSplashEditor(MainActivity.this, getImageSelector(MainActivity.this).selectedPath, getImageOrientation(MainActivity.this));
                } else if (getPickSource(MainActivity.this) == 202) {
                    startCutActivity(getImageSelector(MainActivity.this).selectedPath, getImageOrientation(MainActivity.this));
                } else if (getPickSource(MainActivity.this) == 203) {
                    openMotionEditor(MainActivity.this, getImageSelector(MainActivity.this).selectedPath, getImageOrientation(MainActivity.this));
                }
            }

            @Override
            public void onLoading() {
                getActionHelper(MainActivity.this).show();
            }

            @Override
            public void onLoaded() {
                getActionHelper(MainActivity.this).dismiss();
            }
        });
    }

    public void internalHairColor(View view) {
        hideBottomSheet();
        EditorLauncher.launchEditor(this, 409, 4);
    }

    public void internalCollage(View view) {
        hideBottomSheet();
        openCollageEditor(false, false, false);
    }

    /**
     * Decodes the full file with no size limit, applies the rotation derived from the path and
     * orientation, then opens the colour splash fragment, whose callback receives the output.
     */
    public final void applyColorSplash(String imagePath, int orientation) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        bitmap = AppUtils.applyRotation(bitmap, imagePath, orientation);
        editorHelper.openColorSplash("colorSplash", bitmap, colorSplashCallback);
    }

    private static void openColorSplashEditor(MainActivity activity, String imagePath, int orientation) {
        activity.applyColorSplash(imagePath, orientation);
    }

    private static void openMotionEditor(MainActivity activity, String imagePath, int orientation) {
        activity.applyMotionEffect(imagePath, orientation);
    }

    /**
     * Applied output goes to the editor under tag "blur_fragment" with code 204. Closing with
     * unsaved changes asks for confirmation first, and in either case the fragment is removed and
     * the chooser UI is reset.
     */
    public ColorSplashFragment.Callback colorSplashCallback = new ColorSplashFragment.Callback() {
        private void onDiscardConfirmed(DialogInterface dialog, int which) {
            closeColorSplashFragment(MainActivity.this);
            ChooserUiHelper.resetState(MainActivity.this);
        }

        @Override
        public void onImageReady(Bitmap bitmap) {
            getEditorHelper(MainActivity.this).openEditor(bitmap, "blur_fragment", 204);
        }

        @Override
        public void onFinished(boolean changed) {
            if (changed) {
                DialogHelper.showConfirmDialog(MainActivity.this, null, MainActivity.this.getString(R.string.discard_unsave_change),
                        MainActivity.this.getString(R.string.discard), true, true, (dialog, which) -> onDiscardConfirmed(dialog, which));
            } else {
                closeColorSplashFragment(MainActivity.this);
                ChooserUiHelper.resetState(MainActivity.this);
            }
        }
    };

    /**
     * Follows the same pattern as the colour splash callback, sending applied output to the editor
     * under tag "motion_fragment" with code 204.
     */
    public MotionFragment.Callback motionCallback = new MotionFragment.Callback() {
        private void onDiscardConfirmed(DialogInterface dialog, int which) {
            closeMotionFragment(MainActivity.this);
            ChooserUiHelper.resetState(MainActivity.this);
        }

        @Override
        public void onApply(Bitmap bitmap) {
            getEditorHelper(MainActivity.this).openEditor(bitmap, "motion_fragment", 204);
        }

        @Override
        public void onClose(boolean changed) {
            if (changed) {
                DialogHelper.showConfirmDialog(MainActivity.this, null, MainActivity.this.getString(R.string.discard_unsave_change),
                        MainActivity.this.getString(R.string.discard), true, true, (dialog, which) -> onDiscardConfirmed(dialog, which));
            } else {
                closeMotionFragment(MainActivity.this);
                ChooserUiHelper.resetState(MainActivity.this);
            }
        }
    };

    /**
     * Set by the first back press with nothing to close; reset 2000 ms later.
     */
    public boolean backPressedOnce = false;

    /**
     * Registered on the local broadcast manager and released in onDestroy.
     */
    public final void registerMaterialReceiver() {
        materialReceiver = new MaterialReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("remove-material-broadcastintent");
        LocalBroadcastManager.getInstance(this).registerReceiver(materialReceiver, filter);
    }

    /**
     * Listens for the system connectivity-change action. onDestroy unregisters the receiver unless
     * it has already unregistered itself.
     */
    public final void registerConnectivityReceiver() {
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Clears the sticker and frame choice but not selectedShopItem. onShopItemSelected sets the
     * item before calling this.
     */
    public final void resetPendingSelection() {
        selectedSticker = null;
        selectedStickerPos = -1;
        selectedFrameType = -1;
    }

    /**
     * Non-premium users go through AdGate.showAdThen with the camera start as the follow-up, while
     * premium users start at once. The photo, beauty, collage and collection buttons use the same
     * pattern.
     */
    public void onCamera(View view) {
        if (!PremiumManager.getInstance().isPremium()) {
            AdGate.showAdThen(this, this::onCameraRequested);
            return;
        }
        startCameraCapture();
    }

    private void onCameraRequested() {
        startCameraCapture();
    }

    /**
     * Sets frame type -2 before capture, so the frame editor launched from the 509 result receives
     * it.
     */
    public final void startCameraCapture() {
        selectedFrameType = -2;
        launchCamera(509);
    }

    /**
     * Logs the event, then asks a camera app for a full-size capture. On API 24 and later it uses
     * a fresh temp file and a read-grant flag; earlier versions use getCameraImageFile. With no
     * camera app installed, a long toast appears instead.
     */
    public void launchCamera(int requestCode) {
        try {
            EventLogger.log(this, "Home-Camera");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri photoUri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                File photoFile = AppUtils.createTempFile("tmppic141218.jpg", this, "", "");
                photoUri = AppUtils.getFileUri(this, photoFile, false);
            } else {
                photoUri = AppUtils.getFileUri(this, getCameraImageFile(), false);
            }

            // The camera writes the full-size image to photoUri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.getApplicationContext(), this.getString(R.string.no_camera), Toast.LENGTH_LONG).show();
        }
    }

    public void onPhoto(View view) {
        if (!PremiumManager.getInstance().isPremium()) {
            AdGate.showAdThen(this, this::onPhotoRequested);
            return;
        }
        startPhotoPick();
    }

    private void onPhotoRequested() {
        startPhotoPick();
    }

    /**
     * The photo button leads to frame selection.
     */
    public final void startPhotoPick() {
        startFrameSelection();
    }

    /**
     * Clears earlier choices, sets frame type -2 and launches mode 3. onGoToMotionInEdit takes
     * this same path.
     */
    public void startFrameSelection() {
        resetPendingSelection();
        selectedFrameType = -2;
        EditorLauncher.launchEditor(this, 409, 3);
    }

    public void onCut(View view) {
        EditorLauncher.launchEditor(this, 409, 9);
    }

    public void onBeautyClick(View view) {
        if (!PremiumManager.getInstance().isPremium()) {
            AdGate.showAdThen(this, this::onBeautyRequested);
            return;
        }
        startBeautyEditor();
    }

    private void onBeautyRequested() {
        startBeautyEditor();
    }

    public final void startBeautyEditor() {
        openBeautyPicker();
    }

    public void onSplashHome(View view) {
        EditorLauncher.launchEditor(this, 409, 201);
        hideBottomSheet();
    }

    public void onCutBottomSheetHome(View view) {
        openBackgroundPicker();
        hideBottomSheet();
    }

    public void onMotionBottomSheetHome(View view) {
        EditorLauncher.launchEditor(this, 409, 203);
        hideBottomSheet();
    }

    public void onCutToShare(View view) {
        EditorLauncher.launchEditor(this, 409, 202);
        hideBottomSheet();
    }

    public void onCollage(View view) {
        if (!PremiumManager.getInstance().isPremium()) {
            AdGate.showAdThen(this, this::onCollageRequested);
            return;
        }
        startCollage();
    }

    private void onCollageRequested() {
        startCollage();
    }

    public final void startCollage() {
        openCollageEditor(false, false, false);
    }

    public void onClickCollection(View view) {
        if (PremiumManager.getInstance().isPremium()) {
            openCollection();
            return;
        }
        AdGate.showAdThen(this, this::openCollection);
    }

    private void openCollection() {
        EditorLauncher.openCollection(this);
    }

    public void onCutPhoto(View view) {
        EditorLauncher.launchEditor(this, 409, -4);
    }

    public void onGoToMotionInEdit(View view) {
        startFrameSelection();
    }

    /**
     * Records the source before starting, so the result can be dispatched later. If no gallery app
     * can handle the chooser, a short toast appears and pickSource stays set.
     */
    public void pickImageFromGallery(int requestCode, int source) {
        pickSource = source;
        EventLogger.log(this, "Home-Frame");
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    public void openGallery() {
        AppToasts.launchActivity(activityContext, GalleryActivity.class);
    }

    public void openBackgroundPicker() {
        EditorLauncher.launchEditor(this, 409, -3);
    }

    /**
     * Runs the permission check through PermissionHelper, then launches mode 1.
     */
    public final void openBeautyPicker() {
        PermissionHelper.checkPermissions(this);
        EditorLauncher.launchEditor(this, 409, 1);
    }

    public void openCollageEditor(boolean scrapBook, boolean shape, boolean layout) {
        EditorLauncher.launchCollage(this, scrapBook, shape, layout);
    }

    /**
     * Launches collage art for one image, marked as coming from this screen and as neither
     * scrapbook nor shape.
     */
    public void startCollageArt(String imagePath, int[] orientationList) {
        Intent intent = new Intent(this, CollageArtActivity.class);
        intent.putExtra("selected_image_path", imagePath);
        intent.putExtra("photo_orientation_list", orientationList);
        intent.putExtra("is_scrap_book", false);
        intent.putExtra("is_shape", false);
        intent.putExtra("wherefrom", CollageArtActivity.FROM_MAIN);
        startActivityForResult(intent, 404);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For any successful result other than the camera, resolves the returned Uri to a file
        // path and reads its EXIF orientation. A failed read keeps the earlier value.
        if (resultCode == RESULT_OK) {
            if (requestCode != 509) {
                if (data != null && data.getData() != null) {
                    String path = UriUtils.getRealPath(this, data.getData());
                    try {
                        imageOrientation = AppUtils.readExifOrientation(path);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The selector must exist before the 409 and 509 branches use it.
        if (imageSelector == null) {
            initImageChooser();
        }
        if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                handleCutResult(data);
            }
        } else if (requestCode == 409) {
            if (resultCode == RESULT_OK) {
                // Sources 9 and -4 crop first through uCrop. Every other source hands the data to
                // the selector, which later calls onSelected.
                if (pickSource == 9 || pickSource == -4) {
                    startUcrop(data.getData());
                } else {
                    imageSelector.handleResult(data, 0);
                }
            }
        } else if (requestCode == 509) {
            if (resultCode == RESULT_OK) {
                // Takes the path from getFileUri with its flag set to true. The decoded bitmap
                // only confirms the file can be read at maxSize and is not passed on.
                File photoFile = getCameraImageFile();
                Uri photoUri = AppUtils.getFileUri(this, photoFile, true);
                try {
                    imageOrientation = AppUtils.readExifOrientation(photoFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                imageSelector.selectedPath = photoUri.getPath();

                if (imageSelector.selectedPath != null) {
                    int maxSize = AppUtils.getMaxSize(this, 1, 1500.0f);
                    Bitmap bitmap = BitmapDecoder.decodeScaled(new File(imageSelector.selectedPath), maxSize);
                    if (bitmap != null) {
                        startFrameEditor(imageSelector.selectedPath);
                    }
                }
            }
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            // A successful request-10 result marks the camera ready.
            CameraState.current = CameraState.READY;
        }

        // Always resets the chooser UI. Only a 404 return with the gallery chooser still added
        // restores it.
        ChooserUiHelper.resetState(this);
        if (requestCode == 404) {
            Fragment fragment = FragmentHelper.findGalleryFragment(this);
            if (fragment != null && fragment.isAdded()) {
                ChooserUiHelper.restoreState(this);
            }
        }
    }

    /**
     * Adds the chooser into its container and sends submissions to collageListener. The default
     * maximum count is set only when cropping is not requested.
     */
    public void showGalleryFragment(boolean autoSubmit, boolean cropRequested, boolean filterRequested) {
        GalleryChooserFragment fragment = FragmentHelper.addGalleryFragment(this, R.id.fml_main_gallery_fragment_container, true);
        fragment.setSelectionListener(collageListener);
        fragment.setAutoSubmit(autoSubmit);
        fragment.setCropRequested(cropRequested);
        fragment.setFilterRequested(filterRequested);
        fragment.refreshHost();
        if (!cropRequested) {
            fragment.setMaxCount(GalleryChooserFragment.DEFAULT_MAX_COUNT);
        }
    }

    /**
     * The chosen photos open in the collage screen for 404; the chooser stays open under it, so
     * onActivityResult puts its window mode back when the collage screen returns.
     */
    public GalleryChooserFragment.SelectionListener collageListener = new GalleryChooserFragment.SelectionListener() {
        @Override
        public void onSelectionSubmitted(long[] photoIds, int[] orientations, boolean cropRequested, boolean filterRequested) {
            // Turns each photo id into a MediaStore external-image Uri and resolves it to a path.
            // Paths and orientations stay index-aligned with the ids.
            String[] paths = new String[photoIds.length];
            for (int i = 0; i < photoIds.length; i++) {
                paths[i] = UriUtils.getRealPath(MainActivity.this, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoIds[i]));
            }
            Intent intent = new Intent(MainActivity.this, CollageArtActivity.class);
            intent.putExtra(CollageArtActivity.EXTRA_IMAGE_PATHS, paths);
            intent.putExtra("photo_orientation_list", orientations);
            startActivityForResult(intent, 404);
        }

        @Override
        public void onSelectionCancelled() {
            // Removes the chooser even if the activity state has already been saved.
            getSupportFragmentManager().beginTransaction().remove(FragmentHelper.findGalleryFragment(MainActivity.this)).commitAllowingStateLoss();
        }
    };

    /**
     * Adds the shop fragment; its close action removes it again through
     * replaceStickerShopFragment.
     */
    public final void showStickerShop() {
        FragmentHelper.addShopFragment(this, R.id.fml_main_sticker_shop_fragment, () -> replaceStickerShopFragment());
    }

    /**
     * Adds the preview on fragmentHost, which initViews sets to this activity.
     */
    public final void showPreviewFragment(List<MaterialItem> items, int position, boolean forPIP) {
        FragmentHelper.addPreviewFragment(fragmentHost, R.id.fml_preview_thumb_fragment, items, position, forPIP);
    }

    /**
     * Decodes, rotates and opens the motion fragment the same way applyColorSplash does, with
     * motionCallback receiving the output.
     */
    public final void applyMotionEffect(String imagePath, int orientation) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        bitmap = AppUtils.applyRotation(bitmap, imagePath, orientation);
        editorHelper.openMotion(bitmap, motionCallback);
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after the activity state has been
     * saved.
     */
    public final void removeMotionFragment() {
        MotionFragment fragment = FragmentHelper.findMotionFragment(this);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public final void removeColorSplashFragment() {
        ColorSplashFragment fragment = FragmentHelper.findColorSplashFragment(this);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    private static void closeMotionFragment(MainActivity activity) {
        activity.removeMotionFragment();
    }

    private static void closeColorSplashFragment(MainActivity activity) {
        activity.removeColorSplashFragment();
    }

    /**
     * Removes the shop fragment only if it is still attached.
     */
    private void replaceStickerShopFragment() {
        ShopFragment shop = FragmentHelper.findShopFragment(this);
        if (shop != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(shop);
            ft.commit();
        }
    }

    /**
     * Sets the home title text at run time, replacing whatever the layout holds.
     */
    public final void showEditTitle() {
        ((TextView) findViewById(R.id.txt_home_edit)).setText("Easy Blur");
    }

    /**
     * Checks once a second until cameraImageFile exists, then marks the camera ready and stops
     * reposting. It reposts itself through the shared handler.
     */
    public Runnable imageCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (getCameraFile(MainActivity.this).exists()) {
                CameraState.current = CameraState.READY;
                getHandler(MainActivity.this).removeCallbacks(getImageCheckRunnable(MainActivity.this));
                Log.e("camera", "image exists");
            } else {
                Log.e("camera", "image =null");
                getHandler(MainActivity.this).postDelayed(getImageCheckRunnable(MainActivity.this), 1000);
            }
        }
    };

    /**
     * Releases the receivers registered in initViews. processReceiver is null when the config was
     * already known, and connectivityReceiver is null when the app started online or the receiver
     * has already unregistered itself.
     */
    @Override
    public void onDestroy() {
        if (processReceiver != null) {
            unregisterReceiver(processReceiver);
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(materialReceiver);
        super.onDestroy();
    }

    /**
     * Back closes the topmost open panel in a fixed order: downloaded material, gallery chooser,
     * shop (which also drops the pending item), cut, preview, motion, colour splash, then an
     * expanded bottom sheet. Only when none is open does leaving take two presses within 2000 ms.
     */
    @Override
    public void onBackPressed() {
        GalleryChooserFragment galleryChooser = FragmentHelper.findGalleryFragment(this);
        ShopFragment shop = FragmentHelper.findShopFragment(this);
        CutFragment cutFragment = FragmentHelper.findCutFragment(this);
        PreviewFragment previewFragment = FragmentHelper.findPreviewFragment(this);
        MotionFragment motionFragment = FragmentHelper.findMotionFragment(this);
        ColorSplashFragment colorSplashFragment = FragmentHelper.findColorSplashFragment(this);
        MaterialDownloadedFragment materialFragment = FragmentHelper.findMaterialFragment(this);

        if (materialFragment != null && materialFragment.isAdded()) {
            materialFragment.dismissShopFragment();
        } else if (galleryChooser != null && galleryChooser.isAdded()) {
            galleryChooser.dismissChooser();
        } else if (shop != null && shop.isAdded()) {
            selectedShopItem = null;
            shop.dismissFragment();
        } else if (cutFragment != null && cutFragment.isAdded()) {
            cutFragment.closeCutPanel();
        } else if (previewFragment != null && previewFragment.isAdded()) {
            previewFragment.showUnlockDialog();
        } else if (motionFragment != null && motionFragment.isAdded()) {
            motionFragment.applyEdit();
        } else if (colorSplashFragment != null && colorSplashFragment.isAdded()) {
            colorSplashFragment.closeColorSplash();
        } else if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            AppToasts.showToast(activityContext, R.string.please_click_back_to_exit);
            // Clears the flag after 2000 ms, so a second press after that only shows the toast
            // again.
            new Handler().postDelayed(() -> resetBackPressed(), 2000);
        }
    }

    private void resetBackPressed() {
        backPressedOnce = false;
    }

    /**
     * A re-edit intent with editMore opens the frame editor on the given path with frame type -2.
     * If reading the EXIF data throws, the editor is not started.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getBooleanExtra("editMore", false)) {
            String imagePath = intent.getStringExtra("imagePath");
            resetPendingSelection();
            selectedFrameType = -2;

            try {
                imageOrientation = AppUtils.readExifOrientation(imagePath);
                startFrameEditor(imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the store page for this app's own package.
     */
    public void onCart(View view) {
        AppUtils.openStore(getPackageName(), this);
    }

    public void onStickerShop(View view) {
        showStickerShop();
    }

    /**
     * Collapses the sheet when it is expanded and expands it from any other state.
     */
    public void onClickMore(View view) {
        // The layout is made visible before expanding because hideBottomSheet sets it to GONE.
        int state = bottomSheetBehavior.getState();
        int targetState = BottomSheetBehavior.STATE_EXPANDED;
        if (state == BottomSheetBehavior.STATE_EXPANDED) {
            targetState = BottomSheetBehavior.STATE_COLLAPSED;
        } else {
            bottomSheetLayout.setVisibility(View.VISIBLE);
        }
        bottomSheetBehavior.setState(targetState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Passes the result to EditorLauncher after the base handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EditorLauncher.handlePermissionResult(this, requestCode, grantResults);
    }
}
