/*
 * Wraps the ad server's list of ads; getAds gives null when none were set.
 */
package app.photo.core.model;

import java.util.ArrayList;

/** Answer of the ad server: the ads to show. */
public class TopicResponse {
    private ArrayList<NativeAd> ads;

    public ArrayList<NativeAd> getAds() {
        return ads;
    }
}
