/*
 * Binds pattern materials to cells and picks the look by the templates flag fixed at construction.
 * In template mode a tap moves the selection itself, tells the tab listener when the tab changed,
 * then tells the item listener. In pattern mode a tap only reports to the item listener, and the
 * caller sets the selection to move the border. Thumbnails come from
 * ItemListAdapter.loadThumbnail, so items follow the same picture-source order. Positions map
 * straight to list indexes, with no none cell.
 */
package app.common.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.photo.core.shop.item.MaterialItem;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * The background (cut pattern) list. With templates true each cell is a pattern group shown by
 * its first picture, works as a tab (its item_indicator marks the current group) and may carry a
 * title from setFileList (same order as the items). With templates false the cells are the
 * patterns of one group and item_border marks the chosen one. Positions are list indexes.
 */
public class PatternAdapter extends SelectableAdapter<PatternAdapter.ViewHolder> {

    public interface OnTabChangeListener {
        void onTabChanged(int newTab, int previousTab);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public View indicatorView;
        public View borderView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_image);
            titleView = itemView.findViewById(R.id.item_title);
            indicatorView = itemView.findViewById(R.id.item_indicator);
            borderView = itemView.findViewById(R.id.item_border);
        }
    }

    public final List<MaterialItem> items;
    public final Context context;
    public final boolean templates;
    public final int layoutRes;
    /**
     * Never null: starts empty, and setFileList swaps a null argument for an empty list, so
     * binding can read its size safely.
     */
    public List<String> fileList = new ArrayList<>();
    public ItemListAdapter.OnItemClickListener onItemClickListener;
    public OnTabChangeListener onTabChangeListener;

    public PatternAdapter(List<MaterialItem> items, Context context, boolean templates, int layoutRes) {
        this.items = items;
        this.context = context;
        this.templates = templates;
        this.layoutRes = layoutRes;
    }

    /** Titles of the group cells, index-aligned with the items; missing entries show no title. */
    public void setFileList(List<String> fileList) {
        this.fileList = fileList == null ? new ArrayList<String>() : fileList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemListAdapter.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.onTabChangeListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Safe without a null check, because a null list gives a count of 0 and nothing is bound.
        MaterialItem item = items.get(position);
        if (holder.imageView != null) {
            ItemListAdapter.loadThumbnail(context, holder.imageView, item);
        }
        if (holder.titleView != null) {
            // With 5 groups and 3 titles, positions 3 and 4 get no title and their title view is
            // hidden.
            String title = templates && position < fileList.size() ? fileList.get(position) : null;
            holder.titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
            holder.titleView.setText(title == null ? "" : title);
        }
        if (holder.indicatorView != null) {
            // The indicator and the border are exclusive: each mode shows only its own mark on the
            // selected cell.
            holder.indicatorView.setVisibility(templates && position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        }
        if (holder.borderView != null) {
            holder.borderView.setVisibility(!templates && position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the live position, as ItemListAdapter does, and ignores taps on holders
                // that no longer stand for an item.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                if (templates) {
                    // The old value is captured before setSelectedPosition changes it. The first
                    // tap on group 2 reports onTabChanged(2, -1), and tapping the current tab
                    // again reports no tab change.
                    int previous = selectedPosition;
                    setSelectedPosition(adapterPosition);
                    if (onTabChangeListener != null && previous != adapterPosition) {
                        onTabChangeListener.onTabChanged(adapterPosition, previous);
                    }
                }
                // Runs after the selection update, so the item listener already sees the new
                // selection, and it runs in both modes.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(items.get(adapterPosition), adapterPosition);
                }
            }
        });
    }
}
