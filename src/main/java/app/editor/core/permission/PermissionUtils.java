/*
 * Takes the waiting action from TaskRunner and clears it before looking at the answer, so each
 * request's action runs at most once, whether the permission is granted or not.
 */
package app.editor.core.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import app.common.core.toolkit.runner.TaskRunner;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * Answers the storage permission request made by TaskRunner.runSafely: when granted, the waiting
 * action runs; when refused, it is dropped and the user is told why the app needs it.
 */
public class PermissionUtils {

    public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        // Answers to other requests return here and leave the pending action untouched.
        if (requestCode != TaskRunner.REQUEST_STORAGE) {
            return;
        }
        Runnable action = TaskRunner.pendingAction;
        TaskRunner.pendingAction = null;
        // A null or empty result array counts as refused, so the rationale message is shown.
        boolean granted = grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            // A finishing activity drops the action even when the permission was granted.
            if (action != null && !activity.isFinishing()) {
                action.run();
            }
        } else {
            Toast.makeText(activity, R.string.permission_write_storage_rationale, Toast.LENGTH_LONG).show();
        }
    }
}
