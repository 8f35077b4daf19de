// Stand-in for the ads SDK's rewarded/interstitial manager (the SDK is not available to this
// build). It shows no ads: a rewarded ad counts as watched at once, so the reward is reported
// and whatever it unlocks (e.g. a material download) goes ahead; an interstitial is not shown.
package app.ads.sdk.manager.reward;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

public class AdManager {

    /** Told whether the user earned the reward of the last rewarded ad. */
    public interface RewardCallback {
        void onReward(boolean success);
    }

    /**
     * Static, so one callback is shared by every activity; setRewardCallback overwrites it and
     * nothing here clears it.
     */
    private static RewardCallback rewardCallback;
    /**
     * Bound to the main looper, so onReward always runs on the main thread, after the message that
     * called showRewardedAd has finished.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** The callback that hears about rewards; it replaces any earlier one. */
    public static void setRewardCallback(FragmentActivity activity, RewardCallback callback) {
        rewardCallback = callback;
    }

    /**
     * Reports the request as started and loaded, then (after the current message, as a real ad
     * would) the reward as earned.
     */
    public static void showRewardedAd(FragmentActivity activity, RewardedAdListener listener) {
        // The listener hears start and load synchronously, before the reward is delivered.
        if (listener != null) {
            listener.onAdStart();
            listener.onAdLoaded(true);
        }
        // Read once into a local so the posted reward goes to the callback set at request time,
        // even if it is replaced before the post runs.
        final RewardCallback callback = rewardCallback;
        if (callback != null) {
            handler.post(() -> callback.onReward(true));
        }
    }

    /** No ad is shown; the only caller passes no listener (null). */
    public static void showInterstitialAd(FragmentActivity activity, Object listener) {
    }
}
