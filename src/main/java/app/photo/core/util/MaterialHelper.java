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

    public void startLoading() {
        if (activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.setContentView(new ProgressBar(activity));
            dialog.setCancelable(false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void stopLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Same as startLoading (the editor's name). */
    public void show() {
        startLoading();
    }

    /** Same as stopLoading (the editor's name). */
    public void dismiss() {
        stopLoading();
    }

    /** Same as stopLoading (the editor's name). */
    public void hide() {
        stopLoading();
    }
}
