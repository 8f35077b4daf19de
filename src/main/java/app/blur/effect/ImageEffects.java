/*
 * Pixel effects that read a bitmap's pixels into an int array, transform the array and wrap the
 * result in a fresh ARGB_8888 bitmap through toBitmap. blur hands the array to blurPixels, which
 * alternates a horizontal and a vertical sliding-window box blur three times. It bounces between
 * the caller's array and one scratch buffer, so the final vertical pass lands back in the original
 * array. glitch splits colour channels into a second array and then slides random bands of rows
 * within it. limitSize is a separate step that shrinks a picture before these loops see it, which
 * bounds their cost.
 */
package app.blur.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

/**
 * Pixel effects of the editor's effect fragments (blur, colour splash, glitch). They work on the
 * pixel arrays, never change their input and return a new ARGB_8888 bitmap of the same size.
 */
public class ImageEffects {

    /** Largest side the effect fragments edit at; bigger pictures are scaled down first. */
    public static final int MAX_EDIT_SIZE = 1280;

    /**
     * Scales the bitmap down so its longest side is at most maxSize; smaller bitmaps come back as
     * they are.
     */
    public static Bitmap limitSize(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        // The longest side decides the scale, so both sides shrink by one factor and the aspect
        // ratio holds; e.g. 4000x3000 with maxSize 1280 gives scale 0.32 and 1280x960.
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / longest;
        // Math.max(1, ...) keeps a very thin side from rounding down to 0, which
        // createScaledBitmap does not accept.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Blur of the given radius in pixels: three box blur passes in each direction, which come
     * close to a gaussian. Radius 0 gives an unchanged copy.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Pixels are read with stride width, so pixel (x, y) sits at y*width + x, the layout every
        // loop in this class assumes.
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius > 0) {
            blurPixels(pixels, width, height, radius);
        }
        return toBitmap(pixels, width, height);
    }

    /**
     * Blurs ARGB pixels (width x height) in place: three box blur passes of the given radius in
     * each direction; the edge pixels repeat outside the picture.
     */
    public static void blurPixels(int[] pixels, int width, int height, int radius) {
        // One scratch buffer serves all passes: the horizontal pass reads pixels and writes
        // buffer, and the vertical pass reads buffer and writes pixels, so after each pair the
        // result is back in pixels.
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlurHorizontal(pixels, buffer, width, height, radius);
            boxBlurVertical(buffer, pixels, width, height, radius);
        }
    }

    /** Grey version (luminance 0.299 R + 0.587 G + 0.114 B), alpha kept. */
    public static Bitmap grayscale(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // The weights add up to 1, so grey stays within 0..255; the cast truncates, e.g. pure
            // red 255 gives 76.245, which becomes 76.
            int grey = (int) (0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c));
            pixels[i] = Color.argb(Color.alpha(c), grey, grey, grey);
        }
        return toBitmap(pixels, width, height);
    }

    /**
     * Digital glitch: the red channel is taken from the right and the blue one from the left of
     * each pixel (an offset of intensity/4 % of the width), and intensity/10 random horizontal
     * bands slide sideways. Intensity runs 0..100; the same seed gives the same bands.
     */
    public static Bitmap glitch(Bitmap source, int intensity, long seed) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] out = new int[pixels.length];
        // Integer arithmetic: intensity 100 on a 1280-wide picture shifts by 320 pixels, while
        // small widths or intensities round down to 0 and leave the channels unchanged.
        int shift = Math.max(0, width * intensity / 400);
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int c = pixels[row + x];
                // Neighbour indexes are clamped to the row, so pixels near the edges repeat the
                // edge pixel's red or blue instead of reading the next row.
                int red = Color.red(pixels[row + Math.min(width - 1, x + shift)]);
                int blue = Color.blue(pixels[row + Math.max(0, x - shift)]);
                out[row + x] = Color.argb(Color.alpha(c), red, Color.green(c), blue);
            }
        }
        // Bands come from a Random seeded by the caller, so rendering again with the same seed and
        // intensity repeats the same bands.
        Random random = new Random(seed);
        int bands = intensity / 10;
        int[] line = new int[width];
        // The height > 0 guard keeps nextInt(height) from receiving 0, which Random rejects.
        for (int b = 0; b < bands && height > 0; b++) {
            int top = random.nextInt(height);
            // Band height runs from 1 to max(1, height/12) rows; e.g. height 960 gives 1..80.
            int bandHeight = 1 + random.nextInt(Math.max(1, height / 12));
            // The offset is an even number between -2*shift and 2*shift; with shift 0 it is always
            // 0, so every band is skipped.
            int offset = (random.nextInt(2 * shift + 1) - shift) * 2;
            if (offset == 0) {
                continue;
            }
            for (int y = top; y < Math.min(height, top + bandHeight); y++) {
                int row = y * width;
                for (int x = 0; x < width; x++) {
                    // The double modulo wraps negative values into 0..width-1, so the band rotates
                    // around its row: with width 100 and offset 6, x 2 takes pixel 96.
                    int from = ((x - offset) % width + width) % width;
                    // Rows are built in line first because shifting out in place would read pixels
                    // that were already moved; bands that overlap shift already shifted rows
                    // again.
                    line[x] = out[row + from];
                }
                System.arraycopy(line, 0, out, row, width);
            }
        }
        return toBitmap(out, width, height);
    }

    /**
     * Needs at least width*height entries laid out row by row with stride width; the new bitmap is
     * mutable and independent of the array.
     */
    public static Bitmap toBitmap(int[] pixels, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static void boxBlurHorizontal(int[] in, int[] out, int width, int height, int radius) {
        // Sums a window of 2*radius+1 pixels per channel and slides it one step per pixel, adding
        // the entering pixel and subtracting the leaving one, so the cost does not grow with the
        // radius.
        int window = radius * 2 + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            // The window for x = 0 covers -radius..radius, clamped so that positions left of the
            // row count as copies of the first pixel.
            for (int i = -radius; i <= radius; i++) {
                int c = in[row + clamp(i, width)];
                // The unsigned shift keeps the sign bit from spreading, so alpha stays within
                // 0..255.
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Integer division truncates each channel average; a sum is at most 255 * window,
                // far inside int range.
                out[row + x] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // The window for x+1 gains pixel x+radius+1 and loses pixel x-radius; e.g. with
                // radius 2 at x = 0 it adds pixel 3 and removes pixel 0, clamped from -2, one of
                // the duplicated edge copies.
                int add = in[row + clamp(x + radius + 1, width)];
                int remove = in[row + clamp(x - radius, width)];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    /**
     * The same sliding window runs down each column, stepping by width from one row to the next.
     */
    private static void boxBlurVertical(int[] in, int[] out, int width, int height, int radius) {
        int window = radius * 2 + 1;
        for (int x = 0; x < width; x++) {
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[clamp(i, height) * width + x];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int y = 0; y < height; y++) {
                out[y * width + x] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int add = in[clamp(y + radius + 1, height) * width + x];
                int remove = in[clamp(y - radius, height) * width + x];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    /**
     * Pins an index into 0..size-1, which turns the positions beyond either edge into repeats of
     * the edge pixel.
     */
    private static int clamp(int value, int size) {
        return value < 0 ? 0 : (value >= size ? size - 1 : value);
    }
}
