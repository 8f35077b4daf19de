/*
 * Starts the config download only when the network is up and copies a non-null answer into
 * AppConfig's static fields. Whether the request worked or not, it ends with an in-app broadcast,
 * so screens that wait for the config always continue.
 */
package app.photo.core.network;

import android.content.Context;
import android.content.Intent;

import app.common.core.kit.service.ProcessResponseReceiver;
import app.photo.core.api.ApiClient;
import app.photo.core.util.AppConfig;
import app.photo.core.util.NetworkUtils;
import beautyroom.easy.blur.photo.auto.background.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs the start-up config fetch when the device is online: the home screen starts it at launch
 * and again when the connection comes back.
 */
public class ConnectivityChecker {
    private final Context context;

    public ConnectivityChecker(Context context) {
        // The application context is kept because the Retrofit callback can run after the calling
        // activity is gone.
        this.context = context.getApplicationContext();
    }

    /**
     * Offline it does nothing and answers false. Online it fetches the config from
     * R.string.config_server_url, fills AppConfig and sends the
     * "com.frmart.photoframe.PROCESS_RESPONSE" broadcast to this app; a failed fetch leaves AppConfig
     * as it was (updateState -1 at first, so the next launch fetches again) and still sends it.
     */
    public boolean check() {
        NetworkUtils.init(context);
        if (!NetworkUtils.isConnected()) {
            return false;
        }
        // The request is asynchronous: check returns true once it is queued, before AppConfig is
        // filled, so callers must wait for the broadcast rather than read AppConfig right after.
        ApiClient.requestConfig(new Callback<AppConfig.Response>() {
            @Override
            public void onResponse(Call<AppConfig.Response> call, Response<AppConfig.Response> response) {
                AppConfig.Response config = response.body();
                // A null body, as Retrofit gives for an error status, is handled like a failure:
                // the old values stay, but the broadcast still goes out.
                if (config != null) {
                    AppConfig.adConfig = config.adConfig;
                    AppConfig.shopData = config.shopData;
                    AppConfig.updateState = config.updateState;
                }
                sendProcessResponse();
            }

            @Override
            public void onFailure(Call<AppConfig.Response> call, Throwable t) {
                sendProcessResponse();
            }
        }, context.getString(R.string.config_server_url) + "config.json");
        return true;
    }

    private void sendProcessResponse() {
        Intent intent = new Intent(ProcessResponseReceiver.ACTION_PROCESS_RESPONSE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
