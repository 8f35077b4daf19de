/*
 * Renders a bitmap with a focal, motion or zoom blur blended over the sharp pixels, both as an
 * on-screen preview and as a full-size result. Every setter stores its value and marks the view
 * dirty. onDraw re-renders the preview layer only while dirty; getBitmap always renders the full
 * layer. Each Layer keeps its own pixel copy and caches one blurred array, keyed by the mode and
 * the values that shape that blur, so changing only fade or hardness blends again without blurring
 * again. The preview layer is rebuilt only after the display matrix changes.
 */
package com.garreza.photo.widgets.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import app.blur.effect.ImageEffects;

/**
 * Shows a bitmap with one of three blur effects and renders the same effect at full size.
 * Mode 0 is focal (a sharp circle in the middle, blurred around it), mode 1 is motion (a
 * directional blur) and mode 2 is radial (a zoom blur from the centre). The fade value is the
 * opacity of the blurred layer over the sharp image in every mode.
 *
 * Rendering works on pixel arrays only, so getBitmap() needs neither a window nor a layout pass.
 */
public class BlurEffectView extends View {

    private static final int MODE_FOCAL = 0;
    private static final int MODE_MOTION = 1;
    private static final int MODE_RADIAL = 2;

    // Number of samples along a motion or zoom ray.
    private static final int MAX_MOTION_SAMPLES = 24;
    private static final int ZOOM_SAMPLES = 12;

    /**
     * Created once and never replaced, so its blur cache lasts across preview rebuilds and
     * repeated getBitmap calls.
     */
    private final Layer fullLayer;
    /**
     * Built lazily in onDraw and dropped by setMatrixSetup; it can be the very same object as
     * fullLayer, and then both share one blur cache.
     */
    private Layer previewLayer;

    private int mode = MODE_FOCAL;
    private float fade = 255.0f;
    private float sizeFocal = 100.0f;
    private float hardness = 25.0f;
    private float blurFocal = 0.0005f;
    private float motionFraction = 0.25f;
    private float distanceMotion = 25.0f;
    private float angleMotion = 0.0f;
    private float blurRadius = 0.05f;

    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Bitmap rendered;
    /**
     * Set by every setter and cleared in onDraw after re-rendering, so frames with no change reuse
     * the cached preview bitmap.
     */
    private boolean dirty = true;

    /**
     * The effect is rendered at width x height; a source of another size is scaled to it.
     */
    public BlurEffectView(Context ctx, Bitmap src, int width, int height) {
        super(ctx);
        Bitmap bitmap = src;
        // A source already at the target size is used as is; Layer copies its pixels once, so
        // later changes to that bitmap do not reach the effect.
        if (src.getWidth() != width || src.getHeight() != height) {
            bitmap = Bitmap.createScaledBitmap(src, width, height, true);
        }
        fullLayer = new Layer(bitmap);
    }

    public void setModeView(int mode) {
        this.mode = mode;
        changed();
    }

    /** Opacity of the blurred layer, 0 (none) to 255 (full). */
    public void setFadeFocal(float fade) {
        this.fade = fade;
        changed();
    }

    /** Focal circle size, 1..300; 200 gives a radius equal to the shorter image side. */
    public void setSizeFocal(float size) {
        this.sizeFocal = size;
        changed();
    }

    /** Focal edge hardness, 0 (soft from the centre) to 100 (hard edge). */
    public void setHardness(float hardness) {
        this.hardness = hardness;
        changed();
    }

    /** Focal blur strength, 0..0.002; 0.002 blurs with a radius of 5% of the longer side. */
    public void setBlurFocal(float blur) {
        this.blurFocal = blur;
        changed();
    }

    /**
     * Motion blur length as a 0..1 fraction (1 is 10% of the longer side) and the raw slider
     * value, which getDistanceMotion() returns.
     */
    public void setMotionBlur(float fraction, int progress) {
        this.motionFraction = fraction;
        this.distanceMotion = progress;
        changed();
    }

    /** Zoom blur strength, 0..0.1: the outermost sample is taken at (1 - value) scale. */
    public void setValueBlurRadius(float value) {
        this.blurRadius = value;
        changed();
    }

    public float getDistanceMotion() {
        return distanceMotion;
    }

    /** Motion direction; each unit is 3.6 degrees, so 50 turns the blur by 180 degrees. */
    public void setAngleMotion(float angle) {
        this.angleMotion = angle;
        changed();
    }

