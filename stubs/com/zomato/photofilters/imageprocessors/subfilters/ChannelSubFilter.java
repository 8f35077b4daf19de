// Stand-in: a small working replacement for the PhotoFilters library (info.androidhive:imagefilters,
// package com.zomato.photofilters), which is not served to this build. Written from its callers.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

/** A sub filter that maps the red, green and blue value of every pixel on its own (alpha kept). */
abstract class ChannelSubFilter implements SubFilter {

    /** The new value of a colour channel (0 red, 1 green, 2 blue); it is clamped to 0..255. */
    abstract int map(int channel, int value);

    @Override
    public Bitmap process(Bitmap inputImage) {
        int width = inputImage.getWidth();
        int height = inputImage.getHeight();
        int[] pixels = new int[width * height];
        inputImage.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xFF000000)
                    | (clamp(map(0, (p >> 16) & 0xFF)) << 16)
                    | (clamp(map(1, (p >> 8) & 0xFF)) << 8)
                    | clamp(map(2, p & 0xFF));
        }
        inputImage.setPixels(pixels, 0, width, 0, 0, width, height);
        return inputImage;
    }

    static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
