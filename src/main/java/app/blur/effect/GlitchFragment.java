/*
 * Renders a glitch of the panel's input picture with ImageEffects.glitch, driven by the intensity
 * bar and a seed. Each render reads the bar's progress and the seed when the request is made, so
 * the background job works on fixed values. done stores the bitmap in resultBitmap and shows it.
 * The shuffle button changes only the seed, so the intensity stays the same while the bands
 * change; moving the bar keeps the seed. Layout, input and job handling come from
 * PictureEffectFragment through inflatePanel, nextInput and task.
 */
package app.blur.effect;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import app.photo.core.util.AppUtils;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * Glitch effect (colour channels split and bands slid sideways, see ImageEffects.glitch) with an
 * intensity bar and a shuffle button for new bands. Apply reports the result through
 * MotionFragment.Callback.onApply, cancel through onClose(false).
 */
public class GlitchFragment extends PictureEffectFragment {

    public SeekBar intensitySeekBar;
    /**
     * Starts from the clock, so each newly opened panel begins with its own seed.
     */
    public long seed = System.currentTimeMillis();

    /** Same as setCallback. */
    public void setBitmapListener(MotionFragment.Callback listener) {
        setCallback(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePanel(inflater, container, R.layout.fragment_glitch, R.id.glitch_image);
        intensitySeekBar = view.findViewById(R.id.glitch_intensity_seekbar);
        view.findViewById(R.id.glitch_shuffle_button).setOnClickListener(v -> {
            seed = System.currentTimeMillis();
            render();
        });
        intensitySeekBar.setMax(100);
        intensitySeekBar.setProgress(40);
        intensitySeekBar.setOnSeekBarChangeListener(AppUtils.onRelease(this::render));
        render();
        return view;
    }

    /** Renders the glitch off the main thread; a request made meanwhile runs after it. */
    @Override
    public void render() {
        final Bitmap input = nextInput();
        // When nextInput gives no picture, render returns without starting a job.
        if (input == null) {
            return;
        }
        final int intensity = intensitySeekBar.getProgress();
        final long renderSeed = seed;
        task = new EffectJob() {
            @Override
            public Bitmap doInBackground(Void... voids) {
                return ImageEffects.glitch(input, intensity, renderSeed);
            }

            @Override
            public void done(Bitmap bitmap) {
                resultBitmap = bitmap;
                // The view may be gone by the time the job finishes, but resultBitmap is still
                // kept.
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        };
        task.execute();
    }
}