    /** Maps the bitmap into the view; the view measures itself to the mapped bounds. */
    public void setMatrixSetup(Matrix matrix) {
        this.matrix.set(matrix);
        // The preview resolution follows the matrix scale, so the old preview layer and its blur
        // cache are dropped; dirty forces a fresh render on the next draw.
        previewLayer = null;
        changed();
        // The measured size depends on the matrix, so a new layout pass is needed as well as a
        // redraw.
        requestLayout();
    }

    /**
     * Renders the current effect at full size into a new mutable bitmap on every call.
     */
    public Bitmap getBitmap() {
        // Always renders from fullLayer, never the preview, so the result has the full width x
        // height; a cached blur from earlier calls, or from onDraw when the preview is the full
        // layer, is reused.
        return fullLayer.render();
    }

    private void changed() {
        dirty = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        RectF bounds = new RectF(0, 0, fullLayer.width, fullLayer.height);
        matrix.mapRect(bounds);
        // The mapped right and bottom edges are used, plus any positive left or top offset once
        // more; negative offsets are ignored. Example: a 100 x 50 image scaled by 2 and moved by
        // (10, 0) maps to 10..210 across, giving w = 220 and h = 100.
        int w = (int) Math.ceil(bounds.right + Math.max(0.0f, bounds.left));
        int h = (int) Math.ceil(bounds.bottom + Math.max(0.0f, bounds.top));
        // resolveSize lets an exact spec replace the wanted size and an at-most spec cap it.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The preview size comes from the matrix, so the layer is made on first draw rather than
        // in the constructor.
        if (previewLayer == null) {
            previewLayer = createPreviewLayer();
        }
        // rendered is also null before the first draw; otherwise the per-pixel blend runs only
        // after a setting changed.
        if (dirty || rendered == null) {
            rendered = previewLayer.render();
            dirty = false;
        }
        Matrix drawMatrix = new Matrix();
        // The preview may be smaller than the full image: stretch it back to full size first.
        drawMatrix.setScale((float) fullLayer.width / previewLayer.width, (float) fullLayer.height / previewLayer.height);
        // The display matrix is applied after the stretch, so the preview lands where the full
        // image would. Example: full width 1000, preview 250, display scale 0.25: stretch by 4,
        // then shrink by 0.25, and 250 pixels show.
        drawMatrix.postConcat(matrix);
        canvas.drawBitmap(rendered, drawMatrix, paint);
    }

