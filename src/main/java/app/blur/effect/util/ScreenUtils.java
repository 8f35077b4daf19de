/*
 * Sizes the editor's bottom panels as a fixed fraction of the display height, read from the
 * system-wide Resources so callers need no Context.
 */
package app.blur.effect.util;

import android.content.res.Resources;

public class ScreenUtils {

    /**
     * Height of the editor's bottom panels (the sticker shop container): 45% of the screen height.
     * Example: a 1920 px screen gives 864 px.
     */
    public static int getPanelHeight() {
        return (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.45f);
    }
}
