package app.photo.editor.helper;

import android.content.Context;

/**
 * Billing stand-in: this build has no billing library, so every user counts as not subscribed.
 * Tests may set {@link #premium} to run the premium paths.
 */
public class SubscriptionHelper {

    public static boolean premium = false;

    public static boolean isPremium(Context context) {
        return premium;
    }
}
