/*
 * Keeps the capture state in one static field shared by all callers, starting at IDLE.
 */
package app.photo.core.camera;

/** Whether the last camera capture has produced its picture. */
public enum CameraState {
    IDLE,
    READY;

    public static CameraState current = IDLE;
}
