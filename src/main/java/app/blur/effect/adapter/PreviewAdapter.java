/*
 * A ViewPager adapter that inflates one page per MaterialItem from the shared list, fills it, and
 * wires its two buttons to the single listener set by setItemListener. getItemPosition answers
 * POSITION_NONE, so every notifyDataSetChanged destroys and re-inflates the pages. Calling
 * setPremium and then notifyDataSetChanged is therefore how the action texts are refreshed. The
 * listener may be null or swapped at any time, because each click reads the field only when it
 * happens.
 */
package app.blur.effect.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.photo.core.shop.item.MaterialItem;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * Pages of the material preview: the item's picture, its name and an action text
 * (txt_preview_download): "use" when downloaded, the upgrade text for a premium item of a
 * non-premium user, otherwise a download text. Each page root is tagged "preview" + position.
 * The action text reports onItemClick, the close button onPremiumClick.
 */
public class PreviewAdapter extends PagerAdapter {

    public interface OnItemListener {
        void onPremiumClick(View view);

        void onItemClick(View view, MaterialItem item, int position);
    }

    private final FragmentActivity activity;
    /**
     * Kept as passed in, not copied. A null list gives zero pages, but instantiateItem reads it
     * without a null check.
     */
    private final List<MaterialItem> items;
    private final String upgradeText;
    /**
     * Chooses between preview_download and upgradeText for premium items that still have status 1.
     */
    private boolean premium;
    private OnItemListener listener;

    public PreviewAdapter(FragmentActivity activity, List<MaterialItem> items, String upgradeText, boolean showPremium) {
        this.activity = activity;
        this.items = items;
        this.upgradeText = upgradeText;
        this.premium = showPremium;
    }

    public void setItemListener(OnItemListener listener) {
        this.listener = listener;
    }

    /** Whether the user is premium; call notifyDataSetChanged afterwards to update the pages. */
    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager never asks instantiateItem for a page of it.
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are rebuilt on notifyDataSetChanged so their texts follow the premium state.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.item_preview_page, container, false);
        // For example, the fourth page (position 3) is tagged "preview3".
        page.setTag("preview" + position);
        final MaterialItem item = items.get(position);

        ImageView image = page.findViewById(R.id.imv_preview_item);
        // A null or empty thumbnail leaves the image view as the layout sets it.
        if (!TextUtils.isEmpty(item.getThumbnail())) {
            Picasso.with(activity).load(item.getThumbnail()).into(image);
        }
        TextView name = page.findViewById(R.id.txt_preview_name);
        name.setText(item.getName());

        TextView action = page.findViewById(R.id.txt_preview_download);
        action.setText(getActionText(item));
        // The lambda captures item and position when the page is inflated. Since pages are rebuilt
        // on every data change, the two stay matched.
        action.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, item, position);
            }
        });
        // The close button reports onPremiumClick, with the clicked view.
        page.findViewById(R.id.imv_preview_close).setOnClickListener(v -> {
            if (listener != null) {
                listener.onPremiumClick(v);
            }
        });

        container.addView(page);
        return page;
    }

    private String getActionText(MaterialItem item) {
        // Any status other than 1 gives "use". With status 1, a premium item shows
        // preview_download for a premium user and upgradeText otherwise, and a free item shows
        // download_watch_video.
        if (item.getStatus() != 1) {
            return activity.getString(R.string.use);
        }
        if (item.isPremium()) {
            return premium ? activity.getString(R.string.preview_download) : upgradeText;
        }
        return activity.getString(R.string.download_watch_video);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the page view returned by instantiateItem, matching the identity check in
        // isViewFromObject.
        container.removeView((View) object);
    }
}
