/*
 * log ignores its context and writes the event string at info level; nothing is buffered or sent
 * anywhere else.
 */
package app.photo.editor.util;

import android.content.Context;
import android.util.Log;

/**
 * Records which home-screen features and editor tools are used, and the editor's saves. This build
 * ships no analytics SDK, so each event is written to the system log under the tag "EventLogger".
 */
public class EventLogger {

    public static void log(Context context, String event) {
        Log.i("EventLogger", event);
    }
}
