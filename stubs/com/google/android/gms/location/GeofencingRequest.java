// Stand-in for Play services location's GeofencingRequest: the geofences of one addGeofences call.
package com.google.android.gms.location;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {
    private final List<Geofence> geofences;

    private GeofencingRequest(List<Geofence> geofences) {
        this.geofences = geofences;
    }

    @NonNull
    public List<Geofence> getGeofences() {
        return geofences;
    }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();

        @NonNull
        public Builder addGeofence(@NonNull Geofence geofence) {
            geofences.add(geofence);
            return this;
        }

        @NonNull
        public GeofencingRequest build() {
            // Allows zero geofences; the library's build throws IllegalArgumentException then.
            return new GeofencingRequest(new ArrayList<>(geofences));
        }
    }
}
