// Stand-in for Play services location's LocationRequest: how often a client asks for fixes.
package com.google.android.gms.location;

import androidx.annotation.NonNull;

public final class LocationRequest {
    private long interval = 3_600_000L;

    @NonNull
    public static LocationRequest create() {
        return new LocationRequest();
    }

    @NonNull
    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    @NonNull
    @Override
    public String toString() {
        return "Request[interval=" + interval + "ms]";
    }
}
