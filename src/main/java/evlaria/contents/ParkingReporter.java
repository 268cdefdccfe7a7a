/*
 * Listens for parking state changes and remembers the waypoint of the latest geofence entry. It
 * queues one server report per driving or parked state on its own single background thread, so
 * reports go out one at a time, in the order the states arrived.
 */
package evlaria.contents;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.http.api.ApiManager;
import evlaria.location.geofence.WayPointTransitionData;
import evlaria.location.parking_detection.ParkingState;
import evlaria.location.parking_detection.ParkingStateChangedListener;
import evlaria.logging.BringgLog;
import evlaria.providers.LocationWaypointProvider;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Sends each parking and driving decision of the parking detector to the server, with the waypoint
 * whose geofence the driver entered last.
 */
public class ParkingReporter implements ParkingStateChangedListener {
    public static final String TAG = "ParkingReporter";

    @NonNull
    public final ApiManager apiManager;
    private final Executor executor = Executors.newSingleThreadExecutor();
    @Nullable
    public volatile LocationWaypointProvider locationWaypointProvider;
    /**
     * Null until the first geofence entry; a parking reported before then carries no waypoint.
     */
    @Nullable
    private volatile Long lastEnteredWayPointId;

    public ParkingReporter(@NonNull ApiManager apiManager) {
        this.apiManager = apiManager;
    }

    public void setLocationWaypointProvider(@Nullable LocationWaypointProvider locationWaypointProvider) {
        this.locationWaypointProvider = locationWaypointProvider;
    }

    public void onGeofenceRegionEntered(@NonNull WayPointTransitionData wayPointTransitionData) {
        lastEnteredWayPointId = wayPointTransitionData.getTransitionWayPointId();
    }

    @Override
    public void onParkingStateChanged(@NonNull ParkingState state) {
        // Unknown states are not reported at all.
        if (state == ParkingState.UNKNOWN) {
            return;
        }
        // Read now rather than inside the task, so a geofence entered after this change does not
        // alter this report. Driving reports never carry a waypoint.
        Long wayPointId = state == ParkingState.PARKED ? lastEnteredWayPointId : null;
        executor.execute(() -> {
            // A failed report is only logged; it is not retried.
            if (!apiManager.reportParking(state == ParkingState.PARKED, null, wayPointId)) {
                BringgLog.warn(TAG, "parking report failed, state=" + state);
            }
        });
    }
}
