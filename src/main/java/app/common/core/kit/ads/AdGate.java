/*
 * Both methods run the given callback at once, synchronously on the caller's thread, and touch no
 * ad state. Callers get the same order as they would after an ad finishes.
 */
package app.common.core.kit.ads;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

/**
 * Gate that shows an interstitial ad before a feature. This build has no ad network (plain
 * stand-in): there is nothing to load or show, and the feature always runs, so users are never
 * blocked.
 */
public class AdGate {

    /** Nothing to preload; onLoaded (may be null) runs at once. */
    public static void preloadAd(FragmentActivity activity, Runnable onLoaded) {
        if (onLoaded != null) {
            // Runs before preloadAd returns, so code that expects a later callback sees it early.
            onLoaded.run();
        }
    }

    /** Runs action (after the ad, when there is one). */
    public static void showAdThen(Activity activity, Runnable action) {
        if (action != null) {
            // A null action does nothing; the activity is not read.
            action.run();
        }
    }
}
