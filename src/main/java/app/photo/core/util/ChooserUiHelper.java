/*
 * Adds or clears FLAG_FULLSCREEN on the activity's window: restoreState adds it, resetState clears
 * it.
 */
package app.photo.core.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The full-screen photo chooser hides the status bar while it is shown. restoreState puts the
 * window into that mode again (the chooser is still open), resetState gives the window back its
 * normal look.
 */
public class ChooserUiHelper {

    public static void resetState(Activity activity) {
        // A null activity or null window turns the call into a no-op instead of an exception, and
        // the same holds in restoreState.
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void restoreState(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
