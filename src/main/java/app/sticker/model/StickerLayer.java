/*
 * Defaults are the identity matrix and alpha 255. The copy constructor copies values into the
 * layer's own matrix object, and a null source keeps the defaults.
 */
package app.sticker.model;

import android.graphics.Matrix;

/**
 * Snapshot of a layer drawn on the editor canvas: its matrix and paint alpha.
 */
public class StickerLayer {
    public final Matrix matrix = new Matrix();
    public int alpha = 255;

    public StickerLayer() {
    }

    public StickerLayer(StickerLayer other) {
        if (other != null) {
            matrix.set(other.matrix);
            alpha = other.alpha;
        }
    }
}
