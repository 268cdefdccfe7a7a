/*
 * Asks the server, through ApiManager, to share the driver's location for one task and waypoint,
 * and serves as the request's own response callback. Every outcome is posted to a Handler on the
 * main looper. This way the ShareLocationCallback runs on the main thread, whichever thread
 * delivers the answer.
 */
package com.galvoria.client.ui.asyncTasks;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import evlaria.connection.http.api.ApiManager;
import evlaria.connection.http.api.ErrorType;
import evlaria.connection.http.callbacks.ResponseCallback;

/** Sends the driver's location to the customer of a waypoint; the outcome comes on the main thread. */
public class ShareLocationTask implements ResponseCallback {
    public interface ShareLocationCallback {
        void onShareLocationSuccess();

        void onShareLocationFailed(@Nullable String message);
    }

    @NonNull
    public final ShareLocationCallback callback;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public ShareLocationTask(@NonNull ShareLocationCallback callback) {
        this.callback = callback;
    }

    public void execute(@NonNull ApiManager api, long taskId, long wayPointId) {
        api.shareLocation(taskId, wayPointId, this);
    }

    @Override
    public void onSuccess(JSONObject response) {
        mainThread.post(callback::onShareLocationSuccess);
    }

    @Override
    public void onError(ErrorType errorType) {
        // This kind of error carries no message, so the callback gets null.
        mainThread.post(() -> callback.onShareLocationFailed(null));
    }

    @Override
    public void onError(int statusCode, int responseCode, String message) {
        // The server's message is passed on, and the status and response codes are dropped.
        mainThread.post(() -> callback.onShareLocationFailed(message));
    }
}
