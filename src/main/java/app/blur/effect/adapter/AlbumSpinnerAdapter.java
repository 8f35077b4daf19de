/*
 * Supplies album covers to a Spinner, using one bind routine for both the closed view and the
 * drop-down with the platform's simple spinner layouts. Each shows "name (count)" in text1. Item
 * ids are the cover ids, so a selection by id matches the album.
 */
package app.blur.effect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import app.blur.effect.model.PhotoItem;

/**
 * Album names for the gallery chooser's spinner; item i is the cover of album i.
 */
public class AlbumSpinnerAdapter extends BaseAdapter {

    private final Context context;
    private final List<PhotoItem> covers;

    /**
     * @param spinner the spinner showing this adapter; not needed by the adapter, may be null
     */
    public AlbumSpinnerAdapter(Context context, List<PhotoItem> covers, Spinner spinner) {
        this.context = context;
        this.covers = covers;
    }

    @Override
    public int getCount() {
        return covers == null ? 0 : covers.size();
    }

    @Override
    public PhotoItem getItem(int position) {
        // Unlike getCount, these accessors assume covers is non-null; they are only asked for
        // positions below getCount.
        return covers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return covers.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // A recycled view is reused as given and only its text1 is rewritten, so both layouts must
        // keep that id.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        PhotoItem cover = covers.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(cover.getName() + " (" + cover.getCount() + ")");
        return view;
    }
}
