/*
 * Keeps one progress dialog per helper. show builds it on first use and displays it only when
 * hidden, and dismiss hides it only when shown, so repeated calls of either do nothing extra.
 */
package app.photo.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * Shows a modal spinner while the screen works (loading a picked picture, saving, ...).
 */
public class MaterialHelper {
    private final Activity activity;
    private Dialog dialog;

    public MaterialHelper(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // Showing a window for an activity that is finishing can fail, so show does nothing then.
        if (activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.setContentView(new ProgressBar(activity));
            // The user cannot back out of the spinner; only dismiss removes it.
            dialog.setCancelable(false);
            if (dialog.getWindow() != null) {
                // With a transparent window background only the spinner is visible, not a dialog
                // frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
