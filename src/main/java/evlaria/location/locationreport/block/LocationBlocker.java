package evlaria.location.locationreport.block;

import androidx.annotation.NonNull;

import evlaria.location.home.HomeBaseGeofenceManager;

/** Holds back location reports while the driver is at a home base. */
public class LocationBlocker {
    @NonNull
    public final HomeBaseGeofenceManager homeBaseGeofenceManager;

    public LocationBlocker(@NonNull HomeBaseGeofenceManager homeBaseGeofenceManager) {
        this.homeBaseGeofenceManager = homeBaseGeofenceManager;
    }

    public boolean isBlocked() {
        return homeBaseGeofenceManager.isAtHome();
    }
}
