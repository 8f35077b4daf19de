/*
 * Keeps three matrices per decoration. matrix is edited live, savedMatrix is a snapshot of it
 * taken at the last setCanvasMatrix, and baseMatrix is the same placement with the canvas
 * transform taken out. copyFrom copies the contents of all three, so two decorations never share
 * matrix objects.
 */
package app.editor.core.draw.decor.model;

import android.graphics.Matrix;

/**
 * Placement of one decoration on the editor canvas.
 * <p>
 * {@link #matrix} maps the decoration's own coordinates to the view. When a gesture ends, the
 * activity hands in the canvas transform (the photo's image matrix): the current matrix is kept as
 * the saved matrix, and the canvas transform is taken out of it to give the base matrix. Later,
 * when the photo is panned or zoomed, base matrix post-concatenated with the new canvas transform
 * puts the decoration back on the same spot of the photo.
 */
public class DecorateData {
    public final Matrix matrix = new Matrix();
    /**
     * Replaced by a new object on each setCanvasMatrix, so a reference obtained earlier from
     * getSavedMatrix still holds the older snapshot.
     */
    public Matrix savedMatrix;
    public final Matrix baseMatrix = new Matrix();

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Null until the first {@link #setCanvasMatrix(Matrix)}.
     */
    public Matrix getSavedMatrix() {
        return savedMatrix;
    }

    public Matrix getBaseMatrix() {
        return baseMatrix;
    }

    /**
     * Records the canvas transform in force for the current matrix. A canvas matrix that cannot be
     * inverted (zero scale) is treated as the identity.
     */
    public void setCanvasMatrix(Matrix canvasMatrix) {
        savedMatrix = new Matrix(matrix);
        baseMatrix.set(matrix);
        Matrix inverse = new Matrix();
        if (canvasMatrix != null && canvasMatrix.invert(inverse)) {
            // The base is matrix followed by the inverse canvas transform. With a canvas scaled by
            // 2, a decoration at scale 2 gets base scale 1, and base followed by the canvas gives
            // 2 again.
            baseMatrix.postConcat(inverse);
        }
    }

    public void copyFrom(DecorateData other) {
        matrix.set(other.matrix);
        // The saved matrix is copied rather than shared, and it stays null when the source has
        // none yet.
        savedMatrix = other.savedMatrix == null ? null : new Matrix(other.savedMatrix);
        baseMatrix.set(other.baseMatrix);
    }
}
