/*
 * Fetches the configuration on the network executor and hands either the "configuration" object or
 * a failure code to a callback. A generation counter tags each request when it starts.
 * clearOngoingRequests raises the counter, and an answer whose tag no longer matches is dropped
 * without calling the callback.
 */
package evlaria.configuration;

import androidx.annotation.NonNull;

import evlaria.SDKExecutors;
import evlaria.connection.http.api.ApiManager;
import evlaria.connection.http.callbacks.ResponseCallback;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks the server for the configuration on the network executor. Answers to requests made before
 * clearOngoingRequests are dropped.
 */
public class ConfigurationFetcher {
    public interface Callback {
        void onConfiguration(@NonNull JSONObject configuration);

        void onFailed(int statusCode);
    }

    @NonNull
    public final ApiManager api;
    @NonNull
    public final SDKExecutors executors;
    /**
     * Raised by clearOngoingRequests; each request remembers the value it had at fetch time.
     */
    private final AtomicInteger generation = new AtomicInteger();

    public ConfigurationFetcher(@NonNull ApiManager api, @NonNull SDKExecutors executors) {
        this.api = api;
        this.executors = executors;
    }

    public void fetch(@NonNull Callback callback) {
        // Read before the request is queued, so a clear that happens while the request still waits
        // on the executor cancels it too.
        int requestGeneration = generation.get();
        executors.network().execute(() -> api.getConfiguration(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject configuration = response == null ? null : response.optJSONObject("configuration");
                // Example: tag 3 is taken at fetch, a clear raises the counter to 4, then the
                // answer arrives and is dropped, so the callback never hears of it.
                if (requestGeneration != generation.get()) {
                    return;
                }
                // An answer that is null or has no "configuration" object is reported as a failure
                // with status 0.
                if (configuration == null) {
                    callback.onFailed(0);
                } else {
                    callback.onConfiguration(configuration);
                }
            }

            @Override
            public void onError(int statusCode, int responseCode, String message) {
                if (requestGeneration == generation.get()) {
                    callback.onFailed(statusCode);
                }
            }
        }));
    }

    public void clearOngoingRequests() {
        generation.incrementAndGet();
    }
}
