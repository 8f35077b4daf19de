/*
 * One callback a screen implements so it can be asked to load its content again.
 */
package app.common.core.kit.ads;

/** A screen that can load its content again when asked (e.g. from a "retry" row). */
public interface ScreenContract {
    void onRetryRequested();
}
