/*
 * Runs a full-screen brush editor whose layers depend on the type that newInstance stores in the
 * arguments and onCreate reads back. onCreateView builds the controls and a BrushMaskView, then
 * prepareLayers takes sourceBitmap (or the sticker's saved bitmap), shrinks it with
 * ImageEffects.limitSize into workBitmap and hands the layers to the view. For the blur type,
 * startBlur computes the blurred base in an EffectJob and swaps it in when done; blurTask is
 * shared so that only one blur runs at a time. The setters may be called before or after the view
 * exists, and those that need the view check maskView, which onDestroyView nulls.
 */
package app.blur.effect;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.editor.core.view.sticker.StickerView;
import app.photo.core.util.AppUtils;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * Brush editor over two layers of the picture (see BrushMaskView). The type, given to
 * newInstance, decides the layers:
 * - "blur": a blurred copy underneath (strength bar), the brush brings sharp areas back;
 * - "colorSplash": a grey copy underneath, the brush brings colour back;
 * - "effect": the secondary bitmap (an effect result) underneath, the brush brings the source back;
 * - "eraser_sticker": the source (or the sticker's picture) alone, the brush erases it to
 *   transparency.
 * The brush/erase buttons switch between painting and undoing; apply reports the mixed picture
 * through ResultListener.onResult, cancel through onClosed(false).
 */
public class BlurFragment extends Fragment {

    /**
     * Receives the outcome: onResult gets the mixed bitmap from apply, and onClosed gets false on
     * cancel or when apply finds no picture; this class never passes true.
     */
    public interface ResultListener {
        void onResult(Bitmap bitmap);

        void onClosed(boolean applied);
    }

    /**
     * ResultListener under the editor's older method names; setResultListener accepts it as is.
     */
    public interface BlurCallback extends ResultListener {
        void onBlurApplied(Bitmap bitmap);

        void onBlurClosed(boolean applied);

        /**
         * These defaults let a BlurCallback implementer supply only the older names, with each new
         * name forwarding to its older counterpart.
         */
        @Override
        default void onResult(Bitmap bitmap) {
            onBlurApplied(bitmap);
        }

        @Override
        default void onClosed(boolean applied) {
            onBlurClosed(applied);
        }
    }

    /**
     * Types are matched with equalsIgnoreCase throughout. A value matching none of them gets the
     * blur title and blur layers, but its strength bar stays hidden because only a true blur type
     * shows it.
     */
    public static final String TYPE_BLUR = "blur";
    public static final String TYPE_COLOR_SPLASH = "colorSplash";
    public static final String TYPE_EFFECT = "effect";
    public static final String TYPE_ERASER_STICKER = "eraser_sticker";

    public String type = TYPE_BLUR;
    public Bitmap sourceBitmap;
    public Bitmap secondaryBitmap;
    /**
     * The size-limited picture the layers are built from; startBlur's done step compares against
     * it to drop results for a picture that has since been replaced.
     */
    public Bitmap workBitmap;
    public StickerView stickerView;
    public float offsetX;
    public float offsetY;
    public ResultListener resultListener;
    public BrushMaskView maskView;
    public View strengthLayout;
    public SeekBar strengthSeekBar;
    public SeekBar sizeSeekBar;
    public View brushButton;
    public View eraseButton;
    /**
     * The last blur job; queueBehind uses it to hold back new requests, and onDestroyView cancels
     * it.
     */
    public EffectJob blurTask;

    /**
     * The type travels in the arguments bundle, so onCreate restores it when the fragment is
     * recreated.
     */
    public static BlurFragment newInstance(String type) {
        BlurFragment fragment = new BlurFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    /** The sticker the "eraser_sticker" type works on when no source bitmap is given. */
    public void setStickerView(StickerView stickerView) {
        this.stickerView = stickerView;
    }

    /**
     * Where the editor's canvas shows the picture, relative to this fragment's container; the
     * "eraser_sticker" view is shifted by it so the sticker stays in place on screen.
     */
    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Before onCreateView, maskView is null; onCreateView then applies the stored offset
        // itself.
        if (maskView != null && TYPE_ERASER_STICKER.equalsIgnoreCase(type)) {
            maskView.setTranslationX(offsetX);
            maskView.setTranslationY(offsetY);
        }
    }

    /** The layer shown under the brush for the "effect" type. */
    public void setSecondaryBitmap(Bitmap bitmap) {
        this.secondaryBitmap = bitmap;
    }

    /**
     * The picture to edit. Setting it while the editor is shown starts over with it; null only
     * drops the reference (the editor clears it before removing the fragment).
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        // Before the view exists only the reference is kept, and the prepareLayers call in
        // onCreateView picks it up.
        if (bitmap != null && maskView != null) {
            prepareLayers();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing or null type keeps the field's default, blur.
        if (args != null && args.getString("type") != null) {
            type = args.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blur, container, false);
        // Clickable so that touches on empty parts of the panel are consumed and do not reach
        // views beneath it.
        view.setClickable(true);
        TextView title = view.findViewById(R.id.blur_title);
        FrameLayout canvasContainer = view.findViewById(R.id.blur_canvas_container);
        strengthLayout = view.findViewById(R.id.blur_strength_layout);
        strengthSeekBar = view.findViewById(R.id.blur_strength_seekbar);
        sizeSeekBar = view.findViewById(R.id.brush_size_seekbar);
        brushButton = view.findViewById(R.id.blur_brush_button);
        eraseButton = view.findViewById(R.id.blur_erase_button);

        maskView = new BrushMaskView(getContext());
        canvasContainer.addView(maskView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (TYPE_COLOR_SPLASH.equalsIgnoreCase(type)) {
            title.setText(R.string.color_splash);
        } else if (TYPE_EFFECT.equalsIgnoreCase(type)) {
            title.setText(R.string.effect);
        } else if (TYPE_ERASER_STICKER.equalsIgnoreCase(type)) {
            title.setText(R.string.eraser);
            maskView.setTranslationX(offsetX);
            maskView.setTranslationY(offsetY);
        } else {
            title.setText(R.string.blur);
        }
        strengthLayout.setVisibility(TYPE_BLUR.equalsIgnoreCase(type) ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.button_cancel_action).setOnClickListener(v -> close());
        view.findViewById(R.id.button_apply_action).setOnClickListener(v -> apply());
        brushButton.setOnClickListener(v -> setEraseMode(false));
        eraseButton.setOnClickListener(v -> setEraseMode(true));

        strengthSeekBar.setMax(100);
        strengthSeekBar.setProgress(50);
        // Each strength change the listener reports restarts the blur with the bar's current
        // progress; startBlur queues the request if a blur is still running.
        strengthSeekBar.setOnSeekBarChangeListener(AppUtils.onRelease(() -> startBlur(strengthSeekBar.getProgress())));
        sizeSeekBar.setMax(100);
        sizeSeekBar.setProgress(40);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                maskView.setBrushRadius(brushRadius(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Sets the first brush from the bar's default 40: (5 + 20) dp, which is 50 px at density
        // 2.
        maskView.setBrushRadius(brushRadius(sizeSeekBar.getProgress()));
        // The eraser_sticker type starts in erase mode because its mask starts full; the other
        // types start out painting.
        setEraseMode(TYPE_ERASER_STICKER.equalsIgnoreCase(type));
        // Layers are built only now that maskView exists; for blur this also starts the first
        // blur.
        prepareLayers();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the job and nulling maskView keep a late result from reaching the destroyed
        // view; done also checks maskView.
        if (blurTask != null) {
            blurTask.cancel(true);
            blurTask = null;
        }
        maskView = null;
    }

    /** Brush radius in screen pixels: 5 dp at progress 0 up to 55 dp at 100. */
    public float brushRadius(int progress) {
        float density = getResources().getDisplayMetrics().density;
        // Float division keeps half steps: progress 25 gives 5 + 12.5 = 17.5 dp.
        return (5 + progress / 2.0f) * density;
    }

    public void setEraseMode(boolean erase) {
        if (maskView != null) {
            maskView.setEraseMode(erase);
        }
        if (brushButton != null) {
            // Only brushButton is null-checked, because onCreateView assigns both buttons
            // together.
            brushButton.setSelected(!erase);
            eraseButton.setSelected(erase);
        }
    }

    /** Builds both layers for the type from the current source bitmap. */
    public void prepareLayers() {
        Bitmap source = sourceBitmap;
        // The sticker's saved picture is used only when no source bitmap was given, which is how
        // eraser_sticker edits a sticker.
        if (source == null && stickerView != null) {
            source = stickerView.getSavedStickerBitmap();
        }
        // With no usable picture or no view yet, nothing is shown; setSourceBitmap or onCreateView
        // calls again later.
        if (source == null || source.isRecycled() || maskView == null) {
            return;
        }
        workBitmap = ImageEffects.limitSize(source, ImageEffects.MAX_EDIT_SIZE);
        if (TYPE_ERASER_STICKER.equalsIgnoreCase(type)) {
            // The picture is the top layer, with a full mask and no base, so erased areas turn
            // transparent.
            maskView.setBitmaps(workBitmap, null, true);
        } else if (TYPE_COLOR_SPLASH.equalsIgnoreCase(type)) {
            // The empty mask first shows the grey base, and painting brings the coloured top layer
            // back.
            maskView.setBitmaps(workBitmap, ImageEffects.grayscale(workBitmap), false);
        } else if (TYPE_EFFECT.equalsIgnoreCase(type) && secondaryBitmap != null && !secondaryBitmap.isRecycled()) {
            Bitmap base = secondaryBitmap;
            // BrushMaskView reads base pixels using the top layer's dimensions, so a differently
            // sized effect result is first scaled to workBitmap.
            if (base.getWidth() != workBitmap.getWidth() || base.getHeight() != workBitmap.getHeight()) {
                base = Bitmap.createScaledBitmap(base, workBitmap.getWidth(), workBitmap.getHeight(), true);
            }
            maskView.setBitmaps(workBitmap, base, false);
        } else {
            // The sharp picture is shown underneath until the first blur is ready.
            maskView.setBitmaps(workBitmap, workBitmap, false);
            startBlur(strengthSeekBar.getProgress());
        }
    }

    /**
     * Blurs the working picture off the main thread; radius grows with the strength and the
     * picture size (progress 50 on a 1280 px picture gives 16 px). A change made while a blur is
     * running waits for it.
     */
    public void startBlur(final int strength) {
        // While blurTask still runs, queueBehind stores a retry of this call with the same
        // strength, and only the latest retry is kept.
        if (workBitmap == null || EffectJob.queueBehind(blurTask, () -> startBlur(strength))) {
            return;
        }
        final Bitmap input = workBitmap;
        // Integer maths: strength 10 on a 300 px picture gives 10 × 300 / 4000 = 0, which is
        // clamped to 1.
        final int radius = Math.max(1, strength * Math.max(input.getWidth(), input.getHeight()) / 4000);
        blurTask = new EffectJob() {
            @Override
            public Bitmap doInBackground(Void... voids) {
                return ImageEffects.blur(input, radius);
            }

            @Override
            public void done(Bitmap blurred) {
                // The input == workBitmap check drops a result for a picture that setSourceBitmap
                // replaced meanwhile; maskView is null once the view is gone.
                if (maskView != null && blurred != null && input == workBitmap) {
                    maskView.setBaseBitmap(blurred);
                }
            }
        };
        blurTask.execute();
    }

    public void apply() {
        // Without a view or a listener, apply does nothing and the fragment stays open.
        if (maskView == null || resultListener == null) {
            return;
        }
        Bitmap result = maskView.getResultBitmap();
        // A null result means the view never received layers, and it is reported as closing
        // without a result.
        if (result == null) {
            resultListener.onClosed(false);
            return;
        }
        resultListener.onResult(result);
    }

    /** Leaves without a result: the listener gets onClosed(false), or the fragment removes itself. */
    public void close() {
        if (resultListener != null) {
            resultListener.onClosed(false);
        } else if (isAdded()) {
            // Without a listener the fragment removes itself, but only while it is attached to a
            // fragment manager.
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
