// Stand-in: a small working replacement for the PhotoFilters library (info.androidhive:imagefilters,
// package com.zomato.photofilters), which is not served to this build. Written from its callers.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

/** Adds depth times a per-channel weight (0..1) to the red, green and blue channel of every pixel. */
public class ColorOverlaySubFilter implements SubFilter {
    private final int colorOverlayDepth;
    private final float colorOverlayRed;
    private final float colorOverlayGreen;
    private final float colorOverlayBlue;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        this.colorOverlayDepth = depth;
        this.colorOverlayRed = red;
        this.colorOverlayGreen = green;
        this.colorOverlayBlue = blue;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        int addRed = Math.round(colorOverlayDepth * colorOverlayRed);
        int addGreen = Math.round(colorOverlayDepth * colorOverlayGreen);
        int addBlue = Math.round(colorOverlayDepth * colorOverlayBlue);
        int width = inputImage.getWidth();
        int height = inputImage.getHeight();
        int[] pixels = new int[width * height];
        inputImage.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xFF000000)
                    | (BrightnessSubFilter.clamp(((p >> 16) & 0xFF) + addRed) << 16)
                    | (BrightnessSubFilter.clamp(((p >> 8) & 0xFF) + addGreen) << 8)
                    | BrightnessSubFilter.clamp((p & 0xFF) + addBlue);
        }
        inputImage.setPixels(pixels, 0, width, 0, 0, width, height);
        return inputImage;
    }
}
