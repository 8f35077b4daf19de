/*
 * Hosts the shop list and turns the user's choice into an activity result. onShopItemSelected
 * either returns at once or opens a preview over the shop. The preview's apply callback arrives as
 * onMaterialApplied, and both paths end in finishWithResult.
 */
package com.garreza.photo.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.photo.core.fragment.ShopFragment;
import app.photo.core.helper.FragmentHelper;
import app.photo.core.shop.item.MaterialItem;
import app.photo.core.shop.item.MaterialItemListener;
import app.photo.core.util.AppConfig;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * The material shop as a screen of its own (FrameEditorActivity opens it for result with the
 * extra "request"). It hosts ShopFragment. A material on the device comes back for use as
 * "is_use_sticker" (its package name) with "is_download_completed" false; one not there yet opens
 * PreviewFragment and comes back with "is_download_completed" true once it is downloaded.
 */
public class ShopActivity extends AppCompatActivity implements MaterialItemListener {
    private static final String SHOP_FRAGMENT_TAG = "ShopFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        // After a configuration change the fragment manager restores the fragment under this tag,
        // so one is created and added only when none exists; adding it every time would stack a
        // second copy.
        ShopFragment fragment = (ShopFragment) getSupportFragmentManager().findFragmentByTag(SHOP_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = ShopFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.shop_fragment_container, fragment, SHOP_FRAGMENT_TAG)
                    .commit();
        }
        // This is set on every onCreate, including for a restored fragment, because the listener
        // belongs to the current activity instance.
        fragment.setOnCloseListener(this::finish);
    }

    /** A material not on the device yet is downloaded first, as on the home screen (PreviewFragment). */
    @Override
    public void onShopItemSelected(MaterialItem item, int position) {
        if (item.isDownloaded()) {
            finishWithResult(item, false);
        } else {
            // The preview gets the whole store list and the tapped index, so it opens on that
            // material.
            FragmentHelper.addPreviewFragment(this, R.id.fml_preview_thumb_fragment, AppConfig.instance.getStoreMaterials(), position, false);
        }
    }

    @Override
    public void onMaterialApplied(MaterialItem item, int position) {
        finishWithResult(item, true);
    }

    public final void finishWithResult(MaterialItem item, boolean downloadCompleted) {
        // Both paths return RESULT_OK, and only "is_download_completed" tells the caller whether a
        // download just happened.
        Intent data = new Intent();
        data.putExtra("is_use_sticker", item.getPackageName());
        data.putExtra("is_download_completed", downloadCompleted);
        setResult(RESULT_OK, data);
        finish();
    }
}
