// Stand-in for Play services location's LocationSettingsResponse: the answer to a location-settings check.
package com.google.android.gms.location;

import androidx.annotation.NonNull;

public final class LocationSettingsResponse {
    private final LocationSettingsStates states;

    public LocationSettingsResponse(@NonNull LocationSettingsStates states) {
        this.states = states;
    }

    @NonNull
    public LocationSettingsStates getLocationSettingsStates() {
        return states;
    }
}
