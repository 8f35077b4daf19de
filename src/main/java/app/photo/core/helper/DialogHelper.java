/*
 * Static helpers for AlertDialog confirmations and for running a dialog's follow-up action on the
 * UI thread.
 */
package app.photo.core.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import beautyroom.easy.blur.photo.auto.background.R;

public class DialogHelper {

    /**
     * Asks the user to confirm. onPositive runs only for the positive button; the negative button
     * (when shown) and cancelling just close the dialog.
     */
    public static void showConfirmDialog(Context context, String title, String message, String positiveText,
                                         boolean cancelable, boolean showNegative, DialogInterface.OnClickListener onPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null title leaves the dialog without a title row.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // When the dialog is not cancelable, back and touches outside it do not close it.
        builder.setCancelable(cancelable);
        builder.setPositiveButton(positiveText, onPositive);
        if (showNegative) {
            builder.setNegativeButton(R.string.negative_dialog_button, (dialog, which) -> dialog.dismiss());
        }
        builder.show();
    }

    /**
     * Runs the action after a dialog answer, on the activity's UI thread, unless the activity is
     * already finishing.
     */
    public static void runAfter(Activity activity, Runnable action) {
        if (activity == null || action == null || activity.isFinishing()) {
            return;
        }
        // Runs at once when called on the UI thread; otherwise the action is posted to it.
        activity.runOnUiThread(action);
    }
}
