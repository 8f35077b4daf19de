/*
 * Fills a grid with "Abc" samples, loading each font from assets/font_text the first time its cell
 * is drawn and keeping it in typefaces at the same index. When the owner has shrunk or nulled the
 * list, fonts are loaded again on every draw without being cached.
 */
package app.blur.effect.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.common.core.text.style.util.TypefaceLoader;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * The font grid of the text editor: one sample per font file of assets/font_text, drawn in that
 * font. typefaces caches the loaded fonts by position; the owner may clear it or set it to null.
 */
public class FontGridAdapter extends BaseAdapter {
    private static final String FONT_FOLDER = "font_text/";
    private static final String SAMPLE = "Abc";

    public List<Typeface> typefaces;

    private final Activity activity;
    private final int layoutRes;
    private final String[] fontNames;

    public FontGridAdapter(Activity activity, int layoutRes, String[] fontNames) {
        this.activity = activity;
        this.layoutRes = layoutRes;
        // A null name array is treated as empty, so getCount returns 0 and no cell is drawn.
        this.fontNames = fontNames == null ? new String[0] : fontNames;
        this.typefaces = new ArrayList<>();
        // Filling the list with nulls makes its size match fontNames, so set(position, ...) never
        // runs past the end.
        for (int i = 0; i < this.fontNames.length; i++) {
            typefaces.add(null);
        }
    }

    @Override
    public int getCount() {
        return fontNames.length;
    }

    @Override
    public String getItem(int position) {
        return fontNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(layoutRes, parent, false);
        TextView sample = view.findViewById(R.id.txt_font_item);
        sample.setText(SAMPLE);
        Typeface typeface = null;
        // The cache is used only while the list exists and covers this position; otherwise the
        // font is loaded without caching each time the cell is drawn.
        if (typefaces != null && position < typefaces.size()) {
            typeface = typefaces.get(position);
            if (typeface == null) {
                typeface = TypefaceLoader.load(activity, FONT_FOLDER + fontNames[position]);
                typefaces.set(position, typeface);
            }
        } else {
            typeface = TypefaceLoader.load(activity, FONT_FOLDER + fontNames[position]);
        }
        // When the loader gives null, the default typeface is used so the sample still shows.
        sample.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
        return view;
    }
}
