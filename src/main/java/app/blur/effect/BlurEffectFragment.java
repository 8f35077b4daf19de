/*
 * A photo blur editor screen that lets the user switch between three blur modes (0 focal, 1
 * motion, 2 radial) on a shared BlurEffectView and tune each mode with seek bars. A caller must
 * supply the source image with setSourceBitmap and a listener with setSaveListener before the view
 * is created or a button is tapped. onCreateView binds the widgets, registers listeners, builds
 * the blur view over the image, posts the creation of three small mode previews, and pushes
 * default parameter values. Seek bar drags are throttled through the shared lastUpdateTime, and
 * the final position is always applied when the drag ends.
 */
package app.blur.effect;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garreza.photo.activity.FrameEditorActivity;
import com.garreza.photo.widgets.effect.BlurEffectView;
import com.makeramen.roundedimageview.RoundedImageView;

import app.blur.effect.util.ImageMatrixHelper;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * The public fields are assigned in onCreateView, setupBlurView and the setters, so they are null
 * until those run.
 */
public class BlurEffectFragment extends Fragment {

    /**
     * Created in setupBlurView from bitmap and added to blurContainer; every listener and
     * resetDefaults reads it, so it must exist before any seek bar can fire.
     */
    public BlurEffectView blurView;
    // Time of the last live blur update; seek bar changes are applied at most every 250 ms
    public long lastUpdateTime = 0L;
    public RelativeLayout blurContainer;
    public SeekBar distanceFocalSeekBar, fadeFocalSeekBar, sizeFocalSeekBar, hardnessSeekBar,
            motionSeekBar, motionFadeSeekBar, motionAngleSeekBar, radialSeekBar, fadeRadialSeekBar;
    public RoundedImageView focalImage, motionImage, radialImage, focalMask, motionMask, radialMask;
    public LinearLayout focalOptions, motionOptions, radialOptions;
    public TextView distanceFocalValueText, sizeFocalValueText, hardnessValueText, fadeFocalValueText,
            motionValueText, motionAngleValueText, motionFadeValueText, radialValueText, fadeRadialValueText;
    public ImageButton btn_Back, btn_Save, btn_Erase;
    /**
     * Source image set by setSourceBitmap; setupBlurView and the preview task dereference it, so
     * it must be non-null before onCreateView.
     */
    public Bitmap bitmap;
    /**
     * Receives the saved result and the close event; a click on save or back before
     * setSaveListener throws a NullPointerException.
     */
    public EffectCallbacks.EffectSaveListener saveListener;
    /**
     * Built on the thread running onCreateView, so the preview task posted to it runs later on
     * that same thread.
     */
    public Handler handler;

