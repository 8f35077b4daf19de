/*
 * Removes itself from its parent fragment manager on request, using commitAllowingStateLoss so the
 * removal still goes through after the host has saved its state.
 */
package app.blur.effect;

import androidx.fragment.app.Fragment;

/**
 * "My materials". Nothing adds it; MainActivity's back key removes it when shown, and MainActivity
 * handles the "remove-material-broadcastintent" broadcast of a removed material.
 */
public class MaterialDownloadedFragment extends Fragment {

    public void dismissShopFragment() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
