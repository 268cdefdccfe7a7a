package evlaria.location.geofence;

import androidx.annotation.NonNull;

import evlaria.logging.BringgLog;

/**
 * Asks the device's geofencing service for geofences. When a request fails, the failure is logged,
 * the manager drops the geofences it holds and the callback hears of the error.
 */
public abstract class GeofenceRequestManager {
    public static final String TAG = "GeofenceRequestManager";

    @NonNull
    public final GeofenceErrorCallback callback;

    protected GeofenceRequestManager(@NonNull GeofenceErrorCallback callback) {
        this.callback = callback;
    }

    public void logError(@NonNull Exception exception, @NonNull String description) {
        BringgLog.error(TAG, "geofence request failed: " + description + " (" + exception + ")");
    }

    /** Drops every geofence asked for, so the next registration starts clean. */
    public abstract void reset();
}
