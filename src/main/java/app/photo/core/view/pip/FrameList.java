package app.photo.core.view.pip;

/**
 * List of frames of the pip editor.
 */
public class FrameList {
}
