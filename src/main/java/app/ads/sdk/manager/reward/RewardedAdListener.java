/*
 * Declares the two progress calls that AdManager.showRewardedAd makes synchronously: start first,
 * then load.
 */
package app.ads.sdk.manager.reward;

/**
 * Progress of one rewarded-ad request: the request started, then the ad loaded (success) or not.
 * The reward itself goes to the callback given to AdManager.setRewardCallback.
 */
public interface RewardedAdListener {
    void onAdStart();

    void onAdLoaded(boolean success);
}
