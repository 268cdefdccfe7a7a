package evlaria.location.regiondetection;

import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationListener;

import evlaria.location.geofence.BringgGeofence;
import evlaria.util.Executors;

import java.util.Collection;

/**
 * Follows the shift's fixes while waypoint geofences are registered and hands them to the region
 * detection, off the main thread, so arriving at and leaving a waypoint is noticed even when the
 * device's geofence alert is late.
 */
public class WaypointLocationTracker implements LocationListener {
    @NonNull
    public final SmartAlertManager smartAlertManager;
    @NonNull
    public final Executors executors;
    private volatile boolean hasWaypointGeofences;

    public WaypointLocationTracker(@NonNull SmartAlertManager smartAlertManager, @NonNull Executors executors) {
        this.smartAlertManager = smartAlertManager;
        this.executors = executors;
    }

    /** The geofences registered with the device now. */
    public void onGeofencesChanged(@NonNull Collection<BringgGeofence> geofences) {
        boolean waypoints = false;
        for (BringgGeofence geofence : geofences) {
            waypoints |= geofence.getWayPointId() != 0;
        }
        hasWaypointGeofences = waypoints;
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        if (hasWaypointGeofences) {
            executors.computation().execute(() -> smartAlertManager.onWaypointLocation(location));
        }
    }
}
