package app.blur.effect;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import app.common.lib.ui.task.BackgroundTask;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * Glitch effect (colour channels split and bands slid sideways, see ImageEffects.glitch) with an
 * intensity bar and a shuffle button for new bands. Apply reports the result through
 * MotionFragment.Callback.onApply, cancel through onClose(false).
 */
public class GlitchFragment extends Fragment {

    public Bitmap sourceBitmap;
    public Bitmap workBitmap;
    public Bitmap resultBitmap;
    public MotionFragment.Callback listener;
    public ImageView imageView;
    public SeekBar intensitySeekBar;
    public long seed = System.currentTimeMillis();
    public BackgroundTask<Void, Void, Bitmap> renderTask;
    public boolean renderPending = false;

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        this.workBitmap = null;
        if (bitmap != null && imageView != null) {
            render();
        }
    }

    public void setBitmapListener(MotionFragment.Callback listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_glitch, container, false);
        view.setClickable(true);
        imageView = view.findViewById(R.id.glitch_image);
        intensitySeekBar = view.findViewById(R.id.glitch_intensity_seekbar);
        view.findViewById(R.id.button_cancel_action).setOnClickListener(v -> close());
        view.findViewById(R.id.button_apply_action).setOnClickListener(v -> apply());
        view.findViewById(R.id.glitch_shuffle_button).setOnClickListener(v -> {
            seed = System.currentTimeMillis();
            render();
        });
        intensitySeekBar.setMax(100);
        intensitySeekBar.setProgress(40);
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                render();
            }
        });
        render();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (renderTask != null) {
            renderTask.cancel(true);
            renderTask = null;
        }
        imageView = null;
    }

    /** Renders the glitch off the main thread; a request made meanwhile runs after it. */
    public void render() {
        if (sourceBitmap == null || sourceBitmap.isRecycled() || imageView == null) {
            return;
        }
        if (renderTask != null && renderTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
            renderPending = true;
            return;
        }
        if (workBitmap == null) {
            workBitmap = ImageEffects.limitSize(sourceBitmap, ImageEffects.MAX_EDIT_SIZE);
        }
        final Bitmap input = workBitmap;
        final int intensity = intensitySeekBar.getProgress();
        final long renderSeed = seed;
        renderTask = new BackgroundTask<Void, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(Void... voids) {
                return ImageEffects.glitch(input, intensity, renderSeed);
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                resultBitmap = bitmap;
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
                if (renderPending) {
                    renderPending = false;
                    render();
                }
            }
        };
        renderTask.execute();
    }

    public void apply() {
        if (listener == null) {
            return;
        }
        if (resultBitmap == null) {
            listener.onClose(false);
            return;
        }
        listener.onApply(resultBitmap);
    }

    /** Leaves without a result: the listener gets onClose(false), or the fragment removes itself. */
    public void close() {
        if (listener != null) {
            listener.onClose(false);
        } else if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
