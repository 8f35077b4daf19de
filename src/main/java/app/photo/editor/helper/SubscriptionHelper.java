/*
 * isPremium ignores its context argument and returns the PremiumManager singleton's answer, so the
 * context passed in makes no difference.
 */
package app.photo.editor.helper;

import android.content.Context;

import app.common.core.kit.service.PremiumManager;

/** Whether the user is subscribed: the billing's one answer, PremiumManager's. */
public class SubscriptionHelper {

    public static boolean isPremium(Context context) {
        return PremiumManager.getInstance().isPremium();
    }
}
