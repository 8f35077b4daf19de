package app.photo.core.view.gesture;

import android.view.MotionEvent;

/**
 * Two-finger rotation detector. Feed it the touch events of a view through
 * {@link #onTouchEvent(MotionEvent)}; while two fingers are down the listener hears of every move,
 * and {@link #getAngle()} gives the turn since the second finger went down, in degrees, in -180..180
 * (positive = counter-clockwise on screen).
 */
public class RotationGesture {

    public interface RotationListener {
        void onRotate(RotationGesture gesture);
    }

    private static final int INVALID_POINTER = -1;

    private final RotationListener listener;
    private int firstPointerId = INVALID_POINTER;
    private int secondPointerId = INVALID_POINTER;
    private float startX1;
    private float startY1;
    private float startX2;
    private float startY2;
    private float angle;

    public RotationGesture(RotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstPointerId = event.getPointerId(event.getActionIndex());
                secondPointerId = INVALID_POINTER;
                angle = 0f;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (secondPointerId != INVALID_POINTER || firstPointerId == INVALID_POINTER) {
                    break;
                }
                secondPointerId = event.getPointerId(event.getActionIndex());
                int i1 = event.findPointerIndex(firstPointerId);
                int i2 = event.findPointerIndex(secondPointerId);
                if (i1 < 0 || i2 < 0) {
                    secondPointerId = INVALID_POINTER;
                    break;
                }
                startX1 = event.getX(i1);
                startY1 = event.getY(i1);
                startX2 = event.getX(i2);
                startY2 = event.getY(i2);
                angle = 0f;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (firstPointerId == INVALID_POINTER || secondPointerId == INVALID_POINTER) {
                    break;
                }
                int i1 = event.findPointerIndex(firstPointerId);
                int i2 = event.findPointerIndex(secondPointerId);
                if (i1 < 0 || i2 < 0) {
                    break;
                }
                angle = angleBetweenLines(startX1, startY1, startX2, startY2,
                        event.getX(i1), event.getY(i1), event.getX(i2), event.getY(i2));
                if (listener != null) {
                    listener.onRotate(this);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int id = event.getPointerId(event.getActionIndex());
                if (id == firstPointerId || id == secondPointerId) {
                    secondPointerId = INVALID_POINTER;
                    if (id == firstPointerId) {
                        firstPointerId = INVALID_POINTER;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstPointerId = INVALID_POINTER;
                secondPointerId = INVALID_POINTER;
                break;
            default:
                break;
        }
        return true;
    }

    private static float angleBetweenLines(float sx1, float sy1, float sx2, float sy2,
                                           float fx1, float fy1, float fx2, float fy2) {
        double start = Math.atan2(sy1 - sy2, sx1 - sx2);
        double now = Math.atan2(fy1 - fy2, fx1 - fx2);
        float degrees = (float) Math.toDegrees(start - now) % 360f;
        if (degrees < -180f) {
            degrees += 360f;
        }
        if (degrees > 180f) {
            degrees -= 360f;
        }
        return degrees;
    }
}
