// Stand-in: a small working replacement for the PhotoFilters library (info.androidhive:imagefilters,
// package com.zomato.photofilters), which is not served to this build. Written from its callers.
package com.zomato.photofilters.imageprocessors.subfilters;

/** Adds depth times a per-channel weight (0..1) to the red, green and blue channel of every pixel. */
public class ColorOverlaySubFilter extends ChannelSubFilter {
    /** What is added to red, green and blue. */
    private final int[] add;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        this.add = new int[]{Math.round(depth * red), Math.round(depth * green), Math.round(depth * blue)};
    }

    @Override
    int map(int channel, int value) {
        return value + add[channel];
    }
}
