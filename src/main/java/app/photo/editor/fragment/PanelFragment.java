package app.photo.editor.fragment;

import androidx.fragment.app.Fragment;

/**
 * Type of the editor's panelFragment field, which nothing creates or calls, so the class adds
 * nothing to Fragment.
 */
public class PanelFragment extends Fragment {
}
