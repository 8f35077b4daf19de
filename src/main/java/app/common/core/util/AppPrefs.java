/*
 * Stores single int settings. apply updates the in-memory preferences at once and writes the file
 * in the background, so a read made right after already sees the new value.
 */
package app.common.core.util;

import android.content.Context;

/**
 * Small settings of the editor (eraser size and hardness, ...) in the app's default preferences
 * file, where AppToasts.getInt reads them back.
 */
public class AppPrefs {

    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value)
                .apply();
    }
}
