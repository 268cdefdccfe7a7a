/*
 * Sends a start or end action for a run on the network executor. The callback always runs on the
 * main thread, with true when the server answered with a run and false otherwise.
 */
package evlaria.content.runs;

import androidx.annotation.NonNull;

import evlaria.connection.http.api.ApiManager;
import evlaria.content.ResultCallback;
import evlaria.logging.BringgLog;
import evlaria.util.Executors;

import org.json.JSONObject;

/** Sends the driver's run actions to the server; the answers come back on the main thread. */
public class RunActionsExecutor implements RunActions {
    private static final String TAG = "RunActionsExecutor";

    @NonNull
    private final ApiManager api;
    @NonNull
    private final Executors executors;

    public RunActionsExecutor(@NonNull ApiManager api, @NonNull Executors executors) {
        this.api = api;
        this.executors = executors;
    }

    @Override
    public void startRun(long runId, @NonNull ResultCallback<Boolean> callback) {
        send(runId, "start", callback);
    }

    @Override
    public void endRun(long runId, @NonNull ResultCallback<Boolean> callback) {
        send(runId, "end", callback);
    }

    private void send(long runId, @NonNull String action, @NonNull ResultCallback<Boolean> callback) {
        // Both public methods share this path and differ only in the action string, "start" or
        // "end". A refusal is logged, yet the callback still runs, with false, so the caller
        // always gets an answer.
        executors.network().execute(() -> {
            JSONObject run = api.updateRunState(runId, action);
            if (run == null) {
                BringgLog.warn(TAG, "run " + runId + " " + action + " refused");
            }
            executors.mainThread().execute(() -> callback.onResult(run != null));
        });
    }
}
