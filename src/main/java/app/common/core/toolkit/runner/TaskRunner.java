/*
 * Shares one static pending action between runSafely and the permission answer handler. Because
 * only one action is held, a second request made before the first answer replaces the first
 * action.
 */
package app.common.core.toolkit.runner;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runs an action that writes to shared storage once the storage permission allows it. Below
 * Android 10 the write permission is asked for first and the action waits for the answer
 * (PermissionUtils.onRequestPermissionsResult runs or drops it); from Android 10 on it runs at
 * once.
 */
public class TaskRunner {

    /**
     * Request code that PermissionUtils matches to pick this answer out from other permission
     * results.
     */
    public static final int REQUEST_STORAGE = 7331;

    /** Action waiting for the permission answer; only the latest request is kept. */
    public static Runnable pendingAction;

    public static void runSafely(Activity activity, Runnable action) {
        // A finishing activity gets nothing: neither the action runs nor a permission dialog is
        // shown.
        if (activity == null || action == null || activity.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Clears any earlier waiting action so that a later permission answer cannot run a
            // stale one.
            pendingAction = null;
            action.run();
            return;
        }
        // Kept until PermissionUtils takes it, which happens when the answer arrives.
        pendingAction = action;
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }
}
