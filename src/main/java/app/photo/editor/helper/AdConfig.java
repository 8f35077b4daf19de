/*
 * isBannerEnabled returns a constant false, so a caller's banner branch never runs.
 */
package app.photo.editor.helper;

/**
 * Ad switches. This build carries no ads SDK (see BannerLoader), so banners are always off.
 */
public class AdConfig {

    public static boolean isBannerEnabled() {
        return false;
    }
}
