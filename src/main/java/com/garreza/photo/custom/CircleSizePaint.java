/*
 * Keeps size, hardness and a show flag; each setter clamps its value and calls invalidate, so the
 * next onDraw reflects it. onDraw paints a filled radial gradient and a white outline of the same
 * radius, centred in the view whatever the view's size.
 */
package com.garreza.photo.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preview of the eraser brush: a circle in the middle of the view with the brush's diameter and
 * a soft edge for low hardness. Shown while the size or hardness slider moves.
 */
public class CircleSizePaint extends View {
    private boolean show = true;
    private int size = 50;
    private int hardness = 100;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleSizePaint(Context context) {
        super(context);
        init();
    }

    public CircleSizePaint(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleSizePaint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        // The outline is 2 dp wide, e.g. 4 px at density 2.
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    /** Brush diameter in pixels. */
    public void setSize(int size) {
        // The size is kept at 1 or more so the gradient radius stays positive, since
        // RadialGradient rejects a radius of 0.
        this.size = Math.max(1, size);
        invalidate();
    }

    /** 0 (edge fades from the centre) to 100 (solid disc). */
    public void setHardness(int hardness) {
        this.hardness = Math.max(0, Math.min(100, hardness));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!show) {
            return;
        }
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        float radius = size / 2.0f;
        // Hardness becomes the fraction of the radius kept at full fill. At 60, the fill stays
        // solid to 0.6 of the radius and then fades to transparent at the edge. The cap below 1
        // keeps the middle gradient stop before the last one even at 100.
        float solid = Math.min(0.999f, hardness / 100.0f);
        // The shader is rebuilt on each draw because the centre and radius follow the current view
        // size and brush size.
        fillPaint.setShader(new RadialGradient(cx, cy, radius,
                new int[]{0xCCFFFFFF, 0xCCFFFFFF, 0x00FFFFFF},
                new float[]{0.0f, solid, 1.0f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, radius, fillPaint);
        canvas.drawCircle(cx, cy, radius, ringPaint);
    }
}
