/*
 * The text colour is fixed at construction, sampled from the bitmap. layoutText recomputes the
 * text size, baseline and hit box whenever the view is resized or refresh is called. onDraw and
 * onTouchEvent both work from that cached layout, so refresh must run after the photo bounds
 * change. setPhotoBounds has to be called before the view gets its first size, because layoutText
 * reads photoBounds.
 */
package com.garreza.photo.widgets.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import beautyroom.easy.blur.photo.auto.background.R;

/**
 * The app-name watermark in the bottom-right corner of the photo shown on the editor canvas. The
 * photo is taken to be centred in this view at imageWidth x imageHeight times imageScale. The text
 * colour (white or black) is picked against the brightness of that corner of the given bitmap.
 * Tapping the watermark marks it as being edited (dashed frame) and tells the click listener. The
 * saved image draws the same text at {@link #getWaterMarkPositionX()}/{@link #getWaterMarkPositionY()}
 * with {@link #getWaterMarkTextPaint()}.
 */
public class WaterMarkView extends View {

    public interface OnWaterMarkClickListener {
        void onWaterMarkClick();
    }

    private final Bitmap bitmap;
    private final float imageWidth;
    private final float imageHeight;
    private final float imageScale;
    private final OnWaterMarkClickListener clickListener;
    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The text box in view coordinates, from baseline plus ascent to baseline plus descent. It
     * serves as both the edit frame and the tap area.
     */
    private final RectF textBounds = new RectF();
    private final float density;
    private boolean markVisible;
    private boolean editing;
    private float positionX;
    private float positionY;
    private RectF photoBounds;

    public WaterMarkView(Context context, Bitmap bitmap, float imageWidth, float imageHeight, float imageScale,
                         boolean visible, OnWaterMarkClickListener clickListener) {
        super(context);
        this.bitmap = bitmap;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.imageScale = imageScale;
        this.markVisible = visible;
        this.clickListener = clickListener;
        this.text = context.getString(R.string.app_name);
        this.density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(pickTextColor());
        textPaint.setShadowLayer(density, 0f, 0f, 0x66000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        framePaint.setColor(Color.WHITE);
        framePaint.setPathEffect(new DashPathEffect(new float[]{4f * density, 3f * density}, 0f));
    }

    /**
     * White text unless the bottom-right quarter of the bitmap is bright.
     */
    private int pickTextColor() {
        // If a side were under 2 px, w / 2 - 1 would be negative and give negative sample
        // coordinates. Such bitmaps, and missing or recycled ones, default to white.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() < 2 || bitmap.getHeight() < 2) {
            return Color.WHITE;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        long sum = 0;
        int count = 0;
        // Samples an 8 x 8 grid spread evenly from the centre to the last pixel on each axis. For
        // width 100, x takes the values 50, 57, 64 and so on up to 99, since 50 + 49*i/7 reaches
        // 99 at i = 7.
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                int x = w / 2 + (w / 2 - 1) * i / 7;
                int y = h / 2 + (h / 2 - 1) * j / 7;
                int c = bitmap.getPixel(x, y);
                sum += (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
                count++;
            }
        }
        // The brightness of the 64 samples, averaged, must exceed 170 for black text: a corner at
        // 180 gives black, while one at exactly 170 stays white.
        return sum / count > 170 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Places the text in the bottom-right corner of the shown photo.
     */
    private void layoutText() {
        float shownWidth = imageWidth * imageScale;
        float shownHeight = imageHeight * imageScale;
        // With no known photo size, the view's own size is used as the shown size.
        if (shownWidth <= 0f || shownHeight <= 0f) {
            shownWidth = getWidth();
            shownHeight = getHeight();
        }
        float left = photoBounds.left;
        float top = photoBounds.top;
        // The text height scales with the shown photo width but never drops below 12 dp. A 960 px
        // photo gives 40 px text (when 12 dp is smaller) and a 20 px margin.
        textPaint.setTextSize(Math.max(12f * density, shownWidth / 24f));
        float margin = textPaint.getTextSize() / 2f;
        float textWidth = textPaint.measureText(text);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The text ends one margin inside the photo's right edge, and the baseline is placed so
        // the descent ends one margin above the bottom edge.
        positionX = left + shownWidth - margin - textWidth;
        positionY = top + shownHeight - margin - fm.descent;
        textBounds.set(positionX, positionY + fm.ascent, positionX + textWidth, positionY + fm.descent);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutText();
    }

    /** The photo's bounds on the screen (the canvas's imageBounds), in whose bottom-right corner the text goes. */
    public void setPhotoBounds(RectF bounds) {
        photoBounds = bounds;
    }

    /** Lays the text out again and redraws. */
    public void refresh() {
        layoutText();
        invalidate();
    }

    public boolean isMarkVisible() {
        return markVisible;
    }

    public boolean isHidden() {
        return !markVisible;
    }

    public void setVisible(boolean visible) {
        markVisible = visible;
        // Hiding also ends editing, so the dashed frame does not return when the mark is shown
        // again.
        if (!visible) {
            editing = false;
        }
        invalidate();
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        invalidate();
    }

    public String getWaterMarkText() {
        return text;
    }

    public float getWaterMarkPositionX() {
        return positionX;
    }

    public float getWaterMarkPositionY() {
        return positionY;
    }

    public Paint getWaterMarkTextPaint() {
        return textPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!markVisible) {
            return;
        }
        canvas.drawText(text, positionX, positionY, textPaint);
        if (editing) {
            float pad = 3f * density;
            canvas.drawRect(textBounds.left - pad, textBounds.top - pad, textBounds.right + pad,
                    textBounds.bottom + pad, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!markVisible) {
            return false;
        }
        // The tap area is the text box grown by 8 dp on each side, wider than the frame drawn 3 dp
        // out.
        float pad = 8f * density;
        boolean inside = event.getX() >= textBounds.left - pad && event.getX() <= textBounds.right + pad
                && event.getY() >= textBounds.top - pad && event.getY() <= textBounds.bottom + pad;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The gesture is claimed only when the press lands near the text, so touches
                // elsewhere reach the views below; once it is claimed, the later events of that
                // gesture come here.
                return inside;
            case MotionEvent.ACTION_UP:
                // A release inside the box counts as a click even if the finger moved in between;
                // a release outside does nothing.
                if (inside) {
                    setEditing(true);
                    if (clickListener != null) {
                        clickListener.onWaterMarkClick();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
