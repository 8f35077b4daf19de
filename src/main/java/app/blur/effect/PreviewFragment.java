/*
 * Shows material items in a swipeable pager with left and right arrows, and turns a tap on an item
 * into a download, a premium prompt or a selection passed to the host activity. A tap on an item
 * with status 1 goes through onItemClick. Premium items download only for premium users. Other
 * items go through a rewarded ad, whose reward arrives at onAdResult and whose load result arrives
 * at the ad listener. pendingItem and pendingPosition carry the tapped item from onAdStart to
 * onAdResult. downloadItem sets status 2 on the item and on its match in the shared store list,
 * then relabels that page's button.
 */
package app.blur.effect;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garreza.photo.widgets.PreviewViewPager;

import app.ads.sdk.manager.reward.AdManager;
import app.ads.sdk.manager.reward.RewardedAdListener;
import app.blur.effect.adapter.PreviewAdapter;
import app.photo.core.util.AppConfig;
import app.photo.core.shop.item.MaterialItem;
import app.blur.effect.model.entity.PreviewCallback;
import app.blur.effect.util.DownloadHelper;
import app.photo.core.helper.FragmentHelper;
import app.blur.effect.util.PremiumHelper;

import beautyroom.easy.blur.photo.auto.background.R;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class PreviewFragment extends Fragment {
    private DownloadHelper downloadHelper;
    private FragmentActivity activity;
    private PreviewViewPager viewPager;
    private List<MaterialItem> items;
    private PreviewAdapter adapter;
    private PreviewCallback callback;
    /**
     * Counts successful rewarded-ad loads. Counts 0 to 5 take the wait-label path, so the first
     * six successful loads show "please wait" and the seventh downloads at once.
     */
    private int shownCount = 0;
    private Handler handler;
    /**
     * Set in onAdStart and read by onAdResult, so a reward that arrives before any ad has started
     * downloads nothing.
     */
    private MaterialItem pendingItem;
    private int pendingPosition;

    /**
     * Handles the reward result registered with AdManager in onCreateView. On success it downloads
     * the item remembered at ad start, with showAd false.
     */
    private void onAdResult(boolean  success) {
        if (success) {
            if (pendingItem != null) {
                downloadItem(pendingItem, pendingPosition, false);
            }
        } else {
            Toast.makeText(activity, getString(R.string.watch_entire_video), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops at page 0 so the index never goes negative.
     */
    private void onLeftArrowClick(View view) {
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    /**
     * Stops at the last index, adapter.getCount() - 1. With 5 pages the limit is 4.
     */
    private void onRightArrowClick(View view) {
        if (viewPager.getCurrentItem() < adapter.getCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    /**
     * The start page and the frame flag go into the fragment arguments, which Android keeps when
     * it recreates the fragment.
     */
    public static PreviewFragment newInstance(int currentItem, boolean isFrame) {
        Bundle arguments = new Bundle();
        arguments.putInt("position", currentItem);
        arguments.putBoolean("is_frame", isFrame);
        PreviewFragment fragment = new PreviewFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // callback stays null when the host does not implement PreviewCallback. Both places that
        // use it check for null first.
        try {
            callback = (PreviewCallback) context;
        } catch (ClassCastException ex) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_preview_thumbnail, container, false);
        activity = getActivity();
        // Falls back to page 0 when no arguments were set.
        int current = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            current = bundle.getInt("position");
        }

        // Main-looper handler that runs the 2-second delayed label reset on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        downloadHelper = new DownloadHelper(getActivity());

        getArguments().getBoolean("is_frame", false);

        // Premium state is read once here. refreshAdapter switches the adapter to premium later,
        // if the user upgrades through the dialog.
        boolean showMaterial = PremiumHelper.isPremium(activity);
        adapter = new PreviewAdapter(getActivity(), items, getString(R.string.upgrade_premium), showMaterial);

        adapter.setItemListener(new PreviewAdapterListener());
        AdManager.setRewardCallback(getActivity(), success -> onAdResult(success));
        final View leftArrow = view.findViewById(R.id.imv_preview_arrow_left);
        leftArrow.setOnClickListener(clicked -> onLeftArrowClick(clicked));
        final View rightArrow = view.findViewById(R.id.imv_preview_arrow_right);
        rightArrow.setOnClickListener(clicked -> onRightArrowClick(clicked));

        viewPager = view.findViewById(R.id.vpg_preview_img);
        // Pages within three of the current one stay attached, so tag lookups on them can succeed.
        // Lookups on pages farther away return null, and every caller checks for that.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(current);
        // setCurrentItem runs before the listener is added, so the arrows for the starting page
        // must be set here. onPageSelected only covers later page changes.
        updateArrows(current, leftArrow, rightArrow);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(final int position) {
                updateArrows(position, leftArrow, rightArrow);
            }
        });

        return view;
    }

    public void showUnlockDialog() {
        PremiumDialogFragment dialog = FragmentHelper.findPremiumDialog(getActivity());
        // An open premium dialog is closed first. Only when none is found, or it fails
        // dialog.isAdded(), does the transaction act on this fragment.
        if (dialog != null && dialog.isAdded()) {
            dialog.close();
        } else {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state. The change may then be lost if that state is restored.
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
        }

    }

    private class PreviewAdapterListener implements PreviewAdapter.OnItemListener {
        @Override
        public void onPremiumClick(View view) {
            showUnlockDialog();
        }

        @Override
        public void onItemClick(View view, MaterialItem item, int position) {
            // Only status 1 leads to a download path. Any other status is reported straight to the
            // host through onItemSelected.
            if (item.getStatus() == 1) {
                if (item.isPremium()) {
                    if (PremiumHelper.isPremium(activity)) {
                        downloadItem(item, position, false);
                    } else {
                        // The dialog goes into the fml_preview_buy_premium_dialog container. When
                        // it closes, premium status is checked again and the adapter is refreshed
                        // only if the user is now premium. Nothing is downloaded here, so the user
                        // must tap again.
                        FragmentHelper.showPremiumDialog(activity, R.id.fml_preview_buy_premium_dialog, false, new PremiumDialogFragment.OnDialogClosedListener() {

                            @Override
                            public void onDialogClosed() {
                                if (PremiumHelper.isPremium(activity)) {
                                    refreshAdapter();
                                }
                            }
                        });
                    }
                } else {
                    // item is already waiting for an ad
                    if (item.isLoading()) {
                        return;
                    } else {
                        AdManager.showRewardedAd(activity, new RewardedAdListener() {
                            @Override
                            public void onAdStart() {
                                // Remembered so onAdResult can download this item when the reward
                                // callback fires.
                                pendingItem = item;
                                pendingPosition = position;
                            }

                            @Override
                            public void onAdLoaded(boolean success) {
                                if (success) {
                                    // Example: with shownCount at 6, a successful load downloads
                                    // right away. With shownCount at 0 to 5, the page shows a wait
                                    // label and the item is flagged as loading.
                                    if (shownCount > 5) {
                                        downloadItem(item, position, false);
                                    } else {
                                        // After 2 seconds the label is restored and the loading
                                        // flag is cleared, so the item can be tapped again.
                                        handler.postDelayed(() -> updateDownloadText(position, item), 2000);
                                        View v = viewPager.findViewWithTag("preview" + position);
                                        if (v != null) {
                                            TextView textView = v.findViewById(R.id.txt_preview_download);
                                            if (textView != null) {
                                                textView.setText("PLEASE WAIT FOR LOADING ADS");
                                            }
                                        }
                                        if (item != null) {
                                            // While this flag is set, repeat taps return early in
                                            // onItemClick.
                                            item.setLoading(true);
                                        }
                                    }

                                    //count click to determine show ad or not
                                    shownCount++;
                                } else {
                                    // A failed ad load does not block the user: the item downloads
                                    // without an ad.
                                    downloadItem(item, position, false);
                                }

                            }

                            private void updateDownloadText(int position, MaterialItem item) {

                                if (viewPager != null && activity != null) {
                                    View v = viewPager.findViewWithTag("preview" + position);
                                    if (v != null) {
                                        TextView textView = v.findViewById(R.id.txt_preview_download);
                                        // Skips the relabel when the button already shows the use
                                        // text, which means the download finished within the 2
                                        // seconds.
                                        if (textView != null && !textView.getText().equals(activity.getString(R.string.use))) {
                                            textView.setText(activity.getString(R.string.download_watch_video));
                                        }
                                    }
                                }

                                if (item != null) {
                                    item.setLoading(false);
                                }
                            }
                        });


                    }

                }
            } else {
                if (callback != null) {
                    callback.onItemSelected(item, position);
                }
            }
        }
    }


    private void downloadItem(final MaterialItem item, final int position, final boolean showAd) {
        DownloadHelper.DownloadListener listener = new DownloadHelper.DownloadListener() {
            @Override
            public void onComplete(List<String> urls) {
                //update data for local
                List<MaterialItem> storeMaterial = AppConfig.instance.getStoreMaterials();
                // Names are matched ignoring case. Only the first match is updated because of the
                // break.
                for (int index = 0; index < storeMaterial.size(); index++) {
                    if (storeMaterial.get(index).getName().equalsIgnoreCase(item.getName())) {
                        storeMaterial.get(index).setStatus(2);
                        break;
                    }
                }
                if (callback != null) {
                    callback.onItemDownloaded(item, position);
                }
                // With status 2, a later tap skips the download paths and goes to
                // callback.onItemSelected.
                item.setStatus(2);
                // The page is found by its "preview" + position tag. A page that is no longer
                // attached gives null and keeps its old label.
                View v = viewPager.findViewWithTag("preview" + position);
                if (v != null) {
                    TextView textView = v.findViewById(R.id.txt_preview_download);
                    if (textView != null) {
                        textView.setText("USE");
                    }

                }
                if (showAd) {
                    AdManager.showInterstitialAd(activity, null);
                }
            }

            @Override
            public void onError() {

            }

            @Override
            public void onStart() {

            }
        };
        // Results come back through listener. Only onComplete acts on them.
        downloadHelper.download(activity, item.getDownloadUrl(), item.getFolderName(), item.getName(), item.getName(), listener, item.getFileType());

    }

    /**
     * Must be called before onCreateView, because the adapter is built from this field there.
     */
    public void setItems(List<MaterialItem> items) {
        this.items = items;
    }

    /**
     * Example: with one page, current 0 is both the first and the last index (count - 1 = 0), so
     * both arrows are hidden.
     */
    private void updateArrows(int current, View leftArrow, View rightArrow) {
        if (current == 0) {
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }

        if (current == adapter.getCount() - 1) {
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called only after the premium dialog closes with premium active. It switches the adapter to
     * premium mode and redraws the pages.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.setPremium(true);
            adapter.notifyDataSetChanged();
        }
    }
}
