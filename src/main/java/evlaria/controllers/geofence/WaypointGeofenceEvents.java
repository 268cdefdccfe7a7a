/*
 * Receives the geofence listener's enter, exit and alert callbacks and turns each into a
 * WayPointGeofenceEvent, wrapped in an Event and set on one LiveData that observers read through
 * getGeofenceEvents. Each callback goes through post, which first drops anything arriving off
 * shift and only logs it. For a waypoint transition, post resolves the Waypoint from the task list
 * held by the task provider. Every event also carries the last known location. No state is kept
 * between calls except the LiveData's latest value.
 */
package evlaria.controllers.geofence;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import evlaria.controllers.LastLocationProvider;
import evlaria.location.geofence.GeofenceStateListener;
import evlaria.location.geofence.WayPointTransitionData;
import evlaria.logging.BringgLog;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;
import evlaria.providers.ShiftStateProvider;
import evlaria.providers.TaskProvider;
import evlaria.util.event.Event;

/** Hands the shift's geofence transitions and arrival alerts to the app, each as a one-time event. */
public class WaypointGeofenceEvents implements GeofenceStateListener {
    public static final String TAG = "WaypointGeofenceEvents";

    @NonNull
    public final ShiftStateProvider shiftStateProvider;
    @NonNull
    public final LastLocationProvider lastLocationProvider;
    @NonNull
    public final TaskProvider taskProvider;
    /**
     * Kept public and mutable, while getGeofenceEvents hands out the same object typed as
     * read-only LiveData.
     */
    public final MutableLiveData<Event<WayPointGeofenceEvent>> geofenceEvents = new MutableLiveData<>();

    public WaypointGeofenceEvents(@NonNull ShiftStateProvider shiftStateProvider,
                                  @NonNull LastLocationProvider lastLocationProvider,
                                  @NonNull TaskProvider taskProvider) {
        this.shiftStateProvider = shiftStateProvider;
        this.lastLocationProvider = lastLocationProvider;
        this.taskProvider = taskProvider;
    }

    @NonNull
    public LiveData<Event<WayPointGeofenceEvent>> getGeofenceEvents() {
        return geofenceEvents;
    }

    @Override
    public void onEnterTransition(@NonNull WayPointTransitionData wayPointTransitionData) {
        post(WayPointGeofenceEvent.TYPE_ENTER, wayPointTransitionData);
    }

    @Override
    public void onExitTransition(@NonNull WayPointTransitionData wayPointTransitionData) {
        post(WayPointGeofenceEvent.TYPE_EXIT, wayPointTransitionData);
    }

    @Override
    public void onTransitionAlertAvailable(@NonNull WayPointTransitionData wayPointTransitionData) {
        post(WayPointGeofenceEvent.TYPE_ALERT, wayPointTransitionData);
    }

    /**
     * Each of the three callbacks differs only in the type constant it passes here.
     */
    private void post(int type, @NonNull WayPointTransitionData data) {
        // The shift check runs before any lookup, so nothing is resolved or sent while off shift.
        if (!shiftStateProvider.isOnShift()) {
            BringgLog.info(TAG, "dropping geofence event " + type + " off shift: " + data);
            return;
        }
        Waypoint waypoint = null;
        // A home transition never gets a Waypoint, because home is not part of any task.
        if (!data.isHomeTransition()) {
            Task task = taskProvider.getTaskById(data.getTaskId());
            // If the task or the waypoint is not in memory, the event still goes out with its ids
            // but a null waypoint.
            waypoint = task == null ? null : task.getWayPointById(data.getTransitionWayPointId());
        }
        Event<WayPointGeofenceEvent> event = new Event<>(new WayPointGeofenceEvent(type, data.getTaskId(),
                data.getTransitionWayPointId(), data.isHomeTransition(), waypoint, lastLocationProvider.getLastLocation()));
        // An entry and its alert come together: on the main thread each reaches the observers.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            geofenceEvents.setValue(event);
        } else {
            // postValue from another thread hands the value to the main thread later; if two are
            // posted before it runs, observers see only the last one.
            geofenceEvents.postValue(event);
        }
    }
}
