/*
 * Turns each parked or driving change on shift into one JSON event and sends it through the API
 * manager on the network executor. The event holds the state, the home-base flag and, when a last
 * fix exists, its coordinates, accuracy and time. It also lists the ids of current geofences whose
 * centre lies within their radius of that fix. UNKNOWN states and changes off shift send nothing,
 * and a failed send is only logged.
 */
package evlaria.location.reporting;

import android.location.Location;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import evlaria.connection.http.api.ApiManager;
import evlaria.controllers.LastLocationProvider;
import evlaria.location.activityDetection.ParkingDrivingStateListener;
import evlaria.location.geofence.BringgGeofence;
import evlaria.location.geofence.BringgGeofenceProvider;
import evlaria.location.home.HomeBaseGeofenceManager;
import evlaria.location.parking_detection.ParkingState;
import evlaria.logging.BringgLog;
import evlaria.providers.ShiftStateProvider;
import evlaria.util.Executors;
import evlaria.util.LocationUtil;

/**
 * Reports each time the driver parks or starts driving on shift, with where: the last fix, whether
 * at a home base, and the geofences the driver is inside.
 */
public class LocationEventAnalyticsReporter implements ParkingDrivingStateListener {
    public static final String TAG = "LocationEventReporter";

    @NonNull
    public final LastLocationProvider lastLocationProvider;
    @NonNull
    public final HomeBaseGeofenceManager homeBaseGeofenceManager;
    @NonNull
    public final ShiftStateProvider shiftStateProvider;
    @NonNull
    public final BringgGeofenceProvider geofenceProvider;
    @NonNull
    public final ApiManager apiManager;
    @NonNull
    public final Executors executors;

    public LocationEventAnalyticsReporter(@NonNull LastLocationProvider lastLocationProvider,
                                          @NonNull HomeBaseGeofenceManager homeBaseGeofenceManager,
                                          @NonNull ShiftStateProvider shiftStateProvider,
                                          @NonNull BringgGeofenceProvider geofenceProvider,
                                          @NonNull ApiManager apiManager, @NonNull Executors executors) {
        this.lastLocationProvider = lastLocationProvider;
        this.homeBaseGeofenceManager = homeBaseGeofenceManager;
        this.shiftStateProvider = shiftStateProvider;
        this.geofenceProvider = geofenceProvider;
        this.apiManager = apiManager;
        this.executors = executors;
    }

    @Override
    public void onParkingDrivingStateChanged(@NonNull ParkingState state) {
        if (state == ParkingState.UNKNOWN || !shiftStateProvider.isOnShift()) {
            return;
        }
        JsonObject event = new JsonObject();
        // A state that passes the check above and is not PARKED, which is DRIVING, is sent as
        // "driving".
        event.addProperty("event", state == ParkingState.PARKED ? "parked" : "driving");
        // Read at call time, not when the network task runs.
        event.addProperty("at_home", homeBaseGeofenceManager.isAtHome());
        // Always added, so the event carries an empty array when there is no fix or no geofence
        // contains it.
        JsonArray geofenceIds = new JsonArray();
        Location location = lastLocationProvider.getLastLocation();
        // Without a fix, the coordinate keys are left out and no geofence is checked.
        if (location != null) {
            event.addProperty("lat", location.getLatitude());
            event.addProperty("lng", location.getLongitude());
            event.addProperty("a", location.getAccuracy());
            // The fix's own time from Location.getTime, in epoch milliseconds, not the time of the
            // event.
            event.addProperty("t", location.getTime());
            for (BringgGeofence geofence : geofenceProvider.getCurrentGeofences()) {
                // Same rule as region detection: a fix at exactly the radius counts as inside.
                if (LocationUtil.distanceBetween(geofence.getLatitude(), geofence.getLongitude(),
                        location.getLatitude(), location.getLongitude()) <= geofence.getRadius()) {
                    geofenceIds.add(geofence.getId());
                }
            }
        }
        event.add("geofence_ids", geofenceIds);
        // The event is built on the caller's thread and sent later; there is no retry, and a
        // failure is logged with the whole event.
        executors.network().execute(() -> {
            if (!apiManager.reportLocationEvent(event)) {
                BringgLog.warn(TAG, "location event report failed: " + event);
            }
        });
    }
}
