/*
 * The constructor keeps no reference to its listener and the class has no fields, so getAngle
 * returns the constant 0f.
 */
package app.photo.core.view.gesture;

/**
 * Two-finger rotation of the editor's crop view. Nothing feeds it touch events, so its listener is
 * never called and the angle stays 0.
 */
public class RotationGesture {

    public interface RotationListener {
        void onRotate(RotationGesture gesture);
    }

    public RotationGesture(RotationListener listener) {
    }

    public float getAngle() {
        return 0f;
    }
}
