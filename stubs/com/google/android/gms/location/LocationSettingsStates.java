// Stand-in for Play services location's LocationSettingsStates: whether GPS is on the device and switched on.
package com.google.android.gms.location;

public final class LocationSettingsStates {
    private final boolean gpsPresent;
    private final boolean gpsUsable;

    public LocationSettingsStates(boolean gpsPresent, boolean gpsUsable) {
        this.gpsPresent = gpsPresent;
        this.gpsUsable = gpsUsable;
    }

    public boolean isGpsPresent() {
        return gpsPresent;
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }
}
