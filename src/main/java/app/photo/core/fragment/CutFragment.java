/*
 * A fragment with no setup of its own; closing removes it, and does nothing once it is detached.
 */
package app.photo.core.fragment;

import androidx.fragment.app.Fragment;

/**
 * Cut-out panel shown over the home screen. Back closes it.
 */
public class CutFragment extends Fragment {

    public void closeCutPanel() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
