/*
 * Answers whether the user is premium by asking the shared PremiumManager instance, with no state
 * or caching of its own.
 */
package app.blur.effect.util;

import android.content.Context;

import app.common.core.kit.service.PremiumManager;

/**
 * Whether the user has the premium upgrade (PremiumManager, the billing).
 */
public class PremiumHelper {
    public static boolean isPremium(Context context) {
        return PremiumManager.getInstance().isPremium();
    }
}
