/*
 * Holds the sticker state that the editor and the renderer read. paint is transient: writeObject
 * appends the text size, the colour and the alignment ordinal after the default fields, and
 * readObject reads them back in that same order. The typeface and other paint settings are not
 * written, but fontPath is. The transform is kept as nine floats instead of a Matrix, which keeps
 * it serialisable and makes copies independent. The background colour and its alpha are stored
 * apart and merged by getBackgroundColor.
 */
package app.blur.effect.sticker.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import app.common.core.text.style.util.TypefaceLoader;

/**
 * A text sticker: its text, position, paint (size, colour with alpha, alignment, typeface), font
 * asset path and background colour with its own alpha. Serializable so it can travel in a
 * Bundle ("text_data"); the paint is rebuilt from its size, colour and alignment on reading, and
 * the typeface is set again from the font path by setFontPath.
 */
public class TextStickerModel implements Serializable {
    /**
     * Reading checks this number against the one stored in the stream.
     */
    private static final long serialVersionUID = 1L;

    /** Background colour of a new sticker: none. */
    public static int defaultBackgroundColor = Color.TRANSPARENT;

    private static final float DEFAULT_TEXT_SIZE = 60.0f;

    /**
     * Transient because it is written and rebuilt by writeObject and readObject below.
     */
    public transient Paint paint;
    public float x;
    public float y;
    public String text = "Preview Text";

    private String fontPath;
    /**
     * This colour's own alpha only decides whether there is a background; the alpha drawn comes
     * from backgroundAlpha.
     */
    private int backgroundColor = defaultBackgroundColor;
    private int backgroundAlpha = 255;
    /** Values of the sticker's transform on the canvas; null while it has none. */
    private float[] matrixValues;

    public TextStickerModel() {
        this(DEFAULT_TEXT_SIZE);
    }

    public TextStickerModel(float fontSize) {
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    public void copyFrom(TextStickerModel other) {
        // A new paint built from the other sticker's paint, and a cloned matrix array, so later
        // edits never reach the other sticker.
        paint = new TextPaint(other.paint);
        x = other.x;
        y = other.y;
        text = other.text;
        fontPath = other.fontPath;
        backgroundColor = other.backgroundColor;
        backgroundAlpha = other.backgroundAlpha;
        matrixValues = other.matrixValues == null ? null : other.matrixValues.clone();
    }

    /** True when the sticker carries a transform, which the renderer applies before drawing. */
    public boolean hasTransform() {
        return matrixValues != null;
    }

    /** A copy of the transform, or null when there is none. */
    public Matrix getMatrix() {
        if (matrixValues == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // A new Matrix on each call, so callers can change it without touching the sticker.
        matrix.setValues(matrixValues);
        return matrix;
    }

    /** Keeps a copy of the matrix as the transform; null removes it. */
    public void setMatrix(Matrix matrix) {
        if (matrix == null) {
            matrixValues = null;
        } else {
            // Copies the values into a fresh array, so later changes to the caller's matrix don't
            // alter the sticker.
            matrixValues = new float[9];
            matrix.getValues(matrixValues);
        }
    }

    public String getFontPath() {
        return fontPath;
    }

    /** Stores the asset path and, when the font loads, uses it for the paint. */
    public void setFontPath(String fontPath, Context context) {
        this.fontPath = fontPath;
        Typeface typeface = TypefaceLoader.load(context, fontPath);
        // If the font fails to load, the paint keeps its previous typeface, but the path is still
        // stored.
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(int alpha) {
        this.backgroundAlpha = alpha;
    }

    /** The background colour with the background alpha applied; 0 when there is no background. */
    public int getBackgroundColor() {
        // When the stored colour's own alpha is 0, there is no background, whatever
        // backgroundAlpha holds.
        if (Color.alpha(backgroundColor) == 0) {
            return Color.TRANSPARENT;
        }
        // Keeps the RGB and puts backgroundAlpha in the top byte. For example, 0xFF336699 with
        // alpha 128 gives 0x80336699. The alpha is expected to be 0 to 255.
        return (backgroundColor & 0x00FFFFFF) | (backgroundAlpha << 24);
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    /**
     * Sets the text colour but keeps the current text alpha; returns the resulting colour.
     */
    public int setTextColor(int color) {
        // setColor replaces the alpha with the new colour's own, so the current alpha is read
        // first and put back. For example, alpha 128 with 0xFFFF0000 gives 0x80FF0000.
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(alpha);
        return paint.getColor();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeFloat(paint.getTextSize());
        out.writeInt(paint.getColor());
        // readObject indexes Paint.Align.values() with this ordinal, so these three writes must
        // stay in the same order as the reads there.
        out.writeInt(paint.getTextAlign().ordinal());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Rebuilt with the same anti-alias flag as the constructor. The typeface is not restored
        // here.
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(in.readFloat());
        paint.setColor(in.readInt());
        paint.setTextAlign(Paint.Align.values()[in.readInt()]);
    }
}
