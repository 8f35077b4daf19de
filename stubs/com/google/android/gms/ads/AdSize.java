// Stand-in: a small working replacement for the Google Mobile Ads SDK's AdSize (play-services-ads is not
// served to this build). Written from its callers: the banner sizes and their height in pixels.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final int AUTO_HEIGHT = -2;

    /** Full width (the callers ask only for the height). */
    public static final AdSize SMART_BANNER = new AdSize(AUTO_HEIGHT);

    private final int height;

    public AdSize(int height) {
        this.height = height;
    }

    /** The height in pixels on this device; an AUTO_HEIGHT banner is 32, 50 or 90 dp tall by screen height. */
    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int heightDp = height;
        if (height == AUTO_HEIGHT) {
            float screenHeightDp = metrics.heightPixels / metrics.density;
            heightDp = screenHeightDp <= 400 ? 32 : (screenHeightDp <= 720 ? 50 : 90);
        }
        return Math.round(heightDp * metrics.density);
    }
}
