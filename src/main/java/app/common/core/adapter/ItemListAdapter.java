/*
 * Binds materials to cells of a caller-chosen layout. Each optional view is found once per holder
 * and skipped when the layout lacks it. The show flags decide which marks appear, and each setter
 * redraws the whole list. A tap only reports the item and its position; it does not move the
 * selection, so the caller calls setSelected to place the border. The static loadThumbnail is also
 * used by PatternAdapter.
 */
package app.common.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import app.photo.core.shop.item.MaterialItem;
import app.photo.editor.helper.SubscriptionHelper;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * Horizontal list of materials (frames, overlays, watermarks, ...) in a caller-chosen item layout.
 * Item layouts may hold: item_image (ImageView, the thumbnail), item_title (TextView), item_lock
 * (locked premium item), item_border (selection border) and item_download (not downloaded yet).
 *
 * Positions are adapter positions everywhere (clicks, selection, getItem). With setShowNone(true)
 * position 0 is a "none" cell whose item is null, and the material at list index i sits at
 * position i + 1.
 */
public class ItemListAdapter extends SelectableAdapter<ItemListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(MaterialItem item, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public View lockView;
        public View borderView;
        public View downloadView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_image);
            titleView = itemView.findViewById(R.id.item_title);
            lockView = itemView.findViewById(R.id.item_lock);
            borderView = itemView.findViewById(R.id.item_border);
            downloadView = itemView.findViewById(R.id.item_download);
        }
    }

    /** Longest side, in pixels, thumbnails are decoded at. */
    public static final int THUMB_SIZE = 200;

    /**
     * The caller's list is held as given, so changes made to it show after a notify call.
     */
    public final List<MaterialItem> items;
    public final Context context;
    public final int layoutRes;
    public boolean showNone = false;
    public boolean showLock = false;
    public boolean showBorder = false;
    public boolean showTitle = true;
    /**
     * Has no setter here; WatermarkAdapter offers one.
     */
    public boolean showDownload = false;
    public OnItemClickListener onItemClickListener;

    public ItemListAdapter(List<MaterialItem> items, Context context, int layoutRes) {
        this.items = items;
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public void setShowNone(boolean showNone) {
        this.showNone = showNone;
        notifyDataSetChanged();
    }

    public void setShowLock(boolean showLock) {
        this.showLock = showLock;
        notifyDataSetChanged();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        notifyDataSetChanged();
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Same as setSelectedPosition. */
    public void setSelected(int position) {
        setSelectedPosition(position);
    }

    /** The material at an adapter position; null for the "none" cell or a position out of range. */
    public MaterialItem getItem(int position) {
        // With showNone on and 3 materials, the count is 4: position 0 gives index -1 (null), and
        // position 3 gives index 2, the last material.
        int index = showNone ? position - 1 : position;
        if (items == null || index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    @Override
    public int getItemCount() {
        int count = items == null ? 0 : items.size();
        return showNone ? count + 1 : count;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MaterialItem item = getItem(position);
        if (holder.imageView != null) {
            if (item == null) {
                // The none cell always shows the ic_none picture rather than a thumbnail.
                holder.imageView.setImageResource(R.drawable.ic_none);
            } else {
                loadThumbnail(context, holder.imageView, item);
            }
        }
        if (holder.titleView != null) {
            // Titles are hidden on the none cell even when showTitle is on.
            holder.titleView.setVisibility(showTitle && item != null ? View.VISIBLE : View.GONE);
            if (item != null) {
                holder.titleView.setText(item.getName() == null ? "" : item.getName());
            }
        }
        if (holder.lockView != null) {
            // A lock shows only when all three hold: locks are enabled, the material is premium,
            // and SubscriptionHelper reports no premium for the user.
            boolean locked = showLock && item != null && item.isPremium() && !SubscriptionHelper.isPremium(context);
            holder.lockView.setVisibility(locked ? View.VISIBLE : View.GONE);
        }
        if (holder.downloadView != null) {
            // A status of 1 marks the item with the download view.
            boolean notDownloaded = showDownload && item != null && item.getStatus() == 1;
            holder.downloadView.setVisibility(notDownloaded ? View.VISIBLE : View.GONE);
        }
        if (holder.borderView != null) {
            // INVISIBLE rather than GONE keeps the border's space, so selecting a cell does not
            // change its size.
            holder.borderView.setVisibility(showBorder && position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        }
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not the bound one, because items may have
                // moved since binding; NO_POSITION means the holder no longer stands for an item.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                if (onItemClickListener != null) {
                    // For the none cell the listener gets a null item and position 0.
                    onItemClickListener.onItemClick(getItem(adapterPosition), adapterPosition);
                }
            }
        });
    }

    /**
     * Shows items in list as a horizontal row of layoutRes cells, with a border on the selected
     * cell and no titles; taps go to listener.
     */
    public static ItemListAdapter showRow(Context context, RecyclerView list, List<MaterialItem> items, int layoutRes,
                                          OnItemClickListener listener) {
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        ItemListAdapter adapter = new ItemListAdapter(items, context, layoutRes);
        // The selection starts at -1, so no border shows until the caller calls setSelected.
        adapter.setShowBorder(true);
        adapter.setShowTitle(false);
        adapter.setOnItemClickListener(listener);
        list.setAdapter(adapter);
        return adapter;
    }

    /**
     * Shows a material's picture, whatever it is made of: an in-memory bitmap, a drawable
     * (resourceId), or a path (path, filePath or assetPath): paths starting with "/" are
     * files, any other path is read from the app's assets.
     */
    public static void loadThumbnail(Context context, ImageView imageView, MaterialItem item) {
        // Sources are tried in a fixed order and the first one present wins: bitmap, then
        // resourceId, then getPath(), then filePath, then assetPath.
        if (item.getBitmap() != null) {
            imageView.setImageBitmap(item.getBitmap());
            return;
        }
        int res = item.resourceId;
        if (res != 0) {
            imageView.setImageResource(res);
            return;
        }
        String path = item.getPath();
        if (path == null) {
            path = item.filePath != null ? item.filePath : item.assetPath;
        }
        if (path == null) {
            // Clearing the drawable stops a recycled cell from keeping the previous item's
            // picture.
            imageView.setImageDrawable(null);
            return;
        }
        // centerInside keeps the aspect ratio within 200 x 200, so an 800x400 picture is shown at
        // 200x100.
        if (path.startsWith("/")) {
            Picasso.with(context).load(new File(path)).resize(THUMB_SIZE, THUMB_SIZE).centerInside().into(imageView);
        } else {
            // A relative path such as frames/a.png is turned into Picasso's Android asset Uri
            // form, so it is read from the APK's assets.
            Picasso.with(context).load("file:///android_asset/" + path).resize(THUMB_SIZE, THUMB_SIZE).centerInside().into(imageView);
        }
    }
}
