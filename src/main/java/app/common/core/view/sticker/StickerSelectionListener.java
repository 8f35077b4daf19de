/*
 * On each selection, walks the container's direct children and clears the selected flag of every
 * DecorateView except the chosen one. Children that are not DecorateViews, and decorations nested
 * deeper, are left alone.
 */
package app.common.core.view.sticker;

import android.view.View;
import android.widget.FrameLayout;

import com.garreza.photo.widgets.textsticker.DecorateView;

/**
 * Keeps at most one decoration of a container selected: when the user selects one, the others
 * (stickers and texts) lose their selection.
 */
public class StickerSelectionListener {
    public final FrameLayout container;

    public StickerSelectionListener(FrameLayout container) {
        this.container = container;
    }

    public static StickerSelectionListener create(FrameLayout container) {
        return new StickerSelectionListener(container);
    }

    public void onSelected(DecorateView selected) {
        // With no container there is nothing to deselect, so the call does nothing.
        if (container == null) {
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child != selected && child instanceof DecorateView) {
                ((DecorateView) child).setViewSelected(false);
            }
        }
    }
}
