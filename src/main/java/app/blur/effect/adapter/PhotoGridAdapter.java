/*
 * Binds a list of PhotoItem entries to a GridView. Each cell is a square whose side is the
 * parent's width divided by the column count, and its thumbnail is loaded in getView through
 * ThumbnailLoader. Album items and photo items share one layout and switch which views are
 * visible; for a photo, getCount serves as the pick count. photos is read on every call, so the
 * owner can replace it and then notify.
 */
package app.blur.effect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.blur.effect.model.PhotoItem;
import app.blur.effect.util.ThumbnailLoader;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * Square cells of the gallery grid. A photo cell shows how often it is picked
 * (textViewSelectedItemCount and the "choose" overlay are VISIBLE when picked, INVISIBLE/GONE
 * otherwise); an album cover cell shows the album name and photo count instead.
 * The fragment swaps photos and calls notifyDataSetChanged.
 */
public class PhotoGridAdapter extends BaseAdapter {

    public List<PhotoItem> photos;

    private final Context context;
    private final GridView gridView;

    public PhotoGridAdapter(Context context, List<PhotoItem> photos, GridView gridView) {
        this.context = context;
        this.photos = photos;
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public PhotoItem getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return photos.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_photo_grid, parent, false);
        // The column count comes from the grid when it reports a positive value; it falls back to
        // 3 when the grid is missing or reports none.
        int columns = gridView != null && gridView.getNumColumns() > 0 ? gridView.getNumColumns() : 3;
        // Cell side is the parent width divided by the columns, e.g. 1080 / 3 = 360 pixels; before
        // the parent is measured the width is 0, and the cell keeps its current height.
        int width = parent.getWidth() > 0 ? parent.getWidth() / columns : 0;
        if (width > 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // A freshly inflated view without params gets GridView params; existing params keep
            // their width and only take the new height.
            if (params == null) {
                params = new GridView.LayoutParams(width, width);
            }
            params.height = width;
            view.setLayoutParams(params);
        }

        PhotoItem item = photos.get(position);
        ImageView thumb = view.findViewById(R.id.img_photo_thumb);
        TextView count = view.findViewById(R.id.textViewSelectedItemCount);
        View choose = view.findViewById(R.id.choose);
        TextView albumName = view.findViewById(R.id.txt_photo_album_name);

        thumb.setImageBitmap(ThumbnailLoader.load(context, item.getId(), item.getOrientation()));
        // Album cells hide the count and the pick overlay, so a recycled photo cell shows no
        // leftover pick state.
        if (item.isAlbum()) {
            albumName.setVisibility(View.VISIBLE);
            albumName.setText(item.getName() + " (" + item.getCount() + ")");
            count.setVisibility(View.INVISIBLE);
            choose.setVisibility(View.GONE);
        } else {
            albumName.setVisibility(View.GONE);
            count.setText(String.valueOf(item.getCount()));
            // A count above 0 marks the photo as picked; the count turns INVISIBLE and keeps its
            // space, while the overlay turns GONE.
            boolean picked = item.getCount() > 0;
            count.setVisibility(picked ? View.VISIBLE : View.INVISIBLE);
            choose.setVisibility(picked ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}
