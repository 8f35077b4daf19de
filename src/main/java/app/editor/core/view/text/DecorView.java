/*
 * A decoration view that reports a tap made while it is already selected to its edit listener; it
 * does nothing when no listener is set.
 */
package app.editor.core.view.text;

import android.content.Context;

import com.garreza.photo.widgets.textsticker.DecorateView;

import app.editor.core.draw.decor.model.DecorateData;

/**
 * A decoration that stays live above the canvas (text), unlike bitmap stickers which are merged
 * into the photo when the editor applies them. Tapping it while selected asks for it to be edited.
 */
public class DecorView extends DecorateView {

    public interface OnEditListener {
        void onEdit(DecorView view);
    }

    /**
     * Public, so it can also be set directly; setOnEditListener replaces whatever is set.
     */
    public OnEditListener editListener;

    public DecorView(Context context, DecorateData data) {
        super(context, data);
    }

    public void setOnEditListener(OnEditListener listener) {
        this.editListener = listener;
    }

    @Override
    protected void onTappedWhileSelected() {
        if (editListener != null) {
            editListener.onEdit(this);
        }
    }
}
