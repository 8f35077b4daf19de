/*
 * Turns touches into changes of the matrix in a decoration's DecorateData and draws the decoration
 * with its controls. ACTION_DOWN picks one gesture mode, namely delete, corner scale/rotate or
 * drag on the content, and the later events of that gesture are read only in that mode; a second
 * finger can switch a drag to a pinch and back. Subclasses provide getContentBounds and
 * drawContent and react through the protected hooks. The content bounds and matrix are read again
 * on every use through the shared scratch arrays bounds, corners and point. Listeners hear about
 * selections made by touch and, when any gesture other than a delete ends, about the touch-up.
 */
package com.garreza.photo.widgets.textsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import app.common.core.view.sticker.StickerSelectionListener;
import app.editor.core.draw.decor.model.DecorateData;

/**
 * Base view of a decoration (bitmap sticker or text) laid over the editor canvas. The view fills
 * its container; the decoration itself is the content rectangle of {@link #getContentBounds(RectF)}
 * mapped through the matrix of its {@link DecorateData}.
 * <p>
 * Touches on the content select the decoration and drag it; a second finger scales and rotates it.
 * While selected it shows a frame with a delete control on the top-left corner and a scale/rotate
 * control on the bottom-right corner. Touches outside the content are not consumed (they fall
 * through to the views below) and drop the selection.
 */
public class DecorateView extends View {

    /**
     * Told when a gesture on the decoration ends, with the decoration's data.
     */
    public interface OnDecorateViewTouchUpListener {
        void onTouchUp(DecorateData data);
    }

    /**
     * MODE_NONE makes the view ignore the rest of a gesture; MODE_ZOOM is the corner control,
     * MODE_PINCH two fingers.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_PINCH = 3;
    private static final int MODE_DELETE = 4;

    /**
     * The constructor replaces a null argument with a new DecorateData; its matrix is what every
     * draw and hit test maps through.
     */
    public DecorateData data;
    public OnDecorateViewTouchUpListener touchUpListener;
    public StickerSelectionListener selectionListener;
    public Bitmap deleteIcon;
    public Bitmap zoomIcon;
    /**
     * Writing this field directly skips the redraw that setViewSelected performs.
     */
    public boolean viewSelected;
    /**
     * False while a tool works on top of the decoration: touches pass through and no frame is drawn.
     */
    public boolean touchEnabled = true;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final float density;
    /**
     * A drag starts only after the finger moves this far, so a tap or long press does not nudge
     * the decoration.
     */
    private final float touchSlop;
    private final GestureDetector longPressDetector;
    /**
     * Matrix at the start of a scale/rotate or pinch; every move rebuilds from it, so the changes
     * of successive moves do not pile up.
     */
    private final Matrix startMatrix = new Matrix();
    /**
     * bounds, corners and point are shared scratch storage; their contents hold only right after
     * the call that fills them.
     */
    private final RectF bounds = new RectF();
    private final float[] corners = new float[8];
    private final float[] point = new float[2];
    private int mode = MODE_NONE;
    /**
     * Set once a drag passes the slop or a pinch starts; it blocks the long-press and
     * tap-while-selected hooks.
     */
    private boolean moved;
    /**
     * Whether the view was already selected before this down, so the tap that first selects it is
     * not reported as a tap while selected.
     */
    private boolean wasSelected;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Pivot, starting distance and starting angle of a two-point gesture, all in view coordinates.
     */
    private float pivotX;
    private float pivotY;
    private float startDistance;
    private float startAngle;

