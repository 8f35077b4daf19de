package app.photo.core.helper;

import android.content.Context;
import android.util.Log;

/** Records which home-screen features are used. There is no analytics service: events go to the log. */
public class AnalyticsHelper {
    public static void logEvent(Context context, String event) {
        Log.i("Analytics", event);
    }
}
