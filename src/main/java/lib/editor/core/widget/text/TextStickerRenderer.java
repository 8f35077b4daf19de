/*
 * Lays out and paints a text sticker from its model, and reports the rectangle it covers; both go
 * through the same wrap and measure steps, so the bounds and the drawing agree. wrap splits the
 * text into lines and blockWidth takes the widest of them. measure pads that block by a quarter of
 * the text size on every side. draw fills that rectangle with the background colour, then draws
 * each line one font spacing below the previous one.
 */
package lib.editor.core.widget.text;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import app.blur.effect.sticker.text.TextStickerModel;

/**
 * Draws a text sticker: its lines start at the model's (x, y) (baseline of the first line), are
 * aligned by the paint's alignment within the block, wrapped to the given width and laid on the
 * model's background colour. When the model carries a transform, it is applied first.
 */
public final class TextStickerRenderer {
    private TextStickerRenderer() {
    }

    public static void draw(Canvas canvas, TextStickerModel model, int width) {
        // Without text or paint there is nothing to lay out, so nothing is drawn.
        if (model == null || model.text == null || model.paint == null) {
            return;
        }
        // Saved here and restored at the end, so the model's transform does not carry over into
        // later drawing on the same canvas.
        canvas.save();
        if (model.hasTransform()) {
            canvas.concat(model.getMatrix());
        }
        List<String> lines = wrap(model, width);
        Paint paint = model.paint;
        float blockWidth = blockWidth(paint, lines);
        RectF bounds = new RectF();
        measure(model, lines, blockWidth, bounds);
        int background = model.getBackgroundColor();
        if (Color.alpha(background) > 0) {
            Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setColor(background);
            canvas.drawRect(bounds, backgroundPaint);
        }
        // The bounds always start at model.x, so the anchor moves with the paint's alignment:
        // centred text is drawn at the block's middle and right-aligned text at its right edge.
        float anchorX = model.x;
        if (paint.getTextAlign() == Paint.Align.CENTER) {
            anchorX += blockWidth / 2f;
        } else if (paint.getTextAlign() == Paint.Align.RIGHT) {
            anchorX += blockWidth;
        }
        float lineHeight = paint.getFontSpacing();
        for (int i = 0; i < lines.size(); i++) {
            canvas.drawText(lines.get(i), anchorX, model.y + i * lineHeight, paint);
        }
        canvas.restore();
    }

    /**
     * The area the text and its background cover, in the model's own coordinates (before its
     * transform).
     */
    public static void getBounds(TextStickerModel model, int width, RectF out) {
        if (model == null || model.text == null || model.paint == null) {
            // With nothing to measure, the caller gets an empty rectangle instead of stale values.
            out.setEmpty();
            return;
        }
        List<String> lines = wrap(model, width);
        measure(model, lines, blockWidth(model.paint, lines), out);
    }

    private static void measure(TextStickerModel model, List<String> lines, float blockWidth, RectF out) {
        Paint.FontMetrics fm = model.paint.getFontMetrics();
        // Example: text size 40 and font spacing 50 with three lines give pad 10 and height 100,
        // so the box runs from y + ascent - 10 down to y + 100 + descent + 10.
        float pad = model.paint.getTextSize() / 4f;
        float height = (lines.size() - 1) * model.paint.getFontSpacing();
        out.set(model.x - pad, model.y + fm.ascent - pad, model.x + blockWidth + pad, model.y + height + fm.descent + pad);
    }

    private static float blockWidth(Paint paint, List<String> lines) {
        float max = 0f;
        for (String line : lines) {
            max = Math.max(max, paint.measureText(line));
        }
        return max;
    }

    /**
     * Splits the text at line breaks and wraps each line at word boundaries to fit the width (less a
     * margin). A width of 0 or less means no wrapping; a word longer than the width keeps its line.
     */
    private static List<String> wrap(TextStickerModel model, int width) {
        List<String> out = new ArrayList<>();
        // The text size is held back as a margin, so width 500 at size 40 wraps at 460.
        float max = width > 0 ? width - model.paint.getTextSize() : Float.MAX_VALUE;
        // Limit -1 keeps trailing empty pieces, so a text that ends in a line break ends with an
        // empty line.
        for (String paragraph : model.text.split("\n", -1)) {
            if (model.paint.measureText(paragraph) <= max) {
                out.add(paragraph);
                continue;
            }
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                // The first word of a line is always taken, even when that word alone is wider
                // than the limit.
                if (line.length() > 0 && model.paint.measureText(candidate) > max) {
                    out.add(line.toString());
                    line.setLength(0);
                    line.append(word);
                } else {
                    line.setLength(0);
                    line.append(candidate);
                }
            }
            out.add(line.toString());
        }
        return out;
    }
}
