package app.editor.core.fragment;

import androidx.fragment.app.Fragment;

/**
 * The editor's text panel slot. The editor keeps a field of this type; nothing in the editor creates
 * one yet, so it shows no view of its own.
 */
public class TextFragment extends Fragment {
}
