/*
 * Builds a three-row AlertDialog and maps the tapped row to a save code. The code goes to
 * FrameEditorActivity.recordSaveEvent only when the host is that activity; any other host gets no
 * callback.
 */
package app.photo.editor.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.garreza.photo.activity.FrameEditorActivity;

import beautyroom.easy.blur.photo.auto.background.R;

/**
 * The editor's save dialog. saveCode is the code of a plain save (the editor passes 3); "save and
 * quit" answers saveCode + 1 (4) and "save and share" saveCode + 2 (5), the codes
 * FrameEditorActivity.recordSaveEvent understands. Cancelling answers nothing.
 */
public class ActionDialogs {

    public static void show(final Activity activity, final Integer saveCode) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A null saveCode falls back to 3, the plain-save code.
        final int normalCode = saveCode == null ? 3 : saveCode;
        String[] options = {
                activity.getString(R.string.save_image),
                activity.getString(R.string.save_and_share),
                activity.getString(R.string.save_and_quit)};
        // codes lines up with options row by row: save, share (+2), quit (+1), e.g. {3, 5, 4} for
        // 3. Reordering options means reordering codes too.
        final int[] codes = {normalCode, normalCode + 2, normalCode + 1};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.save_dialog_title)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is the tapped row index, 0 to 2, used to pick from codes.
                        if (activity instanceof FrameEditorActivity) {
                            ((FrameEditorActivity) activity).recordSaveEvent(codes[which]);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
