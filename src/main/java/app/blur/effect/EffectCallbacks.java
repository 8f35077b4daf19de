/*
 * Groups the listener interfaces used by this package's effect fragments as nested types, so
 * callers name them through EffectCallbacks; the outer class itself holds no state.
 */
package app.blur.effect;

import android.graphics.Bitmap;

/**
 * Listener types shared by the effect fragments of this package.
 */
public class EffectCallbacks {

    /**
     * Result of BlurEffectFragment: the rendered bitmap on save, or closing without a result.
     */
    public interface EffectSaveListener {
        void onSaveEffect(Bitmap result);

        void onCloseEffect(boolean closed);
    }

    /**
     * Told by FilterFragment which control page is shown once setup is done.
     */
    public interface ActionListener {
        void onPageSelected(int pageIndex);
    }

    /**
     * Handed to FilterFragment.setChangeCallback; FilterFragment calls nothing on it.
     */
    public interface ChangeCallback {
    }
}
