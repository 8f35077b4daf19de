/*
 * Manages the editor's text stickers: opening the text editor fragment, turning the text it
 * returns into a TextStickerView, reopening the editor when such a view asks to be edited, and
 * saving or restoring the texts with the activity state. The flow is show or onEdit, then
 * openEditor, then the fragment's save callback, which runs addOrUpdate and then closeEditing.
 * container, containerId and editingView are shared by all of these, so show or one of the restore
 * methods must run first to set the container. savedModels is static, so every instance shares it.
 */
package app.editor.core.view.text;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.Serializable;
import java.util.ArrayList;

import app.blur.effect.TextEditorFragment;
import app.blur.effect.sticker.text.TextStickerModel;
import app.common.core.view.sticker.StickerSelectionListener;
import app.editor.core.view.sticker.StickerController;
import lib.editor.core.widget.text.TextStickerView;

/**
 * Text stickers of the editor. {@link #show} opens {@link TextEditorFragment} in the given
 * container; the text it hands back becomes a {@link TextStickerView} in the sticker container.
 * Tapping a selected text opens the editor on it again. The texts are saved with the activity
 * state (the bitmap stickers of the same container go to {@link StickerController}).
 */
public class DataManager {
    public static final String FRAGMENT_TAG = "text_editor_fragment";
    public static final String STATE_KEY = "text_stickers";

    /** The texts of the last saveInstanceState, for restoreState, which gets no Bundle. */
    private static ArrayList<TextStickerModel> savedModels;

    public FrameLayout container;
    public int containerId;
    /** The text being edited again, or null while a new text is being written. */
    public TextStickerView editingView;

    public DataManager() {
    }

    /**
     * Opens the text editor for a new text.
     */
    public void show(FragmentActivity activity, FrameLayout container, int containerId) {
        this.container = container;
        this.containerId = containerId;
        this.editingView = null;
        openEditor(activity, null);
    }

    /**
     * model null means a new text, and the fragment gets an empty argument Bundle; otherwise the
     * model is passed under "text_data" so the editor opens on that text.
     */
    private void openEditor(final FragmentActivity activity, TextStickerModel model) {
        FragmentManager manager = activity.getSupportFragmentManager();
        TextEditorFragment fragment = new TextEditorFragment();
        // The fragment expects arguments; without "text_data" it starts a new text.
        Bundle args = new Bundle();
        if (model != null) {
            args.putSerializable("text_data", model);
        }
        fragment.setArguments(args);
        // addOrUpdate must run before closeEditing, because closeEditing clears editingView, which
        // addOrUpdate reads to choose between updating and adding.
        fragment.setSaveListener(new TextEditorFragment.TextSaveListener() {
            @Override
            public void onTextSaved(TextStickerModel textModel) {
                addOrUpdate(activity, textModel);
                closeEditing(activity);
            }
        });
        // The fragment host is made visible and raised above its siblings before the fragment is
        // added, so the editor draws over the canvas.
        View host = activity.findViewById(containerId);
        if (host != null) {
            host.setVisibility(View.VISIBLE);
            host.bringToFront();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        // Any editor already open under the tag is removed in the same transaction, so at most one
        // editor is ever attached.
        Fragment old = manager.findFragmentByTag(FRAGMENT_TAG);
        if (old != null) {
            transaction.remove(old);
        }
        transaction.add(containerId, fragment, FRAGMENT_TAG);
        // The state-loss variant lets this commit run after the activity has saved its state
        // instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    private void addOrUpdate(FragmentActivity activity, TextStickerModel textModel) {
        // The view gets its own model instance rather than the object the editor handed back.
        TextStickerModel copy = new TextStickerModel();
        copy.copyFrom(textModel);
        // The edited view is updated in place only while it still sits in the current container;
        // if it was removed, or the container was replaced by a restore, the text is added as a
        // new view.
        if (editingView != null && editingView.getParent() == container) {
            editingView.setTextData(copy);
        } else if (container != null) {
            TextStickerView view = createView(activity, copy);
            container.addView(view);
            // A new text starts selected, and the selection listener is told so it can react as
            // for a tapped sticker.
            view.setViewSelected(true);
            view.selectionListener.onSelected(view);
        }
        editingView = null;
    }

    private TextStickerView createView(final FragmentActivity activity, TextStickerModel model) {
        TextStickerView view = new TextStickerView(activity, model);
        // Every text view of the container shares the selection behaviour built for that
        // container.
        view.selectionListener = StickerSelectionListener.create(container);
        view.setOnEditListener(new DecorView.OnEditListener() {
            @Override
            public void onEdit(DecorView decorView) {
                // editingView is set before the editor opens, so the save callback later updates
                // this view instead of adding another one.
                editingView = (TextStickerView) decorView;
                openEditor(activity, editingView.getTextData());
            }
        });
        return view;
    }

    /**
     * Closes the text editor if it is open. Returns true when it was.
     */
    public boolean closeEditing(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            return false;
        }
        // The keyboard is hidden through the window of the focused view before the fragment goes;
        // with no focused view this step is skipped.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
        manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        // Clearing editingView here also ends an edit closed without saving, so the next save adds
        // a new text.
        editingView = null;
        return true;
    }

