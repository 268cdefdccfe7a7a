/*
 * Filters a geofence transition and dispatches it to a single listener. It passes only while on
 * shift and while the geofence id is still among the listener's current ids. The coordinates then
 * class it as a home or a task geofence. A task transition needs an open waypoint and always
 * reports a silent check first. An enter goes to onRegionEnter, with an alert for a waypoint not
 * yet checked in, and anything else goes to onRegionExit.
 */
package evlaria.location.geofence;

import androidx.annotation.NonNull;

import evlaria.logging.BringgLog;
import evlaria.models.Home;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;
import evlaria.providers.ConfigProvider;
import evlaria.providers.ShiftStateProvider;
import evlaria.providers.TaskProvider;

import java.util.Collection;
import java.util.List;

/**
 * Turns the geofence transitions the region detection confirmed into waypoint and home events:
 * a silent check-in or check-out report, the enter or exit event, and an alert on entering a
 * waypoint not yet checked in.
 */
public class GeofenceEventHandler {
    public static final String TAG = "GeofenceEventHandler";

    /** Where the handled transitions go. */
    public interface BringgGeofenceListener {
        void onRegionEnter(@NonNull WayPointTransitionData wayPointTransitionData);

        void onRegionExit(@NonNull WayPointTransitionData wayPointTransitionData);

        void reportSilentCheck(@NonNull WayPointTransitionData wayPointTransitionData);

        void showGeofenceAlert(@NonNull WayPointTransitionData wayPointTransitionData);

        @NonNull
        Collection<String> getCurrentGeofenceIds();

        boolean isHomeCoordinates(List<Home> homes, double latitude, double longitude);
    }

    @NonNull
    public final ConfigProvider configProvider;
    @NonNull
    public final TaskProvider taskProvider;
    @NonNull
    public final ShiftStateProvider shiftStateProvider;
    @NonNull
    public final BringgGeofenceListener listener;

    public GeofenceEventHandler(@NonNull ConfigProvider configProvider, @NonNull TaskProvider taskProvider,
                                @NonNull ShiftStateProvider shiftStateProvider,
                                @NonNull BringgGeofenceListener listener) {
        this.configProvider = configProvider;
        this.taskProvider = taskProvider;
        this.shiftStateProvider = shiftStateProvider;
        this.listener = listener;
    }

    /** The driver entered (WayPointTransitionData.TRANSITION_ENTER) or left the geofence. */
    public void onTransition(@NonNull BringgGeofence geofence, int transition) {
        if (!shiftStateProvider.isOnShift()) {
            BringgLog.info(TAG, "ignoring transition of " + geofence.getId() + " while off shift");
            return;
        }
        // A transition can arrive after its geofence was removed. The listener's current ids
        // decide, not the geofence object passed in.
        if (!listener.getCurrentGeofenceIds().contains(geofence.getId())) {
            BringgLog.info(TAG, "ignoring transition of " + geofence.getId() + ", it is no longer registered");
            return;
        }
        // Home is decided by coordinates against the configured homes. A waypoint at a home's
        // location is therefore treated as home and skips the waypoint checks.
        boolean home = listener.isHomeCoordinates(configProvider.getConfiguration().getHomeList(),
                geofence.getLatitude(), geofence.getLongitude());
        // The time is when the transition is handled, not when the device crossed.
        WayPointTransitionData data = new WayPointTransitionData(geofence, transition, home, System.currentTimeMillis());
        Waypoint waypoint = null;
        if (!home) {
            Task task = taskProvider.getTaskById(geofence.getTaskId());
            waypoint = task == null ? null : task.getWayPointById(geofence.getWayPointId());
            // A missing task, a missing waypoint or a done waypoint each drop the transition
            // before anything is reported.
            if (waypoint == null || waypoint.isDone()) {
                BringgLog.info(TAG, "ignoring transition of " + geofence.getId() + ", no open waypoint for it");
                return;
            }
            // Sent for enter and exit alike, before the region event.
            listener.reportSilentCheck(data);
        }
        BringgLog.info(TAG, "handling " + data);
        // Whatever isEnterTransition rejects goes to onRegionExit.
        if (data.isEnterTransition()) {
            listener.onRegionEnter(data);
            // Home transitions never alert, since waypoint stays null for them.
            if (waypoint != null && !waypoint.isCheckedIn()) {
                listener.showGeofenceAlert(data);
            }
        } else {
            listener.onRegionExit(data);
        }
    }
}
