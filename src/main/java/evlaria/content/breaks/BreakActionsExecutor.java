/*
 * Both actions go through send, which refuses off shift and otherwise makes a network request with
 * the action name and the last known location. A null reply reports null. Otherwise the reply is
 * parsed into a Break and saved on the network thread. Then, on the main thread, it is put in the
 * break provider before the callback runs, so the callback already sees the provider updated.
 */
package evlaria.content.breaks;

import androidx.annotation.NonNull;

import evlaria.connection.http.api.ApiManager;
import evlaria.content.ResultCallback;
import evlaria.content.tasks.TaskMemoryUpdater;
import evlaria.location.updates.LocationManager;
import evlaria.logging.BringgLog;
import evlaria.models.Break;
import evlaria.providers.BreakProvider;
import evlaria.providers.ShiftStateProvider;
import evlaria.storage.content.SdkDbStorage;
import evlaria.util.Executors;

import org.json.JSONObject;

/**
 * Sends the start or end of a break, with where the driver is, and keeps the break as the server
 * answers it in memory and in the database.
 */
public class BreakActionsExecutor implements BreakActions {
    private static final String TAG = "BreakActionsExecutor";

    @NonNull
    private final BreakProvider breakProvider;
    @NonNull
    private final ApiManager api;
    @NonNull
    private final SdkDbStorage storage;
    @NonNull
    private final ShiftStateProvider shiftStateProvider;
    @NonNull
    private final LocationManager locationManager;
    @NonNull
    private final Executors executors;

    public BreakActionsExecutor(@NonNull BreakProvider breakProvider, @NonNull ApiManager api,
                                @NonNull SdkDbStorage storage, @NonNull TaskMemoryUpdater taskMemoryUpdater,
                                @NonNull ShiftStateProvider shiftStateProvider, @NonNull LocationManager locationManager,
                                @NonNull Executors executors) {
        this.breakProvider = breakProvider;
        this.api = api;
        this.storage = storage;
        this.shiftStateProvider = shiftStateProvider;
        this.locationManager = locationManager;
        this.executors = executors;
    }

    @Override
    public void startBreak(long breakId, @NonNull ResultCallback<Break> callback) {
        // The action names "start" and "end" go to the API as is.
        send(breakId, "start", callback);
    }

    @Override
    public void endBreak(long breakId, @NonNull ResultCallback<Break> callback) {
        send(breakId, "end", callback);
    }

    private void send(long breakId, @NonNull String action, @NonNull ResultCallback<Break> callback) {
        // Off shift the callback gets null at once on the calling thread, while every other
        // outcome arrives on the main thread.
        if (!shiftStateProvider.isOnShift()) {
            BringgLog.warn(TAG, "not on shift, break " + breakId + " " + action + " not sent");
            callback.onResult(null);
            return;
        }
        executors.network().execute(() -> {
            JSONObject json = api.updateBreakState(breakId, action, locationManager.getLastLocation());
            if (json == null) {
                BringgLog.warn(TAG, "break " + breakId + " " + action + " refused");
                executors.mainThread().execute(() -> callback.onResult(null));
                return;
            }
            Break updated = new Break(json);
            // Saved under the requested breakId, not an id read from the reply, with the reply
            // JSON as the stored body.
            storage.saveBreak(breakId, json);
            executors.mainThread().execute(() -> {
                // The provider changes on the main thread, just before the caller is told.
                breakProvider.updateBreak(updated);
                callback.onResult(updated);
            });
        });
    }
}
