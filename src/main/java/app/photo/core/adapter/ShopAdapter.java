/*
 * RecyclerView adapter for the shop list. Rows come straight from slotItems: each AdMaterialItem
 * gets an empty ad row, which is handed to the host to fill, and every other entry gets a material
 * row with a thumbnail, a name and a use or download label. updateItem and removeByPackage match
 * materials by package name, and removal updates both lists, so the tap callback's index into
 * nativeItems stays right.
 */
package app.photo.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.common.core.kit.ads.ScreenContract;
import app.photo.core.model.AdMaterialItem;
import app.photo.core.shop.item.MaterialItem;
import app.photo.core.util.AppUtils;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * Shop list: the rows are slotItems, where each AdMaterialItem is an ad row and every other entry a
 * material row. nativeItems holds the same materials without the ad rows; a tapped material is
 * reported with that list and its position in it.
 */
public class ShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_AD = 1;

    public interface OnItemSelectListener {
        void onItemSelected(MaterialItem item, List<MaterialItem> items, int position);
    }

    /** Gets the ad row's view each time the row is shown, so the host can fill it. */
    public interface OnViewClickListener {
        void onViewClick(View view);
    }

    private final Context context;
    /**
     * The list handed to the tap callback; it holds no AdMaterialItems.
     */
    private final List<MaterialItem> nativeItems;
    /**
     * The adapter's rows; positions here are adapter positions.
     */
    private final List<MaterialItem> slotItems;
    private final OnItemSelectListener itemSelectListener;
    private OnViewClickListener viewClickListener;

    public ShopAdapter(LinearLayoutManager layoutManager, Context context, List<MaterialItem> nativeItems,
                       List<MaterialItem> slotItems, ScreenContract screen, OnItemSelectListener listener) {
        this.context = context;
        this.nativeItems = nativeItems;
        this.slotItems = slotItems;
        this.itemSelectListener = listener;
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.viewClickListener = listener;
    }

    /** Number of ad slots in the shop data: not needed, the ad rows are the AdMaterialItems of slotItems. */
    public void setAdCount(int adCount) {
    }

    /** Redraws the rows of the material with that package (e.g. after it was downloaded). */
    public void updateItem(String packageName) {
        for (int i = 0; i < slotItems.size(); i++) {
            MaterialItem item = slotItems.get(i);
            // Ad rows are skipped, and every row carrying the package is redrawn, not just the
            // first.
            if (!(item instanceof AdMaterialItem) && packageName != null && packageName.equals(item.getPackageName())) {
                notifyItemChanged(i);
            }
        }
    }

    /** Drops the material with that package from the list. */
    public void removeByPackage(String packageName) {
        if (packageName == null) {
            return;
        }
        // Going backwards means removing index i never shifts the rows still to be checked, so
        // each notifyItemRemoved(i) gets the right position.
        for (int i = slotItems.size() - 1; i >= 0; i--) {
            MaterialItem item = slotItems.get(i);
            if (!(item instanceof AdMaterialItem) && packageName.equals(item.getPackageName())) {
                slotItems.remove(i);
                notifyItemRemoved(i);
            }
        }
        // The package is also dropped from nativeItems, so later tap indices match the list the
        // host receives.
        for (int i = nativeItems.size() - 1; i >= 0; i--) {
            if (packageName.equals(nativeItems.get(i).getPackageName())) {
                nativeItems.remove(i);
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        return slotItems.get(position) instanceof AdMaterialItem ? TYPE_AD : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return slotItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_AD) {
            return new AdHolder(inflater.inflate(R.layout.item_shop_native_ad, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.item_shop_material, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad rows carry no data; the host gets the row view on every bind and fills it there.
        if (holder instanceof AdHolder) {
            if (viewClickListener != null) {
                viewClickListener.onViewClick(holder.itemView);
            }
            return;
        }
        final MaterialItem item = slotItems.get(position);
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.name.setText(item.getName());
        // The label shows use for a downloaded material and download otherwise.
        itemHolder.status.setText(item.isDownloaded() ? R.string.use : R.string.download);
        if (!AppUtils.isEmpty(item.getThumbnail())) {
            Picasso.with(context).load(item.getThumbnail()).into(itemHolder.thumb);
        } else {
            // With no thumbnail the image is cleared, so a recycled row does not keep the previous
            // material's picture.
            itemHolder.thumb.setImageDrawable(null);
        }
        itemHolder.itemView.setOnClickListener(v -> {
            if (itemSelectListener != null) {
                // The position is looked up when the row is tapped, so removals made after binding
                // are taken into account; a material missing from nativeItems is reported at
                // position 0.
                int index = nativeItems.indexOf(item);
                itemSelectListener.onItemSelected(item, nativeItems, index >= 0 ? index : 0);
            }
        });
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;
        final TextView status;

        ItemHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.imv_shop_item_thumb);
            name = view.findViewById(R.id.txt_shop_item_name);
            status = view.findViewById(R.id.txt_shop_item_status);
        }
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        AdHolder(View view) {
            super(view);
        }
    }
}
