/*
 * Answers whether the active network is connected, using the context stored by init. Before init,
 * or when the connectivity service or active network is missing, the answer is false.
 */
package app.photo.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    private static Context appContext;

    /** Called once by the first screen (BaseActivity) so isConnected() needs no Context. */
    public static void init(Context context) {
        // Keeping the application context rather than the passed one avoids holding on to a
        // screen.
        appContext = context.getApplicationContext();
    }

    public static boolean isConnected() {
        if (appContext == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
