/*
 * Gates three home-screen picture actions behind the image permission. Each public entry wraps its
 * work in an Action. runWithPermission runs that Action at once when the permission is granted;
 * otherwise it stores it in the static pendingAction and requests the permission, after the
 * screen's rationale dialog if Android asks for one. The activity must forward its permission
 * result to handlePermissionResult, which runs the stored action only if everything was granted.
 * Only one action waits at a time, so a new request replaces an older unanswered one.
 */
package app.photo.core.picker;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.garreza.photo.activity.MainActivity;

import app.photo.core.helper.PermissionHelper;
import permissions.dispatcher.PermissionRequest;

/**
 * Runs the home screen's picture actions once the picture permission is granted: asks for it
 * (after the screen's rationale dialog when Android wants one) and runs the action from the
 * permission result.
 */
public class EditorLauncher {
    /**
     * Ties the system's answer back to handlePermissionResult; results with any other code are
     * ignored there.
     */
    private static final int REQUEST_IMAGE_PERMISSION = 1410;

    private interface Action {
        void run(MainActivity activity);
    }

    /** Action waiting for the permission answer; it gets the activity that receives the answer. */
    private static Action pendingAction;

    public static void launchEditor(MainActivity activity, int requestCode, int source) {
        runWithPermission(activity, target -> target.pickImageFromGallery(requestCode, source));
    }

    public static void openCollection(MainActivity activity) {
        runWithPermission(activity, MainActivity::openGallery);
    }

    public static void launchCollage(MainActivity activity, boolean scrapBook, boolean shape, boolean layout) {
        runWithPermission(activity, target -> target.showGalleryFragment(scrapBook, shape, layout));
    }

    public static void handlePermissionResult(MainActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_IMAGE_PERMISSION) {
            return;
        }
        // Cleared before running, so a second result, or an action that starts a new request,
        // cannot run the same action again.
        Action action = pendingAction;
        pendingAction = null;
        if (action != null && allGranted(grantResults)) {
            action.run(activity);
        }
    }

    private static void runWithPermission(MainActivity activity, Action action) {
        if (PermissionHelper.checkPermissions(activity)) {
            // Drops a leftover action from an earlier unanswered request so a later stray result
            // cannot run it.
            pendingAction = null;
            action.run(activity);
            return;
        }
        pendingAction = action;
        final String[] permissions = PermissionHelper.getImagePermissions();
        // The rationale is shown if Android wants it for any one of the permissions.
        boolean rationale = false;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                rationale = true;
            }
        }
        if (rationale) {
            activity.showPermissionRationale(new PermissionRequest() {
                @Override
                public void proceed() {
                    ActivityCompat.requestPermissions(activity, permissions, REQUEST_IMAGE_PERMISSION);
                }

                @Override
                public void cancel() {
                    // Declining the dialog drops the action; no request is made, so no result ever
                    // arrives for it.
                    pendingAction = null;
                }
            });
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_IMAGE_PERMISSION);
        }
    }

    private static boolean allGranted(int[] grantResults) {
        // An empty array, as Android gives when the request was interrupted, counts as not
        // granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
