/*
 * Takes route results delivered through the realtime response listener and applies them task by
 * task to the in-memory task store. Each object in the result's "tasks" array is passed to the
 * task memory updater in array order. The driver's last location is logged alongside. A result
 * without the array is logged and ignored. onShiftEnded only logs how many tasks are still held.
 */
package evlaria.controllers.routeoptimization;

import androidx.annotation.NonNull;

import evlaria.connection.http.api.ApiManager;
import evlaria.connection.realtime.api.RouteOptimizationResponseListener;
import evlaria.content.tasks.TaskMemoryUpdater;
import evlaria.location.updates.LocationManager;
import evlaria.logging.BringgLog;
import evlaria.providers.TaskProvider;
import evlaria.util.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Orders the driver's open tasks into a route from the driver's location, through the server; the
 * server's answer comes over the realtime connection.
 */
public class BringgRouteOptimizer implements RouteOptimizer, RouteOptimizationResponseListener {
    public static final String TAG = "BringgRouteOptimizer";

    @NonNull
    public final TaskProvider taskProvider;
    @NonNull
    public final LocationManager locationManager;
    @NonNull
    public final ApiManager apiManager;
    @NonNull
    public final TaskMemoryUpdater taskMemoryUpdater;
    @NonNull
    public final Executors executors;

    public BringgRouteOptimizer(@NonNull TaskProvider taskProvider, @NonNull LocationManager locationManager,
                                @NonNull ApiManager apiManager, @NonNull TaskMemoryUpdater taskMemoryUpdater,
                                @NonNull Executors executors) {
        this.taskProvider = taskProvider;
        this.locationManager = locationManager;
        this.apiManager = apiManager;
        this.taskMemoryUpdater = taskMemoryUpdater;
        this.executors = executors;
    }

    /** The server's route: its tasks, with their new order, replace those held in memory. */
    @Override
    public void onRouteOptimizationResult(@NonNull JSONObject result) {
        // optJSONArray gives null both when "tasks" is missing and when it is not an array.
        JSONArray tasks = result.optJSONArray("tasks");
        if (tasks == null) {
            BringgLog.warn(TAG, "route optimization result without tasks");
            return;
        }
        // Entries that are not objects are skipped, but the logged count is the full array length.
        // e.g. [object, 5, object] applies two tasks and logs "route of 3 tasks".
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject task = tasks.optJSONObject(i);
            if (task != null) {
                taskMemoryUpdater.onTaskFetched(task);
            }
        }
        BringgLog.info(TAG, "route of " + tasks.length() + " tasks applied, driver at " + locationManager.getLastLocation());
    }

    /**
     * Logs only; no task or route state is cleared here.
     */
    public void onShiftEnded() {
        BringgLog.info(TAG, "shift ended, " + taskProvider.getTaskCount() + " tasks left unrouted");
    }
}