    public DecorateView(Context context, DecorateData data) {
        super(context);
        this.data = data != null ? data : new DecorateData();
        this.density = context.getResources().getDisplayMetrics().density;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.5f * density);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setShadowLayer(1.5f * density, 0, 0, 0x88000000);
        // The hook fires only for a drag that has not moved yet, so a long press on the corner
        // control or after a move does nothing.
        longPressDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (mode == MODE_DRAG && !moved) {
                    onLongPressed();
                }
            }
        });
    }

    public void setOnDecorateViewTouchUp(OnDecorateViewTouchUpListener listener) {
        this.touchUpListener = listener;
    }

    public DecorateData getData() {
        return data;
    }

    /**
     * Replaces the decoration's matrix. Safe to call off the UI thread.
     */
    public void setMatrix(Matrix matrix) {
        // The values are copied into data, so later changes to the argument do not move the
        // decoration.
        data.matrix.set(matrix);
        postInvalidate();
    }

    /**
     * Shows or hides the selection frame. Listeners are not told: they hear only about selections
     * the user makes.
     */
    public void setViewSelected(boolean selected) {
        // An unchanged value skips the redraw.
        if (viewSelected != selected) {
            viewSelected = selected;
            invalidate();
        }
    }

    public boolean isViewSelected() {
        return viewSelected;
    }

    /**
     * The content rectangle in the decoration's own coordinates. Empty by default.
     */
    public void getContentBounds(RectF out) {
        // With the empty default, isInContent always returns false, so such a view can never be
        // touched or selected.
        out.setEmpty();
    }

    /** Called when the user selects this decoration by touching it. */
    protected void onSelectedByUser() {
    }

    /** Called when the user drops the selection by touching elsewhere. */
    protected void onDeselectedByUser() {
    }

    /** Called when the delete control is tapped. Removes the view from its parent. */
    protected void onDeleteClicked() {
        // A parent that is not a ViewGroup leaves the view where it is.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** Called when the decoration is long-pressed without moving. */
    protected void onLongPressed() {
    }

    /** Called when an already selected decoration is tapped. */
    protected void onTappedWhileSelected() {
    }

    /** Draws the decoration itself. */
    protected void drawContent(Canvas canvas) {
    }

    /**
     * The listener receives the live data object, whose matrix a later gesture keeps changing.
     */
    protected final void notifyTouchUp() {
        if (touchUpListener != null) {
            touchUpListener.onTouchUp(data);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
        // The frame and controls are hidden while touch is disabled, even if the view stays
        // selected.
        if (viewSelected && touchEnabled) {
            drawControls(canvas);
        }
    }

    private void mapCorners() {
        getContentBounds(bounds);
        // Corners go top-left (0, 1), top-right (2, 3), bottom-right (4, 5), bottom-left (6, 7)
        // before mapping to view coordinates; the delete control uses 0-1 and the scale control
        // 4-5.
        corners[0] = bounds.left;
        corners[1] = bounds.top;
        corners[2] = bounds.right;
        corners[3] = bounds.top;
        corners[4] = bounds.right;
        corners[5] = bounds.bottom;
        corners[6] = bounds.left;
        corners[7] = bounds.bottom;
        data.matrix.mapPoints(corners);
    }

    /**
     * Half the larger icon side, or 12 dp without a usable icon (24 pixels at density 2);
     * applyScaleRotate also uses the fallback as its size floor.
     */
    private float controlRadius(Bitmap icon) {
        if (icon != null && !icon.isRecycled()) {
            return Math.max(icon.getWidth(), icon.getHeight()) / 2f;
        }
        return 12f * density;
    }

    private void drawControls(Canvas canvas) {
        mapCorners();
        // The frame joins the mapped corners, so it turns with the decoration instead of staying
        // axis-aligned.
        Path frame = new Path();
        frame.moveTo(corners[0], corners[1]);
        frame.lineTo(corners[2], corners[3]);
        frame.lineTo(corners[4], corners[5]);
        frame.lineTo(corners[6], corners[7]);
        frame.close();
        canvas.drawPath(frame, borderPaint);
        drawControl(canvas, deleteIcon, corners[0], corners[1], true);
        drawControl(canvas, zoomIcon, corners[4], corners[5], false);
    }

    private void drawControl(Canvas canvas, Bitmap icon, float cx, float cy, boolean delete) {
        if (icon != null && !icon.isRecycled()) {
            canvas.drawBitmap(icon, cx - icon.getWidth() / 2f, cy - icon.getHeight() / 2f, controlPaint);
            return;
        }
        // No icon given: a white disc with a cross (delete) or a diagonal arrow line (scale).
        float r = controlRadius(null);
        // One paint serves both fill and stroke here, so style and colour are set again before
        // each part.
        controlPaint.setStyle(Paint.Style.FILL);
        controlPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, r, controlPaint);
        controlPaint.setStyle(Paint.Style.STROKE);
        controlPaint.setStrokeWidth(2f * density);
        controlPaint.setColor(Color.DKGRAY);
        float d = r * 0.45f;
        if (delete) {
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, controlPaint);
            canvas.drawLine(cx - d, cy + d, cx + d, cy - d, controlPaint);
        } else {
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, controlPaint);
            canvas.drawCircle(cx + d, cy + d, 1.5f * density, controlPaint);
            canvas.drawCircle(cx - d, cy - d, 1.5f * density, controlPaint);
        }
    }

    private boolean hitControl(float x, float y, float cx, float cy, Bitmap icon) {
        // The touch area is 30% larger than the drawn control: a 48-pixel icon gives a hit radius
        // of 31.2.
        float r = controlRadius(icon) * 1.3f;
        float dx = x - cx;
        float dy = y - cy;
        return dx * dx + dy * dy <= r * r;
    }

    /**
     * True when the view point lies on the decoration's content.
     */
    public boolean isInContent(float x, float y) {
        getContentBounds(bounds);
        if (bounds.isEmpty()) {
            return false;
        }
        // Mapping the touch back into content coordinates tests the true rotated shape, not an
        // axis-aligned box; a matrix that cannot be inverted, such as zero scale, counts as a
        // miss.
        Matrix inverse = new Matrix();
        if (!data.matrix.invert(inverse)) {
            return false;
        }
        point[0] = x;
        point[1] = y;
        inverse.mapPoints(point);
        return bounds.contains(point[0], point[1]);
    }

    private void startTwoPointGesture(float px, float py, float x, float y) {
        pivotX = px;
        pivotY = py;
        // Distance and angle of the moving point from the pivot; applyScaleRotate compares later
        // values with these.
        startDistance = (float) Math.hypot(x - px, y - py);
        startAngle = (float) Math.toDegrees(Math.atan2(y - py, x - px));
        startMatrix.set(data.matrix);
    }

    /**
     * Applies a scale and rotation relative to the gesture start, keeping the decoration at least
     * as large as a control.
     */
    private void applyScaleRotate(float distance, float angle, float dx, float dy) {
        // A start point on the pivot would make the ratio below a division by zero.
        if (startDistance <= 0f) {
            return;
        }
        float scale = distance / startDistance;
        getContentBounds(bounds);
        // Half the content diagonal, mapped through the start matrix, is the decoration's
        // on-screen size. Example: at density 2 the floor is 36 pixels, so a half-diagonal that
        // starts at 120 cannot scale below 0.3.
        float half = (float) Math.hypot(bounds.width(), bounds.height()) / 2f;
        float startRadius = startMatrix.mapRadius(half);
        float minRadius = controlRadius(null) * 1.5f;
        if (startRadius * scale < minRadius && startRadius > 0f) {
            scale = minRadius / startRadius;
        }
        // Scale and rotation happen about the pivot first and the translation last, so a pinch's
        // midpoint shift does not move the pivot.
        data.matrix.set(startMatrix);
        data.matrix.postScale(scale, scale, pivotX, pivotY);
        data.matrix.postRotate(angle - startAngle, pivotX, pivotY);
        data.matrix.postTranslate(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here lets the whole gesture reach the views below.
        if (!touchEnabled) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            // Every gesture starts clean, whatever mode an earlier one ended in.
            mode = MODE_NONE;
            moved = false;
            downX = lastX = x;
            downY = lastY = y;
            // Controls count only while selected and are tested before the content, so a control
            // over the content wins; where both controls overlap, delete wins.
            if (viewSelected) {
                mapCorners();
                if (hitControl(x, y, corners[0], corners[1], deleteIcon)) {
                    mode = MODE_DELETE;
                    return true;
                }
                if (hitControl(x, y, corners[4], corners[5], zoomIcon)) {
                    // The corner control turns and scales about the content centre in view
                    // coordinates, with the finger's offset from it as the start vector.
                    getContentBounds(bounds);
                    point[0] = bounds.centerX();
                    point[1] = bounds.centerY();
                    data.matrix.mapPoints(point);
                    startTwoPointGesture(point[0], point[1], x, y);
                    mode = MODE_ZOOM;
                    return true;
                }
            }
            if (isInContent(x, y)) {
                wasSelected = viewSelected;
                if (!viewSelected) {
                    setViewSelected(true);
                    if (selectionListener != null) {
                        selectionListener.onSelected(this);
                    }
                    onSelectedByUser();
                }
                mode = MODE_DRAG;
                // The down event goes to the detector here because the shared forwarding below
                // never runs for ACTION_DOWN.
                longPressDetector.onTouchEvent(event);
                return true;
            }
            // A down off the content drops the selection without calling the selection listener,
            // and returning false leaves the rest of this gesture to the views below.
            if (viewSelected) {
                setViewSelected(false);
                onDeselectedByUser();
            }
            return false;
        }
        // Events of a gesture this view did not claim at its down are left alone.
        if (mode == MODE_NONE) {
            return false;
        }
        longPressDetector.onTouchEvent(event);
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns a drag into a pinch, and another finger during a pinch
                // restarts it from the current matrix; the corner control and delete modes ignore
                // extra fingers.
                if ((mode == MODE_DRAG || mode == MODE_PINCH) && event.getPointerCount() >= 2) {
                    float mx = (event.getX(0) + event.getX(1)) / 2f;
                    float my = (event.getY(0) + event.getY(1)) / 2f;
                    // The pivot is the midpoint of the first two pointers; the distance and angle
                    // this call sets are replaced just below.
                    startTwoPointGesture(mx, my, event.getX(1), event.getY(1));
                    // The distance and angle of a pinch are measured between the two fingers.
                    startDistance = spacing(event);
                    startAngle = angle(event);
                    mode = MODE_PINCH;
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    float x = event.getX();
                    float y = event.getY();
                    // Nothing moves until the finger leaves the slop circle; after that every move
                    // is applied.
                    if (!moved && Math.hypot(x - downX, y - downY) < touchSlop) {
                        break;
                    }
                    moved = true;
                    // Each step adds the change since the last applied point; the first step after
                    // the slop covers the whole way from the down point, so the decoration stays
                    // under the finger.
                    data.matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == MODE_ZOOM) {
                    float x = event.getX();
                    float y = event.getY();
                    moved = true;
                    // The finger's distance and angle from the pivot are compared with those at
                    // the down, so moving the corner twice as far from the centre doubles the
                    // size.
                    applyScaleRotate((float) Math.hypot(x - pivotX, y - pivotY),
                            (float) Math.toDegrees(Math.atan2(y - pivotY, x - pivotX)), 0f, 0f);
                } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
                    float mx = (event.getX(0) + event.getX(1)) / 2f;
                    float my = (event.getY(0) + event.getY(1)) / 2f;
                    // The midpoint's shift from the starting pivot becomes the translation, so a
                    // pinch also moves the decoration.
                    applyScaleRotate(spacing(event), angle(event), mx - pivotX, my - pivotY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == MODE_PINCH) {
                    // Continue as a drag with the finger that stays down.
                    int up = event.getActionIndex();
                    // In later events the finger left down has index 0, which the drag reads
                    // through getX(), so starting lastX at its position avoids a jump.
                    int keep = up == 0 ? 1 : 0;
                    lastX = event.getX(keep);
                    lastY = event.getY(keep);
                    mode = MODE_DRAG;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Delete fires only when the finger lifts still on the delete control, so sliding
                // off cancels it.
                if (mode == MODE_DELETE) {
                    mapCorners();
                    if (hitControl(event.getX(), event.getY(), corners[0], corners[1], deleteIcon)) {
                        onDeleteClicked();
                    }
                } else {
                    // A tap on an already selected decoration: no drag beyond the slop, no pinch,
                    // and it was selected before this down.
                    if (mode == MODE_DRAG && !moved && wasSelected) {
                        onTappedWhileSelected();
                    }
                    notifyTouchUp();
                }
                mode = MODE_NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled delete does nothing; any other cancelled gesture still reports its
                // touch-up, since the matrix may already have changed.
                if (mode != MODE_DELETE) {
                    notifyTouchUp();
                }
                mode = MODE_NONE;
                break;
            default:
                break;
        }
        // Every event of a claimed gesture is consumed.
        return true;
    }

    private static float spacing(MotionEvent event) {
        // Uses only pointers 0 and 1; every caller checks for at least two pointers first.
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        // Angle in degrees, -180 to 180, of the line from pointer 0 to pointer 1.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
