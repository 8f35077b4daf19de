/*
 * Tracks one gesture at a time in plain fields. ACTION_DOWN records the start point and arms
 * possibleTap. Moving past the slop, a second finger or a cancel disarms it. ACTION_UP decides the
 * tap and always disarms. The view must pass every event of a gesture in order for this state to
 * stay right.
 */
package app.blur.widget.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Finds taps in the touch events of a view: a finger that goes up near where it went down, within
 * the tap timeout, with no second finger. Each tap is reported to the listener.
 */
public class TouchHandler {

    public interface OnTapListener {
        void onTap(float x, float y);
    }

    private final OnTapListener listener;
    private final float touchSlop;
    private final long tapTimeout;
    private float downX;
    private float downY;
    private long downTime;
    private boolean possibleTap;

    public TouchHandler(Context context, OnTapListener listener) {
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The long-press timeout serves as the limit, so a press held longer than that is not a
        // tap.
        this.tapTimeout = ViewConfiguration.getLongPressTimeout();
    }

    /**
     * Returns true when this event completed a tap.
     */
    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = event.getEventTime();
                possibleTap = true;
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                possibleTap = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Once the finger strays past the slop, the tap is lost even if the finger comes
                // back. With a 24 px slop, a move of (10, 20) is 22.4 px away and keeps the tap,
                // while (20, 20) is 28.3 px away and drops it.
                if (possibleTap && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    possibleTap = false;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // The distance is checked again because the up point may not have arrived in a
                // MOVE. Time is measured between event times, so how late the events are handled
                // does not matter.
                boolean tap = possibleTap && event.getEventTime() - downTime <= tapTimeout
                        && Math.hypot(event.getX() - downX, event.getY() - downY) <= touchSlop;
                possibleTap = false;
                if (tap && listener != null) {
                    listener.onTap(event.getX(), event.getY());
                }
                // The result is returned even with no listener set, so the caller can still
                // consume the event.
                return tap;
            default:
                return false;
        }
    }
}