    /**
     * On screen the effect is rendered at the displayed size when that is smaller; all effect
     * values are relative to the image size, so the result looks the same.
     */
    private Layer createPreviewLayer() {
        float[] values = new float[9];
        matrix.getValues(values);
        // The length of the matrix's first column, so rotation does not change it. Example: scale
        // 0.5 rotated 90 degrees has MSCALE_X 0 and MSKEW_Y 0.5, giving 0.5.
        float scale = (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
        // A zero scale, or a display at or above full size, reuses the full layer instead of
        // making a smaller copy.
        if (scale <= 0.0f || scale >= 1.0f) {
            return fullLayer;
        }
        // Example: a 4000 x 3000 image shown at 0.25 gets a 1000 x 750 preview; the floor of 1
        // keeps very small scales from asking for an empty bitmap.
        int w = Math.max(1, Math.round(fullLayer.width * scale));
        int h = Math.max(1, Math.round(fullLayer.height * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(fullLayer.bitmap, w, h, true);
        return new Layer(scaled);
    }

    /**
     * One resolution of the image: its pixels and a cached blurred copy.
     */
    private class Layer {
        final Bitmap bitmap;
        final int width;
        final int height;
        /**
         * Filled once in the constructor; compose and the blur helpers read it but never write to
         * it.
         */
        final int[] pixels;
        /**
         * blurred and blurredKey form a one-entry cache: blurred is returned only while blurredKey
         * equals the key built from the current settings.
         */
        int[] blurred;
        String blurredKey;

        Layer(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
            this.pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        }

        /**
         * Allocates a new ARGB_8888 bitmap on every call, so the caller owns what it gets.
         */
        Bitmap render() {
            int[] out = compose();
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.setPixels(out, 0, width, 0, 0, width, height);
            return result;
        }

        private int[] compose() {
            int[] blur = blurredLayer();
            // fade is mapped to 0..1 and clamped, so values outside 0..255 act like the nearest
            // end.
            float strength = clamp(fade / 255.0f);
            int[] out = new int[pixels.length];
            // blurredLayer returns the source array itself when nothing blurs; then, or at zero
            // fade, blending changes nothing, and an unchanged copy is returned so the caller
            // never holds the layer's own array.
            if (blur == pixels || strength <= 0.0f) {
                System.arraycopy(pixels, 0, out, 0, pixels.length);
                return out;
            }
            if (mode == MODE_FOCAL) {
                float cx = width / 2.0f;
                float cy = height / 2.0f;
                // The outer radius scales with the shorter side: size 100 on an 800 x 600 image
                // gives 300, so pixels farther than 300 from the centre take the full blurred
                // value.
                float outer = Math.max(1.0f, sizeFocal * Math.min(width, height) / 200.0f);
                // Hardness 25 with outer 300 starts the transition at 75. At hardness 100 inner
                // equals outer, so the middle branch is never reached and its division cannot be
                // by zero.
                float inner = outer * clamp(hardness / 100.0f);
                for (int y = 0; y < height; y++) {
                    float dy = y - cy;
                    for (int x = 0; x < width; x++) {
                        float dx = x - cx;
                        float d = (float) Math.sqrt(dx * dx + dy * dy);
                        float m;
                        if (d <= inner) {
                            m = 0.0f;
                        } else if (d >= outer) {
                            m = 1.0f;
                        } else {
                            float t = (d - inner) / (outer - inner);
                            // A smoothstep curve: t = 0.5 gives 0.5 and t = 0.25 gives 0.15625, so
                            // the blur eases in and out across the ring.
                            m = t * t * (3.0f - 2.0f * t);
                        }
                        int i = y * width + x;
                        // The focal mask scales the fade, so at fade 255 a pixel on or past the
                        // outer edge is fully blurred.
                        out[i] = mix(pixels[i], blur[i], m * strength);
                    }
                }
            } else {
                // Motion and zoom blend every pixel with the same weight.
                for (int i = 0; i < pixels.length; i++) {
                    out[i] = mix(pixels[i], blur[i], strength);
                }
            }
            return out;
        }

        /** The fully blurred image for the current mode; the source itself when nothing blurs. */
        private int[] blurredLayer() {
            int longSide = Math.max(width, height);
            String key;
            if (mode == MODE_MOTION) {
                // Example: fraction 0.25 on a 2000-pixel long side gives a length of 50 pixels;
                // under one pixel there is nothing to blur.
                float length = motionFraction * 0.1f * longSide;
                if (length < 1.0f) {
                    return pixels;
                }
                // The key rounds the length, so lengths that round to the same pixel count reuse
                // the cached blur; the angle is kept raw.
                key = "m" + Math.round(length) + ":" + angleMotion;
            } else if (mode == MODE_RADIAL) {
                if (blurRadius <= 0.0f) {
                    return pixels;
                }
                key = "r" + blurRadius;
            } else {
                // Example: blur 0.002 on a 2000-pixel long side gives radius 100, which is 5% of
                // it; 0.0005 gives 25.
                int radius = Math.round(blurFocal * 25.0f * longSide);
                if (radius < 1) {
                    return pixels;
                }
                key = "f" + radius;
            }
            // Only the newest key is kept, so switching back and forth between two settings blurs
            // again each time.
            if (key.equals(blurredKey)) {
                return blurred;
            }
            if (mode == MODE_MOTION) {
                // angleMotion counts units of 3.6 degrees, so it is converted to degrees here.
                blurred = motionBlur(pixels, width, height, motionFraction * 0.1f * longSide, angleMotion * 3.6f);
            } else if (mode == MODE_RADIAL) {
                blurred = zoomBlur(pixels, width, height, blurRadius);
            } else {
                blurred = gaussianBlur(pixels, width, height, Math.round(blurFocal * 25.0f * longSide));
            }
            blurredKey = key;
            return blurred;
        }
    }

    private static float clamp(float v) {
        return v < 0.0f ? 0.0f : (v > 1.0f ? 1.0f : v);
    }

    /**
     * Blends each channel, alpha included, on a straight line: w = 0.25 from red 200 to red 100
     * gives 175. Alpha is read with an unsigned shift so it is not sign-extended, and each result
     * lies between its two inputs, so it packs back without masking.
     */
    private static int mix(int a, int b, float w) {
        if (w <= 0.0f) {
            return a;
        }
        if (w >= 1.0f) {
            return b;
        }
        int aa = a >>> 24, ar = (a >> 16) & 0xff, ag = (a >> 8) & 0xff, ab = a & 0xff;
        int ba = b >>> 24, br = (b >> 16) & 0xff, bg = (b >> 8) & 0xff, bb = b & 0xff;
        int oa = (int) (aa + (ba - aa) * w);
        int or = (int) (ar + (br - ar) * w);
        int og = (int) (ag + (bg - ag) * w);
        int ob = (int) (ab + (bb - ab) * w);
        return (oa << 24) | (or << 16) | (og << 8) | ob;
    }

    /** Three box passes in each direction approximate a gaussian of the given radius. */
    private static int[] gaussianBlur(int[] src, int w, int h, int radius) {
        // The layer's pixels are cloned so that whatever blurPixels does to the array it gets
        // leaves the source unblurred.
        int[] a = src.clone();
        // Half the radius is passed, never less than 1: radius 13 gives 6.
        ImageEffects.blurPixels(a, w, h, Math.max(1, radius / 2));
        return a;
    }

    /** Averages samples along a line of the given length through each pixel. */
    private static int[] motionBlur(int[] src, int w, int h, float length, float angleDegrees) {
        // About one sample per pixel of length, held to 2..24: a length of 50 uses 24 samples, a
        // length of 1.2 uses 2.
        int samples = Math.max(2, Math.min(MAX_MOTION_SAMPLES, Math.round(length)));
        double rad = Math.toRadians(angleDegrees);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        // A motion offset is the same for every pixel, so sample positions split into one table
        // per column and one per row instead of one per pixel and sample.
        int[][] xs = new int[samples][w];
        int[][] ys = new int[samples][h];
        for (int k = 0; k < samples; k++) {
            // Samples are spread evenly from -length/2 to +length/2, centring the line on the
            // pixel: length 50 with 24 samples puts k = 0 at -25 and k = 23 at +25.
            float t = length * ((float) k / (samples - 1) - 0.5f);
            int offX = Math.round(t * cos);
            int offY = Math.round(t * sin);
            for (int x = 0; x < w; x++) {
                // Positions past the edge are clamped, so border pixels repeat instead of indexing
                // outside the array.
                xs[k][x] = Math.min(Math.max(x + offX, 0), w - 1);
            }
            for (int y = 0; y < h; y++) {
                ys[k][y] = Math.min(Math.max(y + offY, 0), h - 1);
            }
        }
        return average(src, w, h, xs, ys);
    }

    /** Averages samples towards the centre; the outermost one is taken at (1 - strength) scale. */
    private static int[] zoomBlur(int[] src, int w, int h, float strength) {
        float cx = w / 2.0f;
        float cy = h / 2.0f;
        int[][] xs = new int[ZOOM_SAMPLES][w];
        int[][] ys = new int[ZOOM_SAMPLES][h];
        for (int k = 0; k < ZOOM_SAMPLES; k++) {
            // Scale falls from 1 at k = 0 to 1 - strength at the last sample: strength 0.1 gives
            // 1.0, about 0.991, and so on down to 0.9.
            float scale = 1.0f - strength * k / (ZOOM_SAMPLES - 1);
            for (int x = 0; x < w; x++) {
                // Each sample pulls the pixel toward the centre by that scale; x and y scale
                // independently, which is what lets the tables stay separate.
                xs[k][x] = Math.min(Math.max(Math.round(cx + (x - cx) * scale), 0), w - 1);
            }
            for (int y = 0; y < h; y++) {
                ys[k][y] = Math.min(Math.max(Math.round(cy + (y - cy) * scale), 0), h - 1);
            }
        }
        return average(src, w, h, xs, ys);
    }

    /** Each pixel (x, y) becomes the mean of its samples at (xs[k][x], ys[k][y]), all inside the image. */
    private static int[] average(int[] src, int w, int h, int[][] xs, int[][] ys) {
        // Every sample has equal weight; the sums stay small, at most 24 samples of 255 per
        // channel.
        int samples = xs.length;
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sa = 0, sr = 0, sg = 0, sb = 0;
                for (int k = 0; k < samples; k++) {
                    int p = src[ys[k][y] * w + xs[k][x]];
                    sa += p >>> 24;
                    sr += (p >> 16) & 0xff;
                    sg += (p >> 8) & 0xff;
                    sb += p & 0xff;
                }
                // Integer division truncates each mean, so averaging can only round channels down.
                out[y * w + x] = ((sa / samples) << 24) | ((sr / samples) << 16) | ((sg / samples) << 8) | (sb / samples);
            }
        }
        return out;
    }
}
