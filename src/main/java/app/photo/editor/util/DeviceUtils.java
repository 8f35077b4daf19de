/*
 * Classifies the device from the current resource configuration. A phone with
 * smallestScreenWidthDp 411 is not a tablet, while a 600 or 800 dp device is.
 */
package app.photo.editor.util;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtils {

    /**
     * A device counts as a tablet when its smallest screen width is at least 600 dp, the usual
     * sw600dp split.
     */
    public static boolean isTablet(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }
}
