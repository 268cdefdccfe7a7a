/*
 * Looks a run up in three tiers: first the concurrent map, then the database on the disk executor,
 * then the server on the network executor. The server is only asked while the shift state says on
 * shift. A database hit is cached in the map. A server hit goes through updateRun, which caches it
 * and queues a database save. isRunStarted and hasActiveRun read only the map, so a run counts
 * only once getRun or updateRun has put it there. clear empties both the map and the database.
 */
package evlaria.content;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import evlaria.connection.http.api.ApiManager;
import evlaria.location.ActiveRunProvider;
import evlaria.logging.BringgLog;
import evlaria.providers.ShiftStateProvider;
import evlaria.storage.content.SdkDbStorage;
import evlaria.util.Executors;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The runs (planned routes) the driver's tasks belong to: kept in memory and in the database, and
 * fetched from the server, while on shift, when neither has the run.
 */
public class RunDataProvider implements ActiveRunProvider {
    private static final String TAG = "RunDataProvider";

    @NonNull
    private final ShiftStateProvider shiftStateProvider;
    @NonNull
    private final SdkDbStorage storage;
    @NonNull
    private final ApiManager api;
    @NonNull
    private final Executors executors;
    @NonNull
    private final Map<Long, JSONObject> runs = new ConcurrentHashMap<>();

    public RunDataProvider(@NonNull ShiftStateProvider shiftStateProvider, @NonNull SdkDbStorage storage,
                           @NonNull ApiManager api, @NonNull Executors executors) {
        this.shiftStateProvider = shiftStateProvider;
        this.storage = storage;
        this.api = api;
        this.executors = executors;
    }

    /** Hands the run (null when it cannot be had) to the callback on the main thread. */
    public void getRun(long runId, @NonNull ResultCallback<JSONObject> callback) {
        // A cache hit calls back at once on the calling thread. Every other path posts its answer
        // to the main thread.
        JSONObject run = runs.get(runId);
        if (run != null) {
            callback.onResult(run);
            return;
        }
        executors.disk().execute(() -> {
            JSONObject stored = storage.getRunJson(runId);
            if (stored != null) {
                runs.put(runId, stored);
                executors.mainThread().execute(() -> callback.onResult(stored));
            } else if (shiftStateProvider.isOnShift()) {
                executors.network().execute(() -> {
                    JSONObject remote = fetch(runId);
                    // The server's answer may be null. It is passed on as is and nothing is cached
                    // for it.
                    executors.mainThread().execute(() -> callback.onResult(remote));
                });
            } else {
                BringgLog.info(TAG, "not on shift, run " + runId + " not fetched");
                executors.mainThread().execute(() -> callback.onResult(null));
            }
        });
    }

    @WorkerThread
    @Nullable
    private JSONObject fetch(long runId) {
        JSONObject run = api.getRun(runId);
        if (run != null) {
            updateRun(run);
        }
        return run;
    }

    /** Keeps the run as the server sent it. */
    public void updateRun(@NonNull JSONObject run) {
        // A run without "id" gets 0 from optLong and is kept under key 0.
        long runId = run.optLong("id");
        runs.put(runId, run);
        // The map changes at once and the save is only queued, so a read right after sees the run
        // before the database does.
        executors.disk().execute(() -> storage.saveRun(run));
    }

    public boolean isRunStarted(long runId) {
        JSONObject run = runs.get(runId);
        // Started means a non-null start_time and an end_time that is null or absent. For example,
        // {start_time: 5, end_time: null} is started and {start_time: 5, end_time: 9} is not. A
        // run not in memory is never started.
        return run != null && !run.isNull("start_time") && run.has("start_time")
                && (run.isNull("end_time") || !run.has("end_time"));
    }

    @Override
    public boolean hasActiveRun() {
        for (JSONObject run : runs.values()) {
            // Stops at the first started run. With no runs in memory the answer is false.
            if (isRunStarted(run.optLong("id"))) {
                return true;
            }
        }
        return false;
    }

    /** Drops the runs from memory and from the database. */
    public void clear() {
        runs.clear();
        // Memory is emptied at once, while the database clear runs later on the disk executor.
        executors.disk().execute(storage::clearRuns);
    }
}
