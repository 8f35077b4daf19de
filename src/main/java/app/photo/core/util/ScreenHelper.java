package app.photo.core.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/** Screen size in pixels, read once from the first screen. */
public class ScreenHelper {
    public static int screenWidth;
    public static int screenHeight;

    public static void initialize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
