package app.photo.core.fragment;

import androidx.fragment.app.Fragment;

/**
 * Type of the editor's colorPickerFragment field, which nothing creates or calls (hair colours are
 * picked through HairColorAdapter), so the class adds nothing to Fragment.
 */
public class ColorPickerFragment extends Fragment {
}
