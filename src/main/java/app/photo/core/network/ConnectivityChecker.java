package app.photo.core.network;

import android.content.Context;

import app.photo.core.util.NetworkUtils;

/**
 * Checks whether the device is online again.
 * The start-up config fetch that should be re-run from here does not exist yet; check() only
 * answers the connectivity question.
 */
public class ConnectivityChecker {
    private final Context context;

    public ConnectivityChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean check() {
        NetworkUtils.init(context);
        return NetworkUtils.isConnected();
    }
}
