package app.blur.effect.fragment;

import androidx.fragment.app.Fragment;

/**
 * Type of the editor's maskFragment field: the editor only removes it when present and nothing
 * creates one (the mask editing is done by BlurFragment), so the class adds nothing to Fragment.
 */
public class MaskFragment extends Fragment {
}
