package evlaria.location.geofence;

/** Told when geofences could not be registered. */
public interface GeofenceErrorCallback {
    void onError(int errorCode, String message);
}
