/*
 * Plain holder for one house ad from the ad server. Nothing in this class assigns its fields, so
 * each holds whatever the code that builds it sets, and a field left unset reads as null.
 */
package app.photo.core.model;

/** A house ad from the app's own ad server: an app to promote and how to show it. */
public class NativeAd {
    private String packageName;
    private String advertiserName;
    private String iconUrl;
    private String coverUrl;
    private String headline;
    private String callToAction;

    /** Package of the promoted app, opened in the store on a tap. */
    public String getPackageName() {
        return packageName;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getHeadline() {
        return headline;
    }

    public String getCallToAction() {
        return callToAction;
    }
}
