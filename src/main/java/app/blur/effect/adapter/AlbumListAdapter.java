/*
 * Binds a list of album cover items to rows and loads each cover thumbnail while binding through
 * ThumbnailLoader.load. The list is kept by reference, so changes the owner makes appear once it
 * notifies the adapter; a null list gives no rows. The tap handler reads the holder's current
 * position at click time, not the position it was bound at.
 */
package app.blur.effect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.blur.effect.model.PhotoItem;
import app.blur.effect.util.ThumbnailLoader;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * The album list of the gallery chooser: one row per album cover (cover thumbnail, name and
 * photo count). A tap reports the row's index, which is also the album's index.
 */
public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.ViewHolder> {

    public interface AlbumSelectListener {
        void onAlbumSelected(int index);
    }

    private final Context context;
    private final List<PhotoItem> covers;
    private final AlbumSelectListener listener;

    /**
     * @param recyclerView the list showing this adapter; not needed by the adapter, may be null
     */
    public AlbumListAdapter(Context context, List<PhotoItem> covers, RecyclerView recyclerView, AlbumSelectListener listener) {
        this.context = context;
        this.covers = covers;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return covers == null ? 0 : covers.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // covers is non-null here, because getItemCount returns 0 for a null list and no row is
        // then bound.
        PhotoItem cover = covers.get(position);
        holder.nameView.setText(cover.getName());
        // The count is shown as a bare number; String.valueOf avoids setText(int) taking it as a
        // resource id.
        holder.countView.setText(String.valueOf(cover.getCount()));
        holder.coverView.setImageBitmap(ThumbnailLoader.load(context, cover.getId(), cover.getOrientation()));
        holder.itemView.setOnClickListener(v -> {
            // Reading the position at click time makes a row that moved since binding report its
            // current index; NO_POSITION, while the layout is pending, is ignored.
            int index = holder.getAdapterPosition();
            if (index != RecyclerView.NO_POSITION && listener != null) {
                listener.onAlbumSelected(index);
            }
        });
    }

    /**
     * Looks up the three views once per row view, so rebinding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView nameView;
        final TextView countView;

        ViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.img_album_cover);
            nameView = itemView.findViewById(R.id.txt_album_name);
            countView = itemView.findViewById(R.id.txt_album_count);
        }
    }
}
