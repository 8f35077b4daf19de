package app.blur.config;

/**
 * Settings of the frame editor screen.
 */
public class EditorConfig {
}
