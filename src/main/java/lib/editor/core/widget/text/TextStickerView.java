/*
 * Wraps a text model in a decor view and keeps two transforms in step: the view's data.matrix,
 * which the view moves, and the model's own matrix, which the renderer and callers read.
 */
package lib.editor.core.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import app.blur.effect.sticker.text.TextStickerModel;
import app.editor.core.draw.decor.model.DecorateData;
import app.editor.core.view.text.DecorView;

/**
 * A text sticker on the editor canvas, drawn by {@link TextStickerRenderer} from its
 * {@link TextStickerModel}. The model's transform is kept equal to the view's matrix.
 */
public class TextStickerView extends DecorView {
    private TextStickerModel model;

    public TextStickerView(Context context, TextStickerModel model) {
        super(context, new DecorateData());
        this.model = model;
        if (model.hasTransform()) {
            // A model that already carries a transform places the new view where the sticker was.
            data.matrix.set(model.getMatrix());
        }
    }

    /** The model, with the current matrix as its transform. */
    public TextStickerModel getTextData() {
        model.setMatrix(data.matrix);
        return model;
    }

    /** Replaces the text and style; the sticker keeps its place. */
    public void setTextData(TextStickerModel model) {
        // Only the model is swapped and data.matrix stays, so the next draw or getTextData writes
        // the current matrix into the new model.
        this.model = model;
        invalidate();
    }

    @Override
    public void getContentBounds(RectF out) {
        TextStickerRenderer.getBounds(model, getWidth(), out);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        model.setMatrix(data.matrix);
        TextStickerRenderer.draw(canvas, model, getWidth());
    }
}
