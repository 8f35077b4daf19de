/*
 * Adds an effect fragment over the screen with its bitmap and callback set beforehand, and later
 * saves an effect result to a temporary JPEG that FrameEditorActivity opens through intent extras.
 * openColorSplash and openMotion both go through show, which only adds; nothing here removes these
 * fragments.
 */
package app.photo.core.helper;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garreza.photo.activity.FrameEditorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.blur.effect.MotionFragment;
import app.photo.core.fragment.ColorSplashFragment;
import app.photo.core.util.AppUtils;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * Opens the home screen's one-photo effects (color splash, motion) over the whole screen, in
 * R.id.fml_main_effect_fragment_container, and hands an effect's result to the editor.
 */
public class EditorHelper {
    private static final String TAG_MOTION = "motion_fragment";

    private final FragmentActivity activity;

    public EditorHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * The caller picks the tag; FragmentHelper looks fragments up by class, so the tag does not
     * matter there.
     */
    public void openColorSplash(String tag, Bitmap bitmap, ColorSplashFragment.Callback callback) {
        ColorSplashFragment fragment = ColorSplashFragment.newInstance();
        // Bitmap and callback are set before the add, so they are in place when the view is built.
        fragment.setSourceBitmap(bitmap);
        fragment.setCallback(callback);
        show(fragment, tag);
    }

    public void openMotion(Bitmap bitmap, MotionFragment.Callback callback) {
        MotionFragment fragment = MotionFragment.newInstance();
        fragment.setSourceBitmap(bitmap);
        fragment.setCallback(callback);
        show(fragment, TAG_MOTION);
    }

    private void show(Fragment fragment, String tag) {
        // commitAllowingStateLoss lets this run after the activity has saved its state, at the
        // cost of the add being lost if that state is restored.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fml_main_effect_fragment_container, fragment, tag)
                .commitAllowingStateLoss();
    }

    /**
     * Saves bitmap and opens it in FrameEditorActivity (for requestCode) with the editor tool
     * named by tag already open: "blur_fragment" opens the blur tool, "motion_fragment" the
     * motion tool (the editor's own fragment tags).
     */
    public void openEditor(Bitmap bitmap, String tag, int requestCode) {
        if (bitmap == null) {
            return;
        }
        File file = AppUtils.createTempFile("effect_result.jpg", activity, "", "");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 100; try-with-resources closes the stream before the editor is
            // started.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // A write failure starts no editor and reports nothing.
            return;
        }
        Intent intent = new Intent(activity, FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", file.getAbsolutePath());
        intent.putExtra("MAX_SIZE", AppUtils.getMaxSize(activity, 1, 1500.0f));
        intent.putExtra("orientationImage", 0);
        intent.putExtra("shop", false);
        intent.putExtra("selectedFrameType", -1);
        // Any other tag opens the editor with no tool open.
        if ("blur_fragment".equals(tag)) {
            intent.putExtra("openBlur", true);
        } else if (TAG_MOTION.equals(tag)) {
            intent.putExtra("openMotion", true);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