    /**
     * Drops the selection of the selected text, if any. Returns true when there was one.
     */
    public boolean cancelEditing(FragmentActivity activity) {
        boolean found = false;
        if (container != null) {
            // Every selected text is deselected, not just the first; found stays false for a null
            // or empty container.
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child instanceof TextStickerView && ((TextStickerView) child).isViewSelected()) {
                    ((TextStickerView) child).setViewSelected(false);
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * True when the container holds a sticker or text not yet applied to the photo.
     */
    public static boolean hasActiveSticker(FrameLayout container) {
        if (container == null) {
            return false;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            // Any child of that decoration type counts, so one such child is enough for true.
            if (container.getChildAt(i) instanceof com.garreza.photo.widgets.textsticker.DecorateView) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null key falls back to STATE_KEY, so saving and restoring with null use the same entry.
     */
    private static String key(String key) {
        return key != null ? key : STATE_KEY;
    }

    public void saveInstanceState(Bundle outState, FrameLayout container, String key) {
        ArrayList<TextStickerModel> models = new ArrayList<>();
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child instanceof TextStickerView) {
                    // Each copy also takes the view's current matrix, so the text's position and
                    // transform are saved with its content.
                    TextStickerModel copy = new TextStickerModel();
                    copy.copyFrom(((TextStickerView) child).getTextData());
                    copy.setMatrix(((TextStickerView) child).getData().getMatrix());
                    models.add(copy);
                }
            }
        }
        if (outState != null) {
            // The list is stored even when it is empty, so a later restore clears the container's
            // texts instead of falling back to savedModels.
            outState.putSerializable(key(key), models);
        }
        savedModels = models;
        // The non-text stickers of the same container are saved through StickerController.
        StickerController.saveState(container);
    }

    @SuppressWarnings("unchecked")
    public void restoreInstanceState(FragmentActivity activity, Bundle savedState, FrameLayout container, int containerId,
                                     String key) {
        ArrayList<TextStickerModel> models = null;
        if (savedState != null) {
            Serializable value = savedState.getSerializable(key(key));
            // A value of any other type is ignored and savedModels is used instead.
            if (value instanceof ArrayList) {
                models = (ArrayList<TextStickerModel>) value;
            }
        }
        restore(activity, container, containerId, models != null ? models : savedModels);
    }

    public void restoreState(FragmentActivity activity, FrameLayout container, int containerId) {
        restore(activity, container, containerId, savedModels);
    }

    /**
     * Puts the texts into the container in place of the texts it holds, so restoring twice does no
     * harm.
     */
    private void restore(FragmentActivity activity, FrameLayout container, int containerId,
                         ArrayList<TextStickerModel> models) {
        // container and containerId are set even when there is nothing to restore, so later show
        // and edit calls use this container.
        this.container = container;
        this.containerId = containerId;
        if (container == null || models == null) {
            return;
        }
        // Walking backwards keeps the indices still to be checked valid while text views are
        // removed.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i) instanceof TextStickerView) {
                container.removeViewAt(i);
            }
        }
        for (TextStickerModel model : models) {
            TextStickerModel copy = new TextStickerModel();
            copy.copyFrom(model);
            // The matrix is copied along with the content, so the text comes back where it was
            // saved.
            copy.setMatrix(model.getMatrix());
            container.addView(createView(activity, copy));
        }
    }
}
