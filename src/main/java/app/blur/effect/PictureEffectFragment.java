/*
 * Base for effect panels. inflatePanel builds the view and stores imageView, and setSourceBitmap
 * drops the cached workBitmap and renders again. Subclasses call nextInput inside render to get
 * the size-limited picture, which they receive only when no job is running. The running EffectJob
 * sits in task; onDestroyView cancels it and drops imageView, so nextInput stops handing out work.
 * apply and close pass the result or a cancel to the callback.
 */
package app.blur.effect;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import beautyroom.easy.blur.photo.auto.background.R;

/**
 * Frame of the effect panels that show their result in an image view (GlitchFragment,
 * PipFragment): render() works on the picture limited to ImageEffects.MAX_EDIT_SIZE, one EffectJob
 * at a time; apply reports resultBitmap through MotionFragment.Callback.onApply, cancel through
 * onClose(false).
 */
public abstract class PictureEffectFragment extends Fragment {

    public Bitmap sourceBitmap;
    public Bitmap workBitmap;
    public Bitmap resultBitmap;
    public MotionFragment.Callback callback;
    public ImageView imageView;
    public EffectJob task;

    /** Renders the effect again from the picture (see nextInput) and the current settings. */
    public abstract void render();

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        // Clearing workBitmap makes nextInput scale the new source instead of reusing the old
        // picture's copy.
        this.workBitmap = null;
        // Without a view there is nothing to show the result in, so render is skipped here.
        if (bitmap != null && imageView != null) {
            render();
        }
    }

    public void setCallback(MotionFragment.Callback callback) {
        this.callback = callback;
    }

    /** Inflates the panel's layout, finds its image view (imageId) and hooks up cancel and apply. */
    public View inflatePanel(LayoutInflater inflater, ViewGroup container, int layoutId, int imageId) {
        View view = inflater.inflate(layoutId, container, false);
        // Clickable so taps on the panel are consumed and do not fall through to the views
        // underneath.
        view.setClickable(true);
        imageView = view.findViewById(imageId);
        view.findViewById(R.id.button_cancel_action).setOnClickListener(v -> close());
        view.findViewById(R.id.button_apply_action).setOnClickListener(v -> apply());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        // With imageView null, nextInput returns null, so no new job starts for the destroyed
        // view.
        imageView = null;
    }

    /**
     * The picture for a new job: the source limited to MAX_EDIT_SIZE. Null when there is no
     * picture or view, and while a job runs (render() then runs again once it is done).
     */
    public Bitmap nextInput() {
        if (sourceBitmap == null || sourceBitmap.isRecycled() || imageView == null) {
            return null;
        }
        // Returning null makes render skip this round; the rerun queued behind the current job
        // picks up the latest settings.
        if (EffectJob.queueBehind(task, this::render)) {
            return null;
        }
        // The scaled copy is made at most once per source and reused across renders; limitSize
        // returns the source itself when it already fits.
        if (workBitmap == null) {
            workBitmap = ImageEffects.limitSize(sourceBitmap, ImageEffects.MAX_EDIT_SIZE);
        }
        return workBitmap;
    }

    public void apply() {
        if (callback == null) {
            return;
        }
        // Without a rendered result, apply behaves like cancel, so the callback never receives a
        // null bitmap.
        if (resultBitmap == null) {
            callback.onClose(false);
            return;
        }
        callback.onApply(resultBitmap);
    }

    /** Leaves without a result: the callback gets onClose(false), or the fragment removes itself. */
    public void close() {
        if (callback != null) {
            callback.onClose(false);
        } else if (isAdded()) {
            // With no callback, the panel removes itself from its parent manager, and only while
            // it is still added.
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
