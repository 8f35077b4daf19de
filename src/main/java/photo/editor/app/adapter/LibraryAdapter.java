/*
 * Binds each FilterItem's image and filter name into a row and marks the selected row with the red
 * background. On a tap it records the selection, then hands the item, its filter and its position
 * to the ItemSelectListener.
 */
package photo.editor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.common.core.adapter.SelectableAdapter;
import beautyroom.easy.blur.photo.auto.background.R;
import photo.editor.app.listener.ItemSelectListener;
import photo.editor.app.model.FilterItem;

/**
 * Horizontal list of beauty filter thumbnails (position 0 is "None"). A tap selects the item and
 * reports it with its filter. The selected position is -1 until something is picked.
 */
public class LibraryAdapter extends SelectableAdapter<LibraryAdapter.ViewHolder> {

    private final List<FilterItem> items;
    private final Context context;
    private final ItemSelectListener listener;

    public LibraryAdapter(List<FilterItem> items, Context context, ItemSelectListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_thumb, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FilterItem item = items.get(position);
        holder.thumbView.setImageBitmap(item.image);
        // An entry without a filter gets an empty label.
        holder.nameView.setText(item.filter != null ? item.filter.getName() : "");
        // Colours are resolved on every bind: red_main for the selected row and bg_main4 for the
        // rest.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                position == selectedPosition ? R.color.red_main : R.color.bg_main4));
        // Reads the adapter position at tap time; NO_POSITION, which a row being removed reports,
        // is ignored below.
        holder.itemView.setOnClickListener(v -> onItemClicked(holder.getAdapterPosition()));
    }

    private void onItemClicked(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The new selection is set before the listener runs, so the listener can read it back.
        setSelectedPosition(position);
        FilterItem item = items.get(position);
        if (listener != null) {
            listener.onItemSelected(item, item.filter, position);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbView;
        public final TextView nameView;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.img_filter_thumb);
            nameView = itemView.findViewById(R.id.txt_filter_name);
        }
    }
}
