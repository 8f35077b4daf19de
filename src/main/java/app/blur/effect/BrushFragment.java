/*
 * Lets the user paint solid colour onto a picture with a BrushMaskView whose base layer is the
 * picture and whose top layer is the current colour. prepareCanvas gives both layers the
 * size-limited picture and then fills the top with currentColor, so painting lays colour over the
 * picture and erasing reveals the base again. selectColor flattens the view first, baking earlier
 * strokes into the base, so erasing only reaches strokes of the current colour. The bitmap may be
 * set before or after onCreateView, and apply hands the composited copy to the callback.
 */
package app.blur.effect;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import beautyroom.easy.blur.photo.auto.background.R;

/**
 * Paint brush over the picture: choose a colour from the palette and paint with the finger; the
 * erase button wipes strokes of the current colour (strokes of earlier colours are baked in when
 * the colour changes). Apply reports the painted picture through BrushCallback.onBrushed, cancel
 * through onBrushCancelled.
 */
public class BrushFragment extends Fragment {

    public interface BrushCallback {
        void onBrushed(Bitmap bitmap);

        void onBrushCancelled();
    }

    /**
     * Swatches appear in this order, and the first entry is the starting colour.
     */
    public static final int[] PALETTE = {
            Color.WHITE, Color.BLACK, 0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047,
            0xFF1E88E5, 0xFF8E24AA, 0xFFEC407A, 0xFF6D4C41};

    public Bitmap bitmap;
    public BrushCallback brushCallback;
    public BrushMaskView paintView;
    public LinearLayout colorContainer;
    public View paintButton;
    public View eraseButton;
    /**
     * Kept outside the view so that prepareCanvas can reapply it whenever the picture is replaced.
     */
    public int currentColor = PALETTE[0];

    public static BrushFragment newInstance() {
        BrushFragment fragment = new BrushFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setBrushCallback(BrushCallback callback) {
        this.brushCallback = callback;
    }

    /** The picture to paint on; setting it while shown starts over with it. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Before onCreateView only the reference is stored, and onCreateView calls prepareCanvas
        // itself.
        if (bitmap != null && paintView != null) {
            prepareCanvas();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brush, container, false);
        view.setClickable(true);
        FrameLayout canvasContainer = view.findViewById(R.id.brush_canvas_container);
        colorContainer = view.findViewById(R.id.brush_color_container);
        SeekBar sizeSeekBar = view.findViewById(R.id.brush_size_seekbar);
        paintButton = view.findViewById(R.id.blur_brush_button);
        eraseButton = view.findViewById(R.id.blur_erase_button);

        paintView = new BrushMaskView(getContext());
        canvasContainer.addView(paintView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        view.findViewById(R.id.button_cancel_action).setOnClickListener(v -> close());
        view.findViewById(R.id.button_apply_action).setOnClickListener(v -> apply());
        paintButton.setOnClickListener(v -> setEraseMode(false));
        eraseButton.setOnClickListener(v -> setEraseMode(true));

        sizeSeekBar.setMax(100);
        // Starts at 20: (2 + 6) dp = 8 dp, which is 16 px at density 2.
        sizeSeekBar.setProgress(20);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                paintView.setBrushRadius(brushRadius(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        paintView.setBrushRadius(brushRadius(sizeSeekBar.getProgress()));
        // Fills the freshly inflated colour container, so each view creation gets exactly one set
        // of swatches.
        buildPalette();
        setEraseMode(false);
        prepareCanvas();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled so that selectColor, setEraseMode and apply skip the view once it is gone.
        paintView = null;
    }

    /** Brush radius in screen pixels: 2 dp at progress 0 up to 32 dp at 100. */
    public float brushRadius(int progress) {
        return (2 + progress * 0.3f) * getResources().getDisplayMetrics().density;
    }

    public void buildPalette() {
        float density = getResources().getDisplayMetrics().density;
        // Swatches are 36 dp circles with 6 dp margins and a 2 dp grey ring; at density 2 that is
        // 72 px with 12 px margins.
        int size = (int) (36 * density);
        int margin = (int) (6 * density);
        for (final int color : PALETTE) {
            View swatch = new View(getContext());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            circle.setStroke((int) (2 * density), Color.GRAY);
            swatch.setBackground(circle);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            // color is a fresh final value on each loop pass, so each swatch selects its own
            // palette entry.
            swatch.setOnClickListener(v -> selectColor(color));
            colorContainer.addView(swatch, params);
        }
    }

    public void selectColor(int color) {
        currentColor = color;
        if (paintView != null) {
            // Flattening comes before the top layer changes, because otherwise every stroke still
            // held in the mask would switch to the new colour.
            paintView.flatten();
            paintView.setTopColor(color);
        }
        // Picking a colour always returns to painting.
        setEraseMode(false);
    }

    public void setEraseMode(boolean erase) {
        if (paintView != null) {
            paintView.setEraseMode(erase);
        }
        if (paintButton != null) {
            paintButton.setSelected(!erase);
            eraseButton.setSelected(erase);
        }
    }

    public void prepareCanvas() {
        if (bitmap == null || bitmap.isRecycled() || paintView == null) {
            return;
        }
        Bitmap work = ImageEffects.limitSize(bitmap, ImageEffects.MAX_EDIT_SIZE);
        // The same bitmap goes into both layers; setTopColor then overwrites only the top pixel
        // copy with the colour, leaving the picture as the base.
        paintView.setBitmaps(work, work, false);
        paintView.setTopColor(currentColor);
    }

    public void apply() {
        // Without a callback or a view, apply does nothing.
        if (brushCallback == null || paintView == null) {
            return;
        }
        Bitmap result = paintView.getResultBitmap();
        // A null result means the view never received a picture, and it is reported as a cancel.
        if (result == null) {
            brushCallback.onBrushCancelled();
            return;
        }
        brushCallback.onBrushed(result);
    }

    /** Leaves without a result: the callback gets onBrushCancelled, or the fragment removes itself. */
    public void close() {
        if (brushCallback != null) {
            brushCallback.onBrushCancelled();
        } else if (isAdded()) {
            // Without a callback the fragment removes itself, but only while it is attached.
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
