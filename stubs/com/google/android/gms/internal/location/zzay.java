// Stand-in for Play services location's client service (zzay): answers from Android's own LocationManager.
package com.google.android.gms.internal.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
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
    public Location zza() {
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
    public void zza(FusedLocationProviderClient.ResultHolder resultHolder) {
        resultHolder.setResult();
    }

    /**
     * Delivers the fixes of every enabled provider (the passive one repeats the others) to the
     * callback at the request's interval, in place of any earlier request of the same callback.
     */
    public synchronized void zza(LocationRequest request, LocationCallback callback, Looper looper) {
        zzb(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onProviderEnabled(@NonNull String provider) {
                callback.onLocationAvailability(new LocationAvailability(true));
            }

            @Override
            public void onProviderDisabled(@NonNull String provider) {
                callback.onLocationAvailability(new LocationAvailability(!enabledProviders().isEmpty()));
            }
        };
        List<String> providers = enabledProviders();
        for (String provider : providers) {
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, looper);
        }
        registrations.put(callback, listener);
        callback.onLocationAvailability(new LocationAvailability(!providers.isEmpty()));
    }

    private List<String> enabledProviders() {
        List<String> providers = locationManager.getProviders(true);
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    public synchronized void zzb(LocationCallback callback) {
        LocationListener listener = registrations.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
