/*
 * Three public entry points each name an event and feed one private report method. That method
 * drops the event off shift and works out whether the waypoint has a geofence. It then logs the
 * details and calls the API manager directly with the event.
 */
package evlaria.contents;

import androidx.annotation.NonNull;

import evlaria.connection.http.api.ApiManager;
import evlaria.location.geofence.BringgGeofenceProvider;
import evlaria.logging.BringgLog;
import evlaria.providers.ShiftStateProvider;

/**
 * Tells the server of the task starts, check-ins and check-outs the SDK did by itself (auto start,
 * geofence transitions), without the driver's action. Nothing is reported off shift.
 */
public class TaskSilentReporterProvider {
    private static final String TAG = "TaskSilentReporterProvider";

    @NonNull
    private final ApiManager apiManager;
    @NonNull
    private final ShiftStateProvider shiftStateProvider;
    @NonNull
    private final Object taskGeofenceGenerator;
    @NonNull
    private final BringgGeofenceProvider geofenceProvider;

    public TaskSilentReporterProvider(@NonNull ApiManager apiManager, @NonNull ShiftStateProvider shiftStateProvider,
                                      @NonNull Object taskGeofenceGenerator,
                                      @NonNull BringgGeofenceProvider geofenceProvider) {
        this.apiManager = apiManager;
        this.shiftStateProvider = shiftStateProvider;
        this.taskGeofenceGenerator = taskGeofenceGenerator;
        this.geofenceProvider = geofenceProvider;
    }

    public void reportSilentStart(long taskId) {
        // A start has no waypoint, so 0 is passed, which report reads as not by geofence.
        report(taskId, 0, "start");
    }

    public void reportSilentCheckIn(long taskId, long wayPointId) {
        report(taskId, wayPointId, "check_in");
    }

    public void reportSilentCheckOut(long taskId, long wayPointId) {
        report(taskId, wayPointId, "check_out");
    }

    private void report(long taskId, long wayPointId, @NonNull String event) {
        if (!shiftStateProvider.isOnShift()) {
            BringgLog.info(TAG, "off shift, silent " + event + " not reported, taskId=" + taskId);
            return;
        }
        // True only for a non-zero waypoint that has a geofence in the provider. The 0 passed for
        // a start gives false without any geofence lookup. Example: a check-in at waypoint 12 with
        // no geofence registered gives false.
        final boolean byGeofence = wayPointId != 0 && geofenceProvider.getGeofenceOfWayPoint(wayPointId) != null;
        // The generator is used only here, as the simple name of its class in the log.
        BringgLog.info(TAG, "silent " + event + ", taskId=" + taskId + ", wayPointId=" + wayPointId
                + ", byGeofence=" + byGeofence + ", generator=" + taskGeofenceGenerator.getClass().getSimpleName());
        apiManager.reportSilentEvent(taskId, wayPointId, event, byGeofence);
    }
}
