package app.photo.core.base.nav;

/** How a screen shows navigation (toolbar, back arrow). */
public enum NavigationMode {
    /** No toolbar and no back arrow. */
    NONE
}
