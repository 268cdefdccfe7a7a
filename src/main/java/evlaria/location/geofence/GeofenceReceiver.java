package evlaria.location.geofence;

import androidx.annotation.NonNull;

/** Told of each geofence the device entered or left, by id, and of geofencing errors. */
public interface GeofenceReceiver {
    void onGeofence(@NonNull String geofenceId);

    void onGeofenceError(String errorDescription);
}
