// Stand-in: a small working replacement for the PhotoFilters library (info.androidhive:imagefilters,
// package com.zomato.photofilters), which is not served to this build. Written from its callers.
package com.zomato.photofilters.imageprocessors.subfilters;

/** Scales every colour channel's distance from mid grey by a factor (1 = unchanged). */
public class ContrastSubFilter extends ChannelSubFilter {
    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    int map(int channel, int value) {
        return Math.round((value - 128) * contrast + 128);
    }
}
