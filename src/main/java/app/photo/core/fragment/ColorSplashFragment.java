/*
 * Shows a black-and-white copy of a photo layered over the colour original, and finger strokes
 * erase the copy so the colour shows through. The host must call setSourceBitmap and setCallback
 * before the view is created, because SplashView copies the bitmap once, in its constructor.
 * SplashView owns both bitmaps and the changed flag, and the fragment reads them only when closing
 * or applying. After onDestroyView the fragment drops the view, so closing then reports no change
 * and apply does nothing.
 */
package app.photo.core.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

/**
 * Color splash: the photo is shown in black and white and the user paints the colour back with a
 * finger. Apply hands the result to Callback.onImageReady; closing reports
 * Callback.onFinished(changed), changed meaning something was painted.
 */
public class ColorSplashFragment extends Fragment {

    /**
     * Host side of the effect; neither method is called while painting, only from closeColorSplash
     * and apply.
     */
    public interface Callback {
        void onImageReady(Bitmap bitmap);

        void onFinished(boolean changed);
    }

    private Bitmap sourceBitmap;
    private Callback callback;
    private SplashView splashView;

    public static ColorSplashFragment newInstance() {
        ColorSplashFragment fragment = new ColorSplashFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Leaves the effect; the host decides (from changed) whether to ask before discarding. */
    public void closeColorSplash() {
        if (callback != null) {
            // A view that is already gone reports false, so the host sees nothing to discard.
            callback.onFinished(splashView != null && splashView.changed);
        }
    }

    private void apply() {
        if (callback != null && splashView != null) {
            // getResult builds a new bitmap at the photo's own size on every call, so repeated
            // taps hand over separate copies; it is null when no photo was set.
            callback.onImageReady(splashView.getResult());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        // Touches must not fall through to the screen below.
        root.setClickable(true);

        // The brush is 24 dp in screen pixels, for example 48 px at density 2; SplashView converts
        // it to photo pixels for each stroke.
        splashView = new SplashView(context, sourceBitmap, 24 * density);
        root.addView(splashView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        FrameLayout bar = new FrameLayout(context);
        int barHeight = (int) (56 * density);
        ImageButton close = new ImageButton(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setBackgroundColor(Color.TRANSPARENT);
        close.setOnClickListener(v -> closeColorSplash());
        bar.addView(close, new FrameLayout.LayoutParams(barHeight, barHeight, Gravity.START | Gravity.CENTER_VERTICAL));
        ImageButton apply = new ImageButton(context);
        apply.setImageResource(android.R.drawable.ic_menu_save);
        apply.setBackgroundColor(Color.TRANSPARENT);
        apply.setOnClickListener(v -> apply());
        bar.addView(apply, new FrameLayout.LayoutParams(barHeight, barHeight, Gravity.END | Gravity.CENTER_VERTICAL));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        splashView = null;
    }

    /** Shows the colour photo under a grey copy; a finger stroke erases the grey copy. */
    static class SplashView extends View {
        private final Bitmap colorBitmap;
        private final Bitmap grayBitmap;
        /**
         * Canvas over grayBitmap; strokes are drawn into it directly in photo pixel coordinates,
         * so they stay in place whatever the view size.
         */
        private final Canvas grayCanvas;
        private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Matrix drawMatrix = new Matrix();
        private final Matrix touchMatrix = new Matrix();
        private final Path path = new Path();
        private final float brushSize;
        /**
         * Set by the first stroke and never cleared, so a single stroke marks the whole session as
         * changed.
         */
        boolean changed;

        SplashView(Context context, Bitmap source, float brushSize) {
            super(context);
            this.colorBitmap = source;
            this.brushSize = brushSize;
            if (source != null) {
                // ARGB_8888 keeps an alpha channel, which the CLEAR strokes need in order to make
                // pixels transparent.
                grayBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                grayCanvas = new Canvas(grayBitmap);
                ColorMatrix matrix = new ColorMatrix();
                // Saturation 0 turns each pixel into its grey value.
                matrix.setSaturation(0f);
                Paint grayPaint = new Paint();
                grayPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
                grayCanvas.drawBitmap(source, 0, 0, grayPaint);
            } else {
                grayBitmap = null;
                grayCanvas = null;
            }
            // CLEAR makes the covered pixels fully transparent instead of painting a colour; round
            // caps and joins give the brush a round tip.
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            erasePaint.setStyle(Paint.Style.STROKE);
            erasePaint.setStrokeCap(Paint.Cap.ROUND);
            erasePaint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (colorBitmap == null) {
                return;
            }
            // CENTER fits the whole photo inside the view and keeps its aspect ratio; for example,
            // a 2000x1000 photo in a 1000x1000 view is scaled by 0.5 and moved down 250 px.
            drawMatrix.setRectToRect(new RectF(0, 0, colorBitmap.getWidth(), colorBitmap.getHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            // touchMatrix undoes drawMatrix and turns view coordinates into photo coordinates: in
            // that example, touch (500, 500) maps to photo pixel ((500 - 0) / 0.5, (500 - 250) /
            // 0.5) = (1000, 500).
            drawMatrix.invert(touchMatrix);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (colorBitmap == null) {
                return;
            }
            canvas.drawBitmap(colorBitmap, drawMatrix, bitmapPaint);
            // The grey copy is drawn on top, so colour shows only where strokes have cleared it;
            // grayBitmap is never null when colorBitmap is set.
            canvas.drawBitmap(grayBitmap, drawMatrix, bitmapPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (grayCanvas == null) {
                return false;
            }
            float[] point = {event.getX(), event.getY()};
            touchMatrix.mapPoints(point);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    path.reset();
                    path.moveTo(point[0], point[1]);
                    // A 0.1 px segment gives the path some length, so a tap without moving still
                    // clears a round dot.
                    path.lineTo(point[0] + 0.1f, point[1]);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The whole path since ACTION_DOWN is drawn again below; clearing pixels a
                    // second time changes nothing, so the repeat is harmless.
                    path.lineTo(point[0], point[1]);
                    break;
                default:
                    // Up, cancel and other actions draw nothing but are still consumed; the path
                    // stays as it is until the next ACTION_DOWN resets it.
                    return true;
            }
            // The screen brush size is scaled into photo pixels, for example 48 px at a view scale
            // of 0.5 becomes a 96 px stroke.
            erasePaint.setStrokeWidth(touchMatrix.mapRadius(brushSize));
            grayCanvas.drawPath(path, erasePaint);
            changed = true;
            invalidate();
            // Returning true for ACTION_DOWN is what makes the view receive the ACTION_MOVE events
            // that follow.
            return true;
        }

        /** The photo as it looks now: colour where painted, grey elsewhere. */
        Bitmap getResult() {
            if (colorBitmap == null) {
                return null;
            }
            Bitmap result = Bitmap.createBitmap(colorBitmap.getWidth(), colorBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // Drawn unscaled, so the result keeps the photo's full resolution whatever size the
            // view has.
            canvas.drawBitmap(colorBitmap, 0, 0, null);
            canvas.drawBitmap(grayBitmap, 0, 0, null);
            return result;
        }
    }
}
