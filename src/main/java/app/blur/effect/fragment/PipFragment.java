/*
 * Builds on PictureEffectFragment, whose workBitmap, imageView, resultBitmap, task, nextInput and
 * inflatePanel it uses. Work runs in two stages. render blurs the input in an EffectJob and caches
 * the result in blurredBitmap, and compose draws the framed inner picture over that cache. The
 * size bar and the shape buttons call only compose, so they reuse the cached blur, while the blur
 * bar leads back to render. setSourceBitmap drops the cache, so compose waits for a fresh blur.
 */
package app.blur.effect.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import app.blur.effect.EffectJob;
import app.blur.effect.ImageEffects;
import app.blur.effect.PictureEffectFragment;
import app.photo.core.util.AppUtils;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * Picture-in-picture: the photo, shrunk and framed with a white border (square, rounded or round),
 * sits over a blurred copy of itself. Bars set the background blur and the inner picture's size.
 * Apply reports the result through MotionFragment.Callback.onApply, cancel through onClose(false).
 */
public class PipFragment extends PictureEffectFragment {

    /**
     * Stored in shape and tested in compose. Any value other than square or round is drawn as an
     * oval.
     */
    public static final int SHAPE_SQUARE = 0;
    public static final int SHAPE_ROUND = 1;
    public static final int SHAPE_CIRCLE = 2;

    public Bitmap blurredBitmap;
    public SeekBar blurSeekBar;
    public SeekBar sizeSeekBar;
    public int shape = SHAPE_ROUND;

    @Override
    public void setSourceBitmap(Bitmap bitmap) {
        // Clearing the cache first makes compose return early until the new blur arrives, so the
        // old background is never paired with the new photo.
        this.blurredBitmap = null;
        super.setSourceBitmap(bitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePanel(inflater, container, R.layout.fragment_pip, R.id.pip_image);
        blurSeekBar = view.findViewById(R.id.pip_blur_seekbar);
        sizeSeekBar = view.findViewById(R.id.pip_size_seekbar);
        view.findViewById(R.id.pip_style_square).setOnClickListener(v -> setShape(SHAPE_SQUARE));
        view.findViewById(R.id.pip_style_round).setOnClickListener(v -> setShape(SHAPE_ROUND));
        view.findViewById(R.id.pip_style_circle).setOnClickListener(v -> setShape(SHAPE_CIRCLE));
        blurSeekBar.setMax(100);
        blurSeekBar.setProgress(50);
        blurSeekBar.setOnSeekBarChangeListener(AppUtils.onRelease(this::render));
        sizeSeekBar.setMax(100);
        sizeSeekBar.setProgress(70);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every step of the size bar recomposes. This is cheap because it reuses
                // blurredBitmap instead of blurring again.
                compose();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The first render builds the blurred background and, when the job completes, the first
        // composed picture.
        render();
        return view;
    }

    public void setShape(int shape) {
        this.shape = shape;
        compose();
    }

    /** Blurs the background copy off the main thread, then composes. */
    @Override
    public void render() {
        final Bitmap input = nextInput();
        // With no input nothing is blurred, and compose keeps returning early.
        if (input == null) {
            return;
        }
        // The radius grows with the progress and the longer side. For example, progress 50 on
        // 4000x3000 gives 50*4000/4000 = 50, and on 1000x800 it gives 50000/4000 = 12 after
        // integer division. The minimum is 1.
        final int radius = Math.max(1, blurSeekBar.getProgress() * Math.max(input.getWidth(), input.getHeight()) / 4000);
        task = new EffectJob() {
            @Override
            public Bitmap doInBackground(Void... voids) {
                return ImageEffects.blur(input, radius);
            }

            @Override
            public void done(Bitmap blurred) {
                // A blur made from an older input is dropped if workBitmap has changed since the
                // job started.
                if (input == workBitmap) {
                    blurredBitmap = blurred;
                    compose();
                }
            }
        };
        task.execute();
    }

    /**
     * Draws the framed picture over the blurred one. The inner picture takes size% of each side
     * (at least 20%) and keeps the photo's proportions; the circle uses the shorter side.
     */
    public void compose() {
        // Returns early until the blur exists, a work bitmap is set and the view is created.
        if (blurredBitmap == null || workBitmap == null || imageView == null) {
            return;
        }
        int width = workBitmap.getWidth();
        int height = workBitmap.getHeight();
        // Draws on a mutable copy so the cached blur stays clean for the next compose.
        Bitmap out = blurredBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        // For example, progress 70 on 1000x800 gives scale 0.7, an inner size of 700x560, left 150
        // and top 120. Progress below 20 is treated as 20.
        float scale = Math.max(20, sizeSeekBar.getProgress()) / 100.0f;
        float innerWidth = width * scale;
        float innerHeight = height * scale;
        float left = (width - innerWidth) / 2.0f;
        float top = (height - innerHeight) / 2.0f;
        RectF rect = new RectF(left, top, left + innerWidth, top + innerHeight);
        if (shape == SHAPE_CIRCLE) {
            // In the 1000x800 example d = 560, so the rect becomes (220,120)-(780,680), a square
            // centred in the picture.
            float d = Math.min(innerWidth, innerHeight);
            rect.set((width - d) / 2.0f, (height - d) / 2.0f, (width + d) / 2.0f, (height + d) / 2.0f);
        }
        Paint picturePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The shader shrinks the whole photo by scale and moves it to (left, top), so the shape
        // shows the shrunken photo. The circle crops the middle of that photo, and CLAMP repeats
        // the edge pixels outside it.
        BitmapShader shader = new BitmapShader(workBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix shaderMatrix = new Matrix();
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(left, top);
        shader.setLocalMatrix(shaderMatrix);
        picturePaint.setShader(shader);
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // 1.5% of the shorter side, at least 2 px. For example, 800 gives 12.
        borderPaint.setStrokeWidth(Math.max(2.0f, Math.min(width, height) * 0.015f));
        // 12% of the shape's shorter side, e.g. 560 gives 67.2. Only the round shape uses it.
        float corner = Math.min(rect.width(), rect.height()) * 0.12f;
        if (shape == SHAPE_SQUARE) {
            canvas.drawRect(rect, picturePaint);
            canvas.drawRect(rect, borderPaint);
        } else if (shape == SHAPE_ROUND) {
            canvas.drawRoundRect(rect, corner, corner, picturePaint);
            canvas.drawRoundRect(rect, corner, corner, borderPaint);
        } else {
            canvas.drawOval(rect, picturePaint);
            canvas.drawOval(rect, borderPaint);
        }
        // Replaced on every compose, so it always holds the last picture shown.
        resultBitmap = out;
        imageView.setImageBitmap(out);
    }
}
