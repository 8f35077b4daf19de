/*
 * Wraps the activity's support FragmentManager for the overlay screens. Each find method scans the
 * current fragments for the first instance of a class, and each add method checks with find before
 * adding so that a second copy is not stacked. Tags are given when adding, but nothing here looks
 * them up. Adds commit asynchronously unless stated otherwise, so find may not yet see a fragment
 * that was added a moment ago.
 */
package app.photo.core.helper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import app.blur.effect.GalleryChooserFragment;
import app.blur.effect.MaterialDownloadedFragment;
import app.blur.effect.MotionFragment;
import app.blur.effect.PremiumDialogFragment;
import app.blur.effect.PreviewFragment;
import app.photo.core.fragment.ColorSplashFragment;
import app.photo.core.fragment.CutFragment;
import app.photo.core.fragment.ShopFragment;
import app.photo.core.shop.item.MaterialItem;

/**
 * Adds the overlay fragments of a screen and finds them again. Finding goes by class, so it does
 * not depend on the tag a fragment was added with.
 */
public class FragmentHelper {
    public static final String TAG_GALLERY = "gallery_chooser_fragment";
    public static final String TAG_SHOP = "shop_fragment";
    public static final String TAG_PREVIEW = "preview_fragment";
    public static final String TAG_PREMIUM = "premium_dialog_fragment";

    /**
     * isInstance also matches subclasses; only the activity's own manager is scanned, not child
     * fragments, and the first match in the manager's order wins.
     */
    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        if (activity == null) {
            return null;
        }
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    public static ShopFragment findShopFragment(FragmentActivity activity) {
        return find(activity, ShopFragment.class);
    }

    public static GalleryChooserFragment findGalleryFragment(FragmentActivity activity) {
        return find(activity, GalleryChooserFragment.class);
    }

    public static CutFragment findCutFragment(FragmentActivity activity) {
        return find(activity, CutFragment.class);
    }

    public static PreviewFragment findPreviewFragment(FragmentActivity activity) {
        return find(activity, PreviewFragment.class);
    }

    public static MotionFragment findMotionFragment(FragmentActivity activity) {
        return find(activity, MotionFragment.class);
    }

    public static ColorSplashFragment findColorSplashFragment(FragmentActivity activity) {
        return find(activity, ColorSplashFragment.class);
    }

    public static MaterialDownloadedFragment findMaterialFragment(FragmentActivity activity) {
        return find(activity, MaterialDownloadedFragment.class);
    }

    /**
     * Shows the photo chooser in containerId (or returns the one already shown). With attachNow
     * the fragment is attached before this returns, so it can be configured right away (the caller
     * sets its SelectionListener).
     */
    public static GalleryChooserFragment addGalleryFragment(FragmentActivity activity, int containerId, boolean attachNow) {
        GalleryChooserFragment fragment = findGalleryFragment(activity);
        // An existing chooser is returned as it is, and attachNow has no effect in that case.
        if (fragment == null) {
            fragment = new GalleryChooserFragment();
            FragmentManager manager = activity.getSupportFragmentManager();
            if (attachNow) {
                // commitNow runs the add before returning, so the fragment is already attached
                // when the caller receives it.
                manager.beginTransaction().add(containerId, fragment, TAG_GALLERY).commitNow();
            } else {
                // commit only schedules the add; the fragment is attached on a later pass of the
                // main thread.
                manager.beginTransaction().add(containerId, fragment, TAG_GALLERY).commit();
            }
        }
        return fragment;
    }

    /** Shows the sticker/material shop in containerId; onClose runs when the shop is dismissed. */
    public static void addShopFragment(FragmentActivity activity, int containerId, Runnable onClose) {
        if (findShopFragment(activity) != null) {
            // A shop that is already open keeps its own close listener, and onClose is dropped.
            return;
        }
        ShopFragment fragment = ShopFragment.newInstance();
        fragment.setOnCloseListener(onClose);
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, TAG_SHOP).commit();
    }

    /** Shows the preview pager over items, starting at position. */
    public static void addPreviewFragment(FragmentActivity activity, int containerId, List<MaterialItem> items, int position, boolean forPIP) {
        PreviewFragment old = findPreviewFragment(activity);
        // A new PreviewFragment is always created, even when one is already shown, so the new
        // items and position take effect.
        PreviewFragment fragment = PreviewFragment.newInstance(position, forPIP);
        fragment.setItems(items);
        // replace removes every fragment in containerId, including the old preview, before adding
        // the new one.
        if (old != null) {
            activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment, TAG_PREVIEW).commit();
        } else {
            activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, TAG_PREVIEW).commit();
        }
    }

    public static PremiumDialogFragment findPremiumDialog(FragmentActivity activity) {
        return find(activity, PremiumDialogFragment.class);
    }

    /**
     * Shows the premium offer in containerId (nothing happens when one is already shown). With
     * addToBackStack the back button closes it; onClosed runs whenever it is closed.
     */
    public static void showPremiumDialog(FragmentActivity activity, int containerId, boolean addToBackStack,
                                         PremiumDialogFragment.OnDialogClosedListener onClosed) {
        // A second call while the offer is shown is ignored, including its onClosed listener.
        if (findPremiumDialog(activity) != null) {
            return;
        }
        PremiumDialogFragment fragment = new PremiumDialogFragment();
        fragment.setOnDialogClosedListener(onClosed);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, TAG_PREMIUM);
        if (addToBackStack) {
            // The back-stack entry is named after the tag, so popping it removes the offer.
            transaction.addToBackStack(TAG_PREMIUM);
        }
        // Allows showing the offer after the activity has saved its state; the add may then be
        // lost when that state is restored.
        transaction.commitAllowingStateLoss();
    }
}
