// Stand-in: a small working replacement for the PhotoFilters library (info.androidhive:imagefilters,
// package com.zomato.photofilters), which is not served to this build. Written from its callers.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

/** Adds a value (-255..255) to the red, green and blue channel of every pixel. */
public class BrightnessSubFilter extends ChannelSubFilter {
    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        if (brightness == 0) {
            return inputImage;
        }
        return super.process(inputImage);
    }

    @Override
    int map(int channel, int value) {
        return value + brightness;
    }
}
