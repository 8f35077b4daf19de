package app.editor.core.draw.decor.model;

import android.graphics.Matrix;

/**
 * Matrix of a decoration (sticker or text) on the editor canvas.
 */
public class DecorateMatrix extends Matrix {
    public DecorateMatrix() {
        super();
    }

    public DecorateMatrix(Matrix src) {
        super(src);
    }
}
