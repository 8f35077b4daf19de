/*
 * Empties the view reserved for a banner and hides it with GONE, so it takes no room; no banner is
 * ever loaded.
 */
package app.effect.core.ui.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the banner ad loader: this build carries no ads SDK, so no ad is ever loaded. The
 * banner container is emptied and hidden, so the editor keeps its full height.
 */
public class BannerLoader {

    /**
     * container is the view reserved for the banner; type is the banner kind the caller asks for
     * (1 = editor footer banner). Without an ads SDK every kind ends the same way: nothing shown.
     */
    public static void load(Activity activity, View container, int type) {
        // A missing container is ignored.
        if (container == null) {
            return;
        }
        if (container instanceof ViewGroup) {
            ((ViewGroup) container).removeAllViews();
        }
        // Hidden even when it is not a ViewGroup, so it never takes layout space.
        container.setVisibility(View.GONE);
    }
}
