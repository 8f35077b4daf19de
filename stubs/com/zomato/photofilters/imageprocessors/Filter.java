// Stand-in: a small working replacement for the PhotoFilters library (info.androidhive:imagefilters,
// package com.zomato.photofilters), which is not served to this build. Written from its callers.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** A named chain of sub filters, applied in the order they were added. */
public class Filter {
    private final List<SubFilter> subFilters = new ArrayList<>();
    private String name;

    public Filter() {
    }

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /** Applies every sub filter to the input's pixels and returns the input (a mutable copy if it was immutable). */
    public Bitmap processFilter(Bitmap inputImage) {
        Bitmap outputImage = inputImage;
        // Only this stub copies an immutable input; the library's processFilter hands the given
        // bitmap to its sub filters as is.
        if (outputImage != null && !outputImage.isMutable()) {
            outputImage = outputImage.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (outputImage != null) {
            for (SubFilter subFilter : subFilters) {
                outputImage = subFilter.process(outputImage);
            }
        }
        return outputImage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
