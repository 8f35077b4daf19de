/*
 * Builds the swatch list once in the constructor: the given colour first, then PALETTE without
 * that colour, so no colour appears twice. Each cell is a plain View, 40dp high and as wide as its
 * column, coloured in getView.
 */
package app.blur.effect.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Colour swatches for a GridView. The first swatch is the colour given to the constructor (e.g.
 * "no background" or white), followed by a fixed palette. getItem returns the colour as an
 * Integer.
 */
public class ColorGridAdapter extends BaseAdapter {

    private static final int[] PALETTE = {
            Color.BLACK, 0xFF9E9E9E, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5,
            0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39,
            0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF607D8B, Color.WHITE
    };

    private final Activity activity;
    private final int[] colors;

    public ColorGridAdapter(Activity activity, int firstColor) {
        this.activity = activity;
        // Two passes: the first counts the palette entries unlike firstColor to size the array,
        // the second copies them. E.g. firstColor WHITE gives 21 swatches, WHITE plus 20, while a
        // colour outside the palette gives 22.
        int extra = 0;
        for (int c : PALETTE) {
            if (c != firstColor) {
                extra++;
            }
        }
        colors = new int[extra + 1];
        colors[0] = firstColor;
        int i = 1;
        for (int c : PALETTE) {
            if (c != firstColor) {
                colors[i++] = c;
            }
        }
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Integer getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View swatch = convertView;
        if (swatch == null) {
            // 40dp converted to pixels with the display density, e.g. 120 at density 3.0; only new
            // swatches are sized, since recycled ones keep their params.
            int size = Math.round(40 * activity.getResources().getDisplayMetrics().density);
            swatch = new View(activity);
            swatch.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        }
        int color = colors[position];
        // A transparent swatch ("none") is shown as light grey.
        swatch.setBackgroundColor(Color.alpha(color) == 0 ? 0xFFDDDDDD : color);
        return swatch;
    }
}
