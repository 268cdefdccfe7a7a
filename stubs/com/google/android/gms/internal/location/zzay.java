// Stand-in for Play services location's client service (zzay, com.google.android.gms:play-services-location,
// internal, which needs the device's Play services): answers from Android's own LocationManager.
package com.google.android.gms.internal.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import androidx.annotation.Nullable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;

import java.util.HashMap;
import java.util.Map;

public final class zzay {
    private final LocationManager locationManager;
    /** The Android listener that delivers each callback's updates. */
    final Map<LocationCallback, LocationListener> registrations = new HashMap<>();

    public zzay(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix of the enabled providers, or null. */
    @Nullable
    public Location zza_3() {
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** Flush: Android's providers hold no batched fixes, so the flush is done at once. */
    public void zza(FusedLocationProviderClient.d_2 resultHolder) {
        resultHolder.zza();
    }

    public synchronized void zzb(LocationCallback callback) {
        LocationListener listener = registrations.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
