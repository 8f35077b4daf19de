/*
 * Lists the materials of AppConfig.shopData vertically and passes a tapped one to the activity,
 * provided the activity implements MaterialItemListener. newInstance always sets an arguments
 * Bundle; the two-argument form fills it, and onCreateView reads showClose from it. The host can
 * refresh one row through selectItem, and dismissFragment prefers the host's close listener to
 * removing the fragment itself.
 */
package app.photo.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.photo.core.adapter.ShopAdapter;
import app.photo.core.shop.item.MaterialItem;
import app.photo.core.shop.item.MaterialItemListener;
import app.photo.core.util.AppConfig;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * Full list of shop materials. A tapped material goes to the host's MaterialItemListener
 * (onShopItemSelected). Closing runs the close listener the host gave, or removes the fragment.
 */
public class ShopFragment extends Fragment {
    private final List<MaterialItem> items = new ArrayList<>();
    private MaterialItemListener listener;
    private Runnable onCloseListener;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ShopAdapter adapter;

    public static ShopFragment newInstance() {
        ShopFragment fragment = new ShopFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Shop shown inside an editor panel (FrameEditorActivity): extras (the editor's launch extras,
     * may be null) are kept as arguments, and showClose false hides the close button because the
     * editor closes its panel itself.
     */
    public static ShopFragment newInstance(Bundle extras, boolean showClose) {
        ShopFragment fragment = newInstance();
        if (extras != null) {
            // putAll copies the entries of extras, so keys added to extras later do not reach the
            // fragment.
            fragment.getArguments().putAll(extras);
        }
        // Stored after the extras, so it overrides any showClose entry that came with them.
        fragment.getArguments().putBoolean("showClose", showClose);
        return fragment;
    }

    public void setOnCloseListener(Runnable onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MaterialItemListener) {
            // Only an activity that implements the interface receives taps; otherwise taps are
            // ignored.
            listener = (MaterialItemListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        // Touches must not fall through to the screen below the shop.
        view.setClickable(true);
        view.findViewById(R.id.btn_shop_close).setOnClickListener(v -> dismissFragment());
        // When the showClose key is missing, the close button stays visible.
        if (getArguments() != null && !getArguments().getBoolean("showClose", true)) {
            view.findViewById(R.id.btn_shop_close).setVisibility(View.GONE);
        }

        // Cleared first so that a recreated view does not list the materials twice; without shop
        // data the list stays empty.
        items.clear();
        if (AppConfig.shopData != null && AppConfig.shopData.getMainItems() != null) {
            items.addAll(AppConfig.shopData.getMainItems());
        }
        recyclerView = view.findViewById(R.id.rcv_shop_list);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the shown list together with a second list copied from it at this
        // point.
        adapter = new ShopAdapter(layoutManager, getContext(), items, new ArrayList<>(items), null,
                (item, list, position) -> {
                    if (listener != null) {
                        listener.onShopItemSelected(item, position);
                    }
                });
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
        adapter = null;
    }

    /** Shows the material at position again, e.g. after it was downloaded. */
    public void selectItem(int position) {
        // Positions outside the adapter, and calls made while there is no view, are ignored.
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        // Rebinds only that row, then scrolls it to the top of the list.
        adapter.notifyItemChanged(position);
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    public void dismissFragment() {
        if (onCloseListener != null) {
            // When a close listener is set, the fragment does not remove itself and the listener
            // decides what happens.
            onCloseListener.run();
        } else if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
