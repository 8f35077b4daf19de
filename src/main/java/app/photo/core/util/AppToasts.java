/*
 * Small helpers for starting activities, showing short toasts, hiding the keyboard and reading one
 * stored setting. Activity starts add FLAG_ACTIVITY_NEW_TASK whenever the context is not an
 * Activity, since Android needs a new task to start an activity from an application or service
 * context.
 */
package app.photo.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class AppToasts {

    public static void launchActivityWithBundle(Context context, Class<?> target, Bundle bundle) {
        Intent intent = new Intent(context, target);
        // A null bundle simply means no extras; launchActivity always passes null.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launchActivity(Context context, Class<?> target) {
        launchActivityWithBundle(context, target, null);
    }

    public static void showToast(Context context, int stringResId) {
        Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** AppUtils.dismissKeyboard; a null activity is ignored. */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            AppUtils.dismissKeyboard(activity);
        }
    }

    /**
     * An int setting from the app's default preferences file (where AppPrefs.putInt writes), or
     * defaultValue when it was never stored.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        // The file name is the package name plus "_preferences", the name Android's default shared
        // preferences use, opened in private mode.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getInt(key, defaultValue);
    }
}
