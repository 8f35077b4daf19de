/*
 * Turns a sticker bitmap plus the blur settings of a StickerData into a larger bitmap with the
 * effects applied. render unpacks the pixels into four premultiplied int channels on a canvas
 * enlarged by pad on every side. It then runs zoomBlur and motionBlur, which both feed per-axis
 * sample tables to average, followed by three horizontal-and-vertical box blur passes. Finally it
 * un-premultiplies the channels and writes -pad into data.left/top, so the caller can draw the
 * result shifted and keep the original pixels in place.
 */
package app.editor.core.view.sticker;

import android.graphics.Bitmap;

import lib.editor.core.widget.sticker.StickerData;

/**
 * The pixel effects of a sticker: zoom blur, motion blur and blur, in that order. They work on
 * premultiplied channels, so transparent pixels do not darken the edges they blur into.
 */
final class StickerEffects {
    private StickerEffects() {
    }

    static boolean hasEffects(StickerData data) {
        // Any one non-zero setting turns on the whole pipeline.
        return data.blurRadius > 0 || data.motionDistance > 0f || data.focalHorizontal > 0 || data.focalVertical > 0;
    }

    /**
     * Returns the sticker image with the effects of data applied and writes the offset of the result
     * into data.left/top. With no effect the image itself is returned at offset 0.
     */
    static Bitmap render(Bitmap image, StickerData data) {
        // Resetting first means the no-effect path reports offset 0 and no old offset lingers.
        data.left = 0f;
        data.top = 0f;
        if (image == null || image.isRecycled() || !hasEffects(data)) {
            return image;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        float maxSide = Math.max(w, h);
        // Radii scale with the sticker so a setting looks the same on small and large stickers.
        int blurPx = data.blurRadius > 0 ? Math.max(1, Math.round(data.blurRadius * maxSide / 400f)) : 0;
        // motionDistance 0..100 maps to at most a quarter of the longest side; for example, 50 on
        // an 800px side gives 100px.
        float motionPx = data.motionDistance / 100f * maxSide / 4f;
        // Room on every side for the blur to spread and for half the motion line. For example,
        // blurPx 20 and motionPx 100 give pad = 40 + 50 = 90, so an 800x600 image grows to
        // 980x780.
        int pad = blurPx * 2 + (int) Math.ceil(motionPx / 2f);
        int W = w + 2 * pad;
        int H = h + 2 * pad;
        int[] src = new int[w * h];
        image.getPixels(src, 0, w, 0, 0, w, h);
        int n = W * H;
        int[] a = new int[n];
        int[] r = new int[n];
        int[] g = new int[n];
        int[] b = new int[n];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = src[y * w + x];
                int i = (y + pad) * W + x + pad;
                int alpha = c >>> 24;
                a[i] = alpha;
                // Premultiplied: red 255 at alpha 128 is stored as 128.
                r[i] = ((c >> 16) & 0xff) * alpha / 255;
                g[i] = ((c >> 8) & 0xff) * alpha / 255;
                b[i] = (c & 0xff) * alpha / 255;
            }
        }
        int[][] ch = {a, r, g, b};
        if (data.focalHorizontal > 0 || data.focalVertical > 0) {
            // Settings of 0..100 become 0..0.3, so at 100 the farthest sample lies 30% of the way
            // towards the centre.
            ch = zoomBlur(ch, W, H, data.focalHorizontal / 100f * 0.3f, data.focalVertical / 100f * 0.3f);
        }
        // A line shorter than one pixel would not move any sample, so the pass is skipped.
        if (motionPx >= 1f) {
            ch = motionBlur(ch, W, H, motionPx, data.motionAngle);
        }
        if (blurPx > 0) {
            for (int[] channel : ch) {
                // Three box passes in each direction approximate a Gaussian blur.
                for (int pass = 0; pass < 3; pass++) {
                    boxBlur(channel, W, H, blurPx, true);
                    boxBlur(channel, W, H, blurPx, false);
                }
            }
        }
        int[] out = new int[n];
        for (int i = 0; i < n; i++) {
            // Pixels left at alpha 0 stay 0, which is transparent black, and skipping them avoids
            // dividing by zero below.
            int alpha = Math.min(255, ch[0][i]);
            if (alpha <= 0) {
                continue;
            }
            // Un-premultiply: red 64 at alpha 128 gives 64 * 255 / 128 = 127.
            int rr = Math.min(255, ch[1][i] * 255 / alpha);
            int gg = Math.min(255, ch[2][i] * 255 / alpha);
            int bb = Math.min(255, ch[3][i] * 255 / alpha);
            out[i] = (alpha << 24) | (rr << 16) | (gg << 8) | bb;
        }
        Bitmap result = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, W, 0, 0, W, H);
        data.left = -pad;
        data.top = -pad;
        return result;
    }

    /**
     * Averages samples taken on the line from each pixel towards the centre, stretched by sx and sy
     * (fractions of the distance) along each axis.
     */
    private static int[][] zoomBlur(int[][] ch, int w, int h, float sx, float sy) {
        // k runs from 0 to 1 over the samples: the first sample is the pixel itself, and the last
        // is pulled a fraction sx towards the centre. For example, with w = 1000, sx = 0.3 and x =
        // 900, the last sample is at 500 + 400 * 0.7 = 780.
        int samples = 10;
        float cx = w / 2f;
        float cy = h / 2f;
        // The x offset depends only on x and the y offset only on y, so each sample needs w + h
        // table entries instead of w * h.
        int[][] xs = new int[samples][w];
        int[][] ys = new int[samples][h];
        for (int s = 0; s < samples; s++) {
            float k = s / (float) (samples - 1);
            for (int x = 0; x < w; x++) {
                xs[s][x] = Math.round(cx + (x - cx) * (1f - sx * k));
            }
            for (int y = 0; y < h; y++) {
                ys[s][y] = Math.round(cy + (y - cy) * (1f - sy * k));
            }
        }
        return average(ch, w, h, xs, ys);
    }

    /**
     * Averages samples along a line of the given length and direction centred on each pixel.
     */
    private static int[][] motionBlur(int[][] ch, int w, int h, float length, float angleDegrees) {
        // About one sample per pixel of length, kept within 2..24; for example, length 100 gives
        // 24 samples.
        int samples = Math.max(2, Math.min(24, Math.round(length)));
        double rad = Math.toRadians(angleDegrees);
        float dx = (float) Math.cos(rad);
        float dy = (float) Math.sin(rad);
        int[][] xs = new int[samples][w];
        int[][] ys = new int[samples][h];
        for (int s = 0; s < samples; s++) {
            // t spreads evenly from -length/2 to +length/2, so the line is centred on the pixel.
            float t = -length / 2f + length * s / (samples - 1);
            int ox = Math.round(t * dx);
            int oy = Math.round(t * dy);
            for (int x = 0; x < w; x++) {
                xs[s][x] = x + ox;
            }
            for (int y = 0; y < h; y++) {
                ys[s][y] = y + oy;
            }
        }
        return average(ch, w, h, xs, ys);
    }

    /**
     * Each pixel (x, y) becomes the mean of its samples (xs[s][x], ys[s][y]); samples outside the
     * image count as transparent.
     */
    private static int[][] average(int[][] ch, int w, int h, int[][] xs, int[][] ys) {
        int samples = xs.length;
        int[][] out = new int[4][w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sa = 0, sr = 0, sg = 0, sb = 0;
                for (int s = 0; s < samples; s++) {
                    int px = xs[s][x];
                    int py = ys[s][y];
                    if (px < 0 || py < 0 || px >= w || py >= h) {
                        continue;
                    }
                    int j = py * w + px;
                    sa += ch[0][j];
                    sr += ch[1][j];
                    sg += ch[2][j];
                    sb += ch[3][j];
                }
                int i = y * w + x;
                // Dividing by all samples, including skipped ones, makes content fade towards
                // transparency near the edges.
                out[0][i] = sa / samples;
                out[1][i] = sr / samples;
                out[2][i] = sg / samples;
                out[3][i] = sb / samples;
            }
        }
        return out;
    }

    /**
     * One box blur pass of the given radius along rows or columns, in place. Outside pixels count as
     * transparent.
     */
    private static void boxBlur(int[] channel, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        // A row starts at l * w and steps by 1; a column starts at l and steps by w.
        int step = horizontal ? 1 : w;
        int window = radius * 2 + 1;
        // A copy of the line lets the sliding sum read the original values while results overwrite
        // the channel.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int start = horizontal ? l * w : l;
            for (int i = 0; i < length; i++) {
                line[i] = channel[start + i * step];
            }
            int sum = 0;
            // The first window covers indices -radius..radius; the part before 0 counts as zero.
            for (int i = 0; i <= radius && i < length; i++) {
                sum += line[i];
            }
            for (int i = 0; i < length; i++) {
                // The sum is always divided by the full window, so outside pixels act as zero; for
                // example, with radius 2 the window is 5.
                channel[start + i * step] = sum / window;
                // Slides the window to i + 1 by adding index i + radius + 1 and dropping index i -
                // radius.
                int add = i + radius + 1;
                int remove = i - radius;
                if (add < length) {
                    sum += line[add];
                }
                if (remove >= 0) {
                    sum -= line[remove];
                }
            }
        }
    }
}
