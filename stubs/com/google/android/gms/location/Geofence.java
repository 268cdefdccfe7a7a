// Stand-in for Play services location's Geofence: a circle around a point, known by its request id.
package com.google.android.gms.location;

import androidx.annotation.NonNull;

public interface Geofence {
    long NEVER_EXPIRE = -1L;
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;

    @NonNull
    String getRequestId();

    double getLatitude();

    double getLongitude();

    float getRadius();

    long getExpirationTime();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private long expiration;
        private int transitionTypes;

        @NonNull
        public Builder setRequestId(@NonNull String requestId) {
            this.requestId = requestId;
            return this;
        }

        @NonNull
        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        @NonNull
        public Builder setExpirationDuration(long millis) {
            this.expiration = millis;
            return this;
        }

        @NonNull
        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        @NonNull
        public Geofence build() {
            // Unlike the library, an unset region goes unchecked, and an expiration set to 0 is
            // refused as if unset.
            if (requestId == null || transitionTypes == 0 || expiration == 0) {
                throw new IllegalArgumentException("a geofence needs its request id, transition types and expiration");
            }
            String id = requestId;
            double lat = latitude;
            double lng = longitude;
            float r = radius;
            long expires = expiration;
            return new Geofence() {
                public String getRequestId() { return id; }
                public double getLatitude() { return lat; }
                public double getLongitude() { return lng; }
                public float getRadius() { return r; }
                public long getExpirationTime() { return expires; }
            };
        }
    }
}
