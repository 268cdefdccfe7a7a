package evlaria.providers;

import androidx.annotation.NonNull;

import evlaria.location.geofence.BringgGeofence;

import java.util.List;

/** Registers geofences with the device while on shift. */
public interface GeofenceRegistrationProvider {
    void addGeofences(@NonNull List<? extends BringgGeofence> bringgGeofenceList);
}
