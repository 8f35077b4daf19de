package app.editor.core.tracking;

import android.content.Context;
import android.util.Log;

/**
 * Save events ("Frame-SaveNormal", "Frame-SaveQuit"). This build ships no analytics SDK, so each
 * event is written to the system log under the tag "Analytics".
 */
public class Analytics {

    public static void logEvent(Context context, String event) {
        Log.i("Analytics", event);
    }
}
