/*
 * Applies a run pushed by the server to RunDataProvider. When the update moves the run from not
 * started to started, it starts location updates, with a permission check.
 */
package evlaria.content.runs;

import androidx.annotation.NonNull;

import evlaria.content.RunDataProvider;
import evlaria.location.updates.LocationManager;
import evlaria.logging.BringgLog;

import org.json.JSONObject;

/** Run updates the server pushes: the run is kept, and a started run gets the location updates going. */
public class RunsUpdatesHandler {
    private static final String TAG = "RunsUpdatesHandler";

    @NonNull
    private final RunDataProvider runDataProvider;
    @NonNull
    private final LocationManager locationManager;

    public RunsUpdatesHandler(@NonNull RunDataProvider runDataProvider, @NonNull LocationManager locationManager) {
        this.runDataProvider = runDataProvider;
        this.locationManager = locationManager;
    }

    public void onRunUpdated(@NonNull JSONObject run) {
        // A run without an id is read as id 0.
        long runId = run.optLong("id");
        // The started state is read before updateRun so that a change can be detected. For
        // example, not started before and started after starts location updates, while a run
        // already started stays as it is, so a second update to a started run does not start them
        // again.
        boolean wasStarted = runDataProvider.isRunStarted(runId);
        runDataProvider.updateRun(run);
        if (!wasStarted && runDataProvider.isRunStarted(runId)) {
            BringgLog.info(TAG, "run " + runId + " started, starting location updates");
            locationManager.updateAndStartLocationWithPermissionCheck();
        }
    }
}
