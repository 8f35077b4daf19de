package app.blur.effect;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.photo.core.adapter.ShopAdapter;
import app.photo.core.helper.DialogHelper;
import app.photo.core.shop.item.MaterialItem;
import app.photo.core.util.AppConfig;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * "My materials": the downloaded shop materials. Tapping one offers to remove it; a removed
 * material goes back to "not downloaded" and the "remove-material-broadcastintent" local broadcast
 * (extra "packageNameSticker") tells the other screens to drop it.
 */
public class MaterialDownloadedFragment extends Fragment {
    private final List<MaterialItem> items = new ArrayList<>();
    private ShopAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        view.setClickable(true);
        view.findViewById(R.id.btn_shop_close).setOnClickListener(v -> dismissShopFragment());

        items.clear();
        if (AppConfig.shopData != null && AppConfig.shopData.getMainItems() != null) {
            for (MaterialItem item : AppConfig.shopData.getMainItems()) {
                if (item.isDownloaded()) {
                    items.add(item);
                }
            }
        }
        RecyclerView recyclerView = view.findViewById(R.id.rcv_shop_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ShopAdapter(layoutManager, getContext(), items, new ArrayList<>(items), null,
                (item, list, position) -> confirmRemove(item));
        recyclerView.setAdapter(adapter);
        return view;
    }

    private void confirmRemove(MaterialItem item) {
        DialogHelper.showConfirmDialog(requireContext(), null, getString(R.string.remove_material_message),
                getString(R.string.remove_material), true, true, (dialog, which) -> removeMaterial(item));
    }

    private void removeMaterial(MaterialItem item) {
        item.setStatus(1);
        if (adapter != null) {
            adapter.removeByPackage(item.getPackageName());
        }
        if (getContext() != null) {
            Intent intent = new Intent("remove-material-broadcastintent");
            intent.putExtra("packageNameSticker", item.getPackageName());
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    public void dismissShopFragment() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
