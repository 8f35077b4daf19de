// Stand-in: a small working replacement for the Google Mobile Ads SDK's UnifiedNativeAdView
// (play-services-ads is not served to this build). Written from its callers, which use it only as the
// container of a native-ad row (inflated from its layout).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
