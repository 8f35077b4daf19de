/*
 * Converts a Paint's text alignment into a small int index.
 */
package app.common.core.text.style.util;

import android.graphics.Paint;

public class TextPaintUtils {

    /** The paint's alignment as 0 left, 1 centre, 2 right. */
    public static int getAlignIndex(Paint paint) {
        Paint.Align align = paint.getTextAlign();
        if (align == Paint.Align.CENTER) {
            return 1;
        }
        if (align == Paint.Align.RIGHT) {
            return 2;
        }
        // LEFT, and any alignment not matched above, gives 0.
        return 0;
    }
}
