/*
 * Picks the picture-reading permission that applies on the running Android version and reports
 * whether it is granted, without ever requesting it; EditorLauncher does the asking and reuses
 * getImagePermissions for its request.
 */
package app.photo.core.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionHelper {

    /** The permission that lets the app read the user's pictures on this Android version. */
    public static String[] getImagePermissions() {
        // From API 33 (TIRAMISU) the media-specific permission replaces the broad storage read, so
        // older devices fall back to READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * True when every picture permission is granted. Only checks: asking is left to the launcher
     * that follows, so two permission requests never overlap.
     */
    public static boolean checkPermissions(Activity activity) {
        // Stops at the first permission not granted; with the one-element arrays above this is a
        // single check, but it holds for any array length.
        for (String permission : getImagePermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