    public static BlurEffectFragment newInstance() {
        return new BlurEffectFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated from the container's context, so the fragment must be added to a
        // parent container; a null container throws here.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.effect_fragment, container, false);

        blurContainer = view.findViewById(R.id.layout);
        distanceFocalSeekBar = view.findViewById(R.id.DistanceFocal);
        fadeFocalSeekBar = view.findViewById(R.id.fadeFocal);
        sizeFocalSeekBar = view.findViewById(R.id.sizeFocal);
        hardnessSeekBar = view.findViewById(R.id.hardnessFocal);
        motionSeekBar = view.findViewById(R.id.seekBarMotion);
        motionFadeSeekBar = view.findViewById(R.id.seekBarMotionFade);
        motionAngleSeekBar = view.findViewById(R.id.seekBarMotionAngle);
        radialSeekBar = view.findViewById(R.id.seekBarRadial);
        fadeRadialSeekBar = view.findViewById(R.id.fadeRadial);
        focalImage = view.findViewById(R.id.imvFocal);
        motionImage = view.findViewById(R.id.imvMotion);
        radialImage = view.findViewById(R.id.imvRadius);
        focalMask = view.findViewById(R.id.maskFocal);
        motionMask = view.findViewById(R.id.maskMotion);
        radialMask = view.findViewById(R.id.maskRadial);
        focalOptions = view.findViewById(R.id.optionFocal);
        motionOptions = view.findViewById(R.id.optionMotion);
        radialOptions = view.findViewById(R.id.optionRadial);
        distanceFocalValueText = view.findViewById(R.id.textValueDistanceFocal);
        sizeFocalValueText = view.findViewById(R.id.textValuesizeFocal);
        hardnessValueText = view.findViewById(R.id.textValuehardnessFocal);
        fadeFocalValueText = view.findViewById(R.id.textValueFade);
        motionValueText = view.findViewById(R.id.textValueseekBarMotion);
        motionAngleValueText = view.findViewById(R.id.textValueseekBarMotionAngle);
        motionFadeValueText = view.findViewById(R.id.textValueseekBarMotionFade);
        radialValueText = view.findViewById(R.id.textValueseekBarRadial);
        fadeRadialValueText = view.findViewById(R.id.textValuefadeRadial);
        btn_Back = view.findViewById(R.id.btnBack);
        btn_Save = view.findViewById(R.id.btnSave);
        btn_Erase = view.findViewById(R.id.btnEraser);

        handler = new Handler();

        // Order matters: setupBlurView needs bitmap, and generatePreviews and resetDefaults call
        // into blurView, so the blur view must be built before them.
        setupListeners();
        setupBlurView();
        generatePreviews();
        resetDefaults();

        return view;
    }

    /**
     * Bound to btn_Erase: hands the unblurred source and the current blurred output to the host
     * under the key "effect"; the cast requires the host activity to be a FrameEditorActivity,
     * otherwise a ClassCastException is thrown.
     */
    private void applyEffect(View view) {
        Bitmap beforeBitmap = bitmap;
        Bitmap afterBitmap = blurView.getBitmap();
        ((FrameEditorActivity) getActivity()).showBlurFragment("effect", beforeBitmap, afterBitmap);
    }

    private void onBackClicked(View view) {
        finishEditing();
    }

    /**
     * Sends the blur view's current output to the save listener without closing the screen.
     */
    private void onSaveClicked(View view) {
        Bitmap resultBitmap = blurView.getBitmap();
        saveListener.onSaveEffect(resultBitmap);
    }

    /**
     * Tapping a mode thumbnail toggles its panel: the visibility is read before hideOptions, so an
     * invisible panel becomes visible while a visible one stays hidden. The mode and mask change
     * either way.
     */
    private void showFocalOptions(View view) {
        hideMasks();
        int visibility = focalOptions.getVisibility();
        hideOptions();
        // Only INVISIBLE reopens the panel; a panel marked GONE by the layout would stay hidden.
        if (visibility == View.INVISIBLE) {
            focalOptions.setVisibility(View.VISIBLE);
        }
        // Mode 0 is the value generatePreviews uses for the focal thumbnail, matching this
        // selector.
        blurView.setModeView(0);
        focalMask.setVisibility(View.VISIBLE);
    }

    private void showMotionOptions(View view) {
        hideMasks();
        int visibility = motionOptions.getVisibility();
        hideOptions();
        if (visibility == View.INVISIBLE) {
            motionOptions.setVisibility(View.VISIBLE);
        }
        motionMask.setVisibility(View.VISIBLE);
        blurView.setModeView(1);
    }

    private void showRadialOptions(View view) {
        hideMasks();
        int visibility = radialOptions.getVisibility();
        hideOptions();
        if (visibility == View.INVISIBLE) {
            radialOptions.setVisibility(View.VISIBLE);
        }
        blurView.setModeView(2);
        radialMask.setVisibility(View.VISIBLE);
    }

