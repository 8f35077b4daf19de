// Stand-in: a small working replacement for the PhotoFilters library (info.androidhive:imagefilters,
// package com.zomato.photofilters), which is not served to this build. Written from its callers.
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterPack {

    /** A fresh list of the named preset filters on every call. */
    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(preset("Clarendon", new ContrastSubFilter(1.3f), new BrightnessSubFilter(10)));
        filters.add(preset("Lime", new ColorOverlaySubFilter(40, 0.2f, 0.6f, 0.1f)));
        filters.add(preset("Blue Mess", new ColorOverlaySubFilter(50, 0.1f, 0.2f, 0.8f), new BrightnessSubFilter(10)));
        filters.add(preset("Amazon", new ContrastSubFilter(1.2f), new ColorOverlaySubFilter(30, 0.1f, 0.4f, 0.3f)));
        filters.add(preset("Adele", new ContrastSubFilter(0.8f), new BrightnessSubFilter(20)));
        filters.add(preset("Mars", new ContrastSubFilter(1.5f), new ColorOverlaySubFilter(40, 0.6f, 0.3f, 0.0f)));
        filters.add(preset("Rise", new BrightnessSubFilter(30), new ColorOverlaySubFilter(20, 0.6f, 0.4f, 0.1f)));
        filters.add(preset("Night Whisper", new ContrastSubFilter(1.2f), new BrightnessSubFilter(-30),
                new ColorOverlaySubFilter(30, 0.1f, 0.1f, 0.5f)));
        return filters;
    }

    private static Filter preset(String name, SubFilter... subFilters) {
        Filter filter = new Filter();
        filter.setName(name);
        for (SubFilter subFilter : subFilters) {
            filter.addSubFilter(subFilter);
        }
        return filter;
    }
}
