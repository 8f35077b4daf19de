/*
 * Builds a Retrofit service for each request from the request's own URL and runs the call
 * asynchronously. Results arrive on the main thread through MAIN_THREAD. requestAds and
 * requestConfig differ only in the endpoint and response type.
 */
package app.photo.core.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import app.photo.core.model.TopicResponse;
import app.photo.core.util.AppConfig;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

/** Requests to the app's servers. Every callback runs on the main thread. */
public class ApiClient {

    interface AdService {
        @GET
        Call<TopicResponse> getAds(@Url String url);

        @GET
        Call<AppConfig.Response> getConfig(@Url String url);
    }

    /**
     * Posts every Retrofit callback to the main looper, so callers can touch views in onResponse
     * and onFailure.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    /** Fetches the house ads from serverUrl (a full http(s) URL answering a TopicResponse JSON). */
    public static void requestAds(Callback<TopicResponse> callback, String serverUrl) {
        service(serverUrl).getAds(serverUrl).enqueue(callback);
    }

    /** Fetches the app's start-up config from url (a full http(s) URL answering an AppConfig.Response JSON). */
    public static void requestConfig(Callback<AppConfig.Response> callback, String url) {
        service(url).getConfig(url).enqueue(callback);
    }

    private static AdService service(String serverUrl) {
        Uri uri = Uri.parse(serverUrl);
        // Retrofit needs a base URL ending in a slash; scheme plus authority (host, and port when
        // present) gives it, and @Url then supplies the full request address.
        String baseUrl = uri.getScheme() + "://" + uri.getEncodedAuthority() + "/";
        // A new Retrofit instance is built for every request.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .build();
        return retrofit.create(AdService.class);
    }
}
