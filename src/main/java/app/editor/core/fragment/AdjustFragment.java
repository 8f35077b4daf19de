/*
 * closePanel has an empty body, so calling it never changes anything.
 */
package app.editor.core.fragment;

import androidx.fragment.app.Fragment;

/** The editor's adjust page. Nothing adds it, so it never has a panel open. */
public class AdjustFragment extends Fragment {

    public boolean hasOpenPanel() {
        return false;
    }

    public void closePanel() {
    }
}
