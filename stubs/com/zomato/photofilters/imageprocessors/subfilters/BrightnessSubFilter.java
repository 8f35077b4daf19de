// Stand-in: a small working replacement for the PhotoFilters library (info.androidhive:imagefilters,
// package com.zomato.photofilters), which is not served to this build. Written from its callers.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

/** Adds a value (-255..255) to the red, green and blue channel of every pixel. */
public class BrightnessSubFilter implements SubFilter {
    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        if (brightness == 0) {
            return inputImage;
        }
        int width = inputImage.getWidth();
        int height = inputImage.getHeight();
        int[] pixels = new int[width * height];
        inputImage.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xFF000000)
                    | (clamp(((p >> 16) & 0xFF) + brightness) << 16)
                    | (clamp(((p >> 8) & 0xFF) + brightness) << 8)
                    | clamp((p & 0xFF) + brightness);
        }
        inputImage.setPixels(pixels, 0, width, 0, 0, width, height);
        return inputImage;
    }

    static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
