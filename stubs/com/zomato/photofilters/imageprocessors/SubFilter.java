// Stand-in: a small working replacement for the PhotoFilters library (info.androidhive:imagefilters,
// package com.zomato.photofilters), which is not served to this build. Written from its callers.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/** One processing step of a {@link Filter}; it changes the pixels of the mutable input and returns it. */
public interface SubFilter {
    /**
     * The library's interface also declares getTag and setTag.
     */
    Bitmap process(Bitmap inputImage);
}