    /**
     * Seek bar listeners share one pattern: the value label always updates, the blur view is
     * updated live at most every 250 ms, and onStopTrackingTouch applies the final position
     * unconditionally so the last value of a fast drag is not dropped.
     */
    public final void setupListeners() {
        btn_Erase.setOnClickListener(view -> applyEffect(view));
        btn_Back.setOnClickListener(view -> onBackClicked(view));
        btn_Save.setOnClickListener(view -> onSaveClicked(view));
        focalImage.setOnClickListener(view -> showFocalOptions(view));
        radialImage.setOnClickListener(view -> showRadialOptions(view));
        motionImage.setOnClickListener(view -> showMotionOptions(view));

        // Progress 70 maps to 0 + 70 * 255 / 100 = 178.5 on this fade scale.
        fadeFocalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fadeFocalValueText.setText("" + progress);
                // lastUpdateTime is shared by every seek bar, so a recent update on one bar also
                // delays live updates on another.
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        float value = mapProgressToRange(progress, 0.0f, 255.0f);
                        blurView.setFadeFocal(value);
                    }
                }
            }

            // Resetting the timestamp at touch start means a change within 250 ms of touching is
            // not applied live; it will be applied on release.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            // Reading getProgress here rather than relying on onProgressChanged ensures the blur
            // matches the thumb's resting position.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                float value = mapProgressToRange(progress, 0.0f, 255.0f);
                blurView.setFadeFocal(value);
                fadeFocalValueText.setText("" + progress);
            }
        });

        // Same 0 to 255 scale as the focal fade bar, passed to the same setter, with its own
        // label.
        fadeRadialSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fadeRadialValueText.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        float value = mapProgressToRange(progress, 0.0f, 255.0f);
                        blurView.setFadeFocal(value);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                float value = mapProgressToRange(progress, 0.0f, 255.0f);
                blurView.setFadeFocal(value);
                fadeRadialValueText.setText("" + progress);
            }
        });

        // The size scale starts at 1 rather than 0, so progress 0 still yields 1.0; progress 25
        // gives 1 + 25 * 299 / 100 = 75.75.
        sizeFocalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeFocalValueText.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        float value = mapProgressToRange(progress, 1.0f, 300.0f);
                        blurView.setSizeFocal(value);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                float value = mapProgressToRange(progress, 1.0f, 300.0f);
                blurView.setSizeFocal(value);
                sizeFocalValueText.setText("" + progress);
            }
        });

        // Hardness maps one to one: progress 25 becomes 25.0.
        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hardnessValueText.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        float value = mapProgressToRange(progress, 0.0f, 100.0f);
                        blurView.setHardness(value);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                float value = mapProgressToRange(progress, 0.0f, 100.0f);
                blurView.setHardness(value);
                hardnessValueText.setText("" + progress);
            }
        });

        // A very small scale: progress 25 gives 25 * 0.002 / 100 = 0.0005 and progress 100 gives
        // 0.002.
        distanceFocalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                distanceFocalValueText.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        float value = mapProgressToRange(progress, 0.0f, 0.002f);
                        blurView.setBlurFocal(value);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                float value = mapProgressToRange(progress, 0.0f, 0.002f);
                blurView.setBlurFocal(value);
                distanceFocalValueText.setText("" + progress);
            }
        });

        // This listener has no fromUser check, so a programmatic setProgress, such as the one in
        // resetDefaults, also pushes a fade value once the 250 ms window has passed. Unlike the
        // others, it leaves the label unchanged when the touch is released.
        motionFadeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                motionFadeValueText.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    float value = mapProgressToRange(progress, 0.0f, 255.0f);
                    blurView.setFadeFocal(value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                float value = mapProgressToRange(progress, 0.0f, 255.0f);
                blurView.setFadeFocal(value);
            }
        });

        // setMotionBlur receives both the 0 to 1 fraction and the raw progress; progress 25 gives
        // 0.25 and 25.
        motionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                motionValueText.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        float value = mapProgressToUnitRange(progress, 0.0f, 1.0f);
                        blurView.setMotionBlur(value, progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                float value = mapProgressToUnitRange(progress, 0.0f, 1.0f);
                blurView.setMotionBlur(value, progress);
                motionValueText.setText("" + progress);
            }
        });

        // Progress 50 maps to 50 * 0.1 / 100 = 0.05.
        radialSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                radialValueText.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        float value = mapProgressToRange(progress, 0.0f, 0.1f);
                        blurView.setValueBlurRadius(value);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                float value = mapProgressToRange(progress, 0.0f, 0.1f);
                blurView.setValueBlurRadius(value);
                radialValueText.setText("" + progress);
            }
        });

        // The angle listener is registered separately, but it also captures blurView, which is
        // only read when the bar moves.
        setupMotionAngleListener();
    }

    /**
     * Sizes the blur view to the screen width and the screen height minus 156 dp reserved for the
     * controls. For example, a 1920 px tall screen at density 3 leaves 1920 - 468 = 1452 px.
     */
    public final void setupBlurView() {
        // A NullPointerException is thrown here if setSourceBitmap was not called first.
        blurView = new BlurEffectView(getContext(), bitmap, bitmap.getWidth(), bitmap.getHeight());
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int targetHeight = (int) (screenHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 156, getResources().getDisplayMetrics()));
        // The matrix passed to the blur view is computed by ImageMatrixHelper from the bitmap and
        // the available width and height.
        Matrix matrix = ImageMatrixHelper.createFitMatrix(bitmap, screenWidth, targetHeight);
        blurView.setMatrixSetup(matrix);
        // Added at runtime into the layout container, so the blur view is only in the hierarchy
        // after this call.
        blurContainer.addView(blurView);
    }

    /**
     * The angle range depends on the current motion distance, read fresh at each change: if
     * getDistanceMotion returned 40, the top of the range would be 20 and progress 50 would set
     * 10.
     */
    public final void setupMotionAngleListener() {
        motionAngleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                motionAngleValueText.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        float maxAngle = blurView.getDistanceMotion() / 2.0f;
                        float value = mapProgressToRange(progress, 0.0f, maxAngle);
                        blurView.setAngleMotion(value);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            // The range is recomputed on release too, so a distance changed between drags is
            // reflected.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                float maxAngle = blurView.getDistanceMotion() / 2.0f;
                float value = mapProgressToRange(progress, 0.0f, maxAngle);
                blurView.setAngleMotion(value);
                motionAngleValueText.setText("" + progress);
            }
        });
    }

    /**
     * Renders the three mode thumbnails from one small preview view, each at progress 50. It runs
     * as a posted task so it happens after onCreateView returns, while the focal mask is shown at
     * once.
     */
    public final void generatePreviews() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Integer division quarters each side, so 1200x800 becomes 300x200. A source
                // narrower or shorter than 4 px would give a zero dimension, which
                // createScaledBitmap rejects.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4, false);
                BlurEffectView previewView = new BlurEffectView(getContext(), scaledBitmap, scaledBitmap.getWidth(), scaledBitmap.getHeight());
                // An identity matrix draws the small bitmap at its own scale, unlike the main
                // view's computed matrix.
                previewView.setMatrixSetup(new Matrix());

                // One preview view is reused: each mode is set, its parameter is applied, and its
                // bitmap is taken before the next mode changes it.
                previewView.setModeView(0);
                previewView.setBlurFocal(mapProgressToRange(50, 0.0f, 0.002f));
                previewView.invalidate();
                focalImage.setImageBitmap(previewView.getBitmap());

                previewView.setModeView(1);
                previewView.setMotionBlur(mapProgressToUnitRange(50, 0.0f, 1.0f), 50);
                previewView.invalidate();
                motionImage.setImageBitmap(previewView.getBitmap());

                previewView.setModeView(2);
                previewView.setValueBlurRadius(mapProgressToRange(50, 0.0f, 0.1f));
                previewView.invalidate();
                radialImage.setImageBitmap(previewView.getBitmap());
            }
        });

        // Marks focal as the initial selection, matching resetDefaults leaving the blur view in
        // its starting mode.
        hideMasks();
        focalMask.setVisibility(View.VISIBLE);
    }

    /**
     * Tells the listener to close; this is what the back button triggers.
     */
    public void finishEditing() {
        saveListener.onCloseEffect(true);
    }

    /**
     * Maps a 0 to 100 progress linearly onto min to max. Progress 100 returns max exactly, and
     * larger values would extrapolate beyond max.
     */
    public float mapProgressToRange(int progress, float min, float max) {
        return min + (progress * (max - min) / 100.0f);
    }

    /**
     * Uses the same linear formula as mapProgressToRange and is used for the motion fraction, so
     * progress 25 with 0 to 1 gives 0.25.
     */
    public float mapProgressToUnitRange(int progress, float min, float max) {
        return min + (progress * (max - min) / 100.0f);
    }

    /**
     * Masks mark the selected thumbnail; callers hide all three and then show one.
     */
    public final void hideMasks() {
        focalMask.setVisibility(View.INVISIBLE);
        radialMask.setVisibility(View.INVISIBLE);
        motionMask.setVisibility(View.INVISIBLE);
    }

    /**
     * Must run before the fragment's view is created, since setupBlurView and generatePreviews
     * read bitmap directly; the result keeps the source's width and height.
     */
    public void setSourceBitmap(Bitmap sourceBitmap) {
        bitmap = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), false);
    }

    /**
     * setProgress calls onProgressChanged with fromUser false, which the guarded listeners do not
     * forward to the blur view, so the needed values are pushed here directly with the same
     * mappings.
     */
    public final void resetDefaults() {
        motionSeekBar.setProgress(25);
        blurView.setMotionBlur(mapProgressToUnitRange(25, 0.0f, 1.0f), 25);
        motionValueText.setText("25");

        motionFadeSeekBar.setProgress(70);
        motionFadeValueText.setText("70");

        // With progress 0, the angle is 0 whatever the current motion distance, so the order
        // relative to setMotionBlur does not change the result.
        motionAngleSeekBar.setProgress(0);
        float angle = mapProgressToRange(0, 0.0f, blurView.getDistanceMotion() / 2.0f);
        blurView.setAngleMotion(angle);
        motionAngleValueText.setText("0");

        radialSeekBar.setProgress(50);
        float radius = mapProgressToRange(50, 0.0f, 0.1f);
        blurView.setValueBlurRadius(radius);
        radialValueText.setText("50");

        fadeRadialSeekBar.setProgress(70);
        fadeRadialValueText.setText("70");

        distanceFocalSeekBar.setProgress(25);
        float size = mapProgressToRange(25, 0.0f, 0.002f);
        blurView.setBlurFocal(size);
        distanceFocalValueText.setText("25");

        fadeFocalSeekBar.setProgress(70);
        // 70 * 255 / 100 = 178.5, the same mapping the fade bar uses.
        float fade = mapProgressToRange(70, 0.0f, 255.0f);
        blurView.setFadeFocal(fade);
        fadeFocalValueText.setText("70");

        // Progress 25 gives 75.75 on the 1 to 300 size scale.
        sizeFocalSeekBar.setProgress(25);
        float sizeFocal = mapProgressToRange(25, 1.0f, 300.0f);
        blurView.setSizeFocal(sizeFocal);
        sizeFocalValueText.setText("25");

        hardnessSeekBar.setProgress(25);
        float hardness = mapProgressToRange(25, 0.0f, 100.0f);
        blurView.setHardness(hardness);
        hardnessValueText.setText("25");
    }

    /**
     * Hides all three mode panels; the show methods call this after reading the current visibility
     * so the toggle works.
     */
    public final void hideOptions() {
        focalOptions.setVisibility(View.INVISIBLE);
        motionOptions.setVisibility(View.INVISIBLE);
        radialOptions.setVisibility(View.INVISIBLE);
    }

    /**
     * Must be set before the user taps save or back, since both dereference the listener.
     */
    public void setSaveListener(EffectCallbacks.EffectSaveListener saveListener) {
        this.saveListener = saveListener;
    }
}
