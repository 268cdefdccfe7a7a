/*
 * Serves as the server callback for a reported scan. onSuccess parses the body and takes its
 * "scan" object, while an unparsable body or a failed request both give null. Either way, deliver
 * posts the value to the main-thread executor. toResult, used by the caller's callback, turns that
 * value into a WaypointScanResult: null gives Failure naming the scan string, and a recorded
 * object gives Success built from it plus the matched item.
 */
package evlaria.controllers.scan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.http.api.ErrorType;
import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.content.ResultCallback;
import evlaria.logging.BringgLog;
import evlaria.models.Scan;
import evlaria.util.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to a reported scan, handed on the main thread as the scan the server recorded
 * (under "scan"), or null when it did not record it.
 */
class ScanReport implements ResponseCallback {
    private static final String TAG = "ScanReport";

    @NonNull
    private final Executors executors;
    @NonNull
    private final ResultCallback<JSONObject> callback;

    ScanReport(@NonNull Executors executors, @NonNull ResultCallback<JSONObject> callback) {
        this.executors = executors;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) {
        JSONObject scan = null;
        try {
            // optJSONObject gives null when "scan" is absent or not an object, so a readable
            // answer without it counts as not recorded.
            scan = new JSONObject(response).optJSONObject("scan");
        } catch (JSONException e) {
            BringgLog.error(TAG, "unreadable scan answer, " + e);
        }
        deliver(scan);
    }

    @Override
    public void onError(ErrorType errorType) {
        BringgLog.warn(TAG, "scan not recorded, " + errorType);
        deliver(null);
    }

    private void deliver(@Nullable JSONObject scan) {
        // Both the success and the error path reach the callback this way, so it never runs on the
        // network thread.
        executors.mainThread().execute(() -> callback.onResult(scan));
    }

    @NonNull
    static WaypointScanResult toResult(@Nullable JSONObject recorded, @NonNull Scan sent,
                                       @Nullable evlaria.models.InventoryItem item) {
        // e.g. null for scan string "A1" gives Failure("scan A1 not recorded"); the item may be
        // null on Success when the scan matched nothing.
        return recorded == null ? new WaypointScanResult.Failure("scan " + sent.getScanString() + " not recorded")
                : new WaypointScanResult.Success(new Scan(recorded), item);
    }
}
