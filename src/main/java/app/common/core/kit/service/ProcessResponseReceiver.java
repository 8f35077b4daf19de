/*
 * Turns the process-response broadcast into listener calls. onReceive drops the broadcast until a
 * listener is set, checks the action, and reads the status extra to choose between onProcessStart
 * and onProcessSuccess.
 */
package app.common.core.kit.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the start-up process broadcast ("com.frmart.photoframe.PROCESS_RESPONSE"). Its int
 * extra "status" is STATUS_START when the process begins and STATUS_SUCCESS (also the default)
 * when it has filled the app config.
 */
public class ProcessResponseReceiver extends BroadcastReceiver {
    public static final String ACTION_PROCESS_RESPONSE = "com.frmart.photoframe.PROCESS_RESPONSE";
    public static final String EXTRA_STATUS = "status";
    public static final int STATUS_START = 0;
    public static final int STATUS_SUCCESS = 1;

    public interface Listener {
        void onProcessStart();

        void onProcessSuccess();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before setListener are dropped, not queued, so a status sent
        // before that call is lost.
        if (listener == null || intent == null || !ACTION_PROCESS_RESPONSE.equals(intent.getAction())) {
            return;
        }
        // Only STATUS_START goes to onProcessStart. A missing extra reads as STATUS_SUCCESS, and
        // any other value, such as 5, also ends in onProcessSuccess.
        if (intent.getIntExtra(EXTRA_STATUS, STATUS_SUCCESS) == STATUS_START) {
            listener.onProcessStart();
        } else {
            listener.onProcessSuccess();
        }
    }
}
