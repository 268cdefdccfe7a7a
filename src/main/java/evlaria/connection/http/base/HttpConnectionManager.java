package evlaria.connection.http.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.JsonObject;

import evlaria.connection.http.callbacks.HttpResponseCallback;
import evlaria.connection.http.callbacks.ProgressListener;
import evlaria.connection.http.models.WrappedResponse;

/**
 * Sends API requests to the selected server. Paths are relative to the server's base URL. The
 * plain calls block and return the response; the "ByQueue" calls go through the request queue and
 * answer through their callback (which may be null). A lower priority value is sent first.
 */
public interface HttpConnectionManager {

    /** @param retries how many more times a request that failed to connect is sent again */
    @WorkerThread
    @NonNull
    WrappedResponse sendAPIGetRequest(@NonNull String path, int retries);

    @WorkerThread
    @NonNull
    WrappedResponse sendAPIPostRequest(@NonNull String path, @NonNull JsonObject params, int retries);

    void sendAPIGetRequestByQueue(@NonNull String path, boolean priority, @Nullable HttpResponseCallback callback);

    void sendAPIPostRequestByQueue(@NonNull String path, @NonNull JsonObject params, long priority,
                                   @Nullable HttpResponseCallback callback);

    void sendAPIPutRequestByQueue(@NonNull String path, @NonNull JsonObject params, long priority,
                                  @Nullable HttpResponseCallback callback);

    void sendAPIDeleteRequestByQueue(@NonNull String path, @NonNull JsonObject params,
                                     @Nullable HttpResponseCallback callback);

    void uploadImageMultipartPostByQueue(@NonNull String path, @NonNull String fileField, @NonNull byte[] file,
                                         @NonNull JsonObject params, @Nullable ProgressListener progressListener,
                                         @Nullable HttpResponseCallback callback);
}
