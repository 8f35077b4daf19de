/*
 * initialize has an empty body, so calling it changes nothing.
 */
package app.photo.core.util;

import android.app.Activity;

/** Screen set-up of the first screen; nothing of it is kept, as no screen reads it. */
public class ScreenHelper {

    public static void initialize(Activity activity) {
    }
}
