/*
 * Holds a sticker's effect settings and the offset of its rendered bitmap, on top of the inherited
 * decoration data, so a sticker can be copied and redrawn with the same blur, zoom, alpha and
 * colour. The copy constructor is the one place that duplicates all of it.
 */
package lib.editor.core.widget.sticker;

import app.editor.core.draw.decor.model.DecorateData;

/**
 * State of a bitmap sticker apart from its bitmaps: placement plus the effect settings.
 * <p>
 * The rendered sticker bitmap is drawn at ({@link #left}, {@link #top}) under {@link #getMatrix()}.
 * Both are 0 or negative: blur spreads the sticker past its edges, so the rendered bitmap carries a
 * margin and starts left of and above the sticker's own origin.
 */
public class StickerData extends DecorateData {
    public float left;
    public float top;
    /** Blur radius, 0 = none. */
    public int blurRadius;
    /** Motion blur length, 0..100 (percent of a quarter of the sticker's longer side). */
    public float motionDistance;
    /** Motion blur direction in degrees. */
    public float motionAngle;
    /** Zoom blur strength along x and y, 0..100. */
    public int focalHorizontal;
    public int focalVertical;
    /** Paint alpha of the sticker, 0..255. */
    public int alpha = 255;
    /** 1-based index of the hair colour applied, 0 = none. */
    public int colorIndex;

    /**
     * Starts with no effect: every setting is 0 except alpha, which is fully opaque.
     */
    public StickerData() {
    }

    public StickerData(StickerData other) {
        // Base fields come through the inherited copyFrom, and each field declared here is copied
        // below, so a new field must be added to this list too.
        copyFrom(other);
        left = other.left;
        top = other.top;
        blurRadius = other.blurRadius;
        motionDistance = other.motionDistance;
        motionAngle = other.motionAngle;
        focalHorizontal = other.focalHorizontal;
        focalVertical = other.focalVertical;
        alpha = other.alpha;
        colorIndex = other.colorIndex;
    }
}
