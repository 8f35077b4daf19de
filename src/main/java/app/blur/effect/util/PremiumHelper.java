package app.blur.effect.util;

import android.content.Context;

/**
 * Whether the user has the premium upgrade, as stored in the app's preferences.
 */
public class PremiumHelper {
    private static final String PREFS = "premium";
    private static final String KEY_PREMIUM = "is_premium";

    public static boolean isPremium(Context context) {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_PREMIUM, false);
    }
}
