// Stand-in for Play services location's GeofencingClient: each geofence becomes a proximity alert of
// Android's LocationManager, which fires the caller's PendingIntent on entering and on leaving.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GeofencingClient {
    private final Context context;
    private final LocationManager locationManager;

    public GeofencingClient(@NonNull Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @NonNull
    public Task<Void> addGeofences(@NonNull GeofencingRequest request, @NonNull PendingIntent pendingIntent) {
        // The service takes geofences only from an app allowed precise location.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Tasks.forException(new ApiException(new Status(GeofenceStatusCodes.GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION)));
        }
        for (Geofence geofence : request.getGeofences()) {
            locationManager.addProximityAlert(geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius(),
                    geofence.getExpirationTime(), pendingIntent);
        }
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> removeGeofences(@NonNull PendingIntent pendingIntent) {
        locationManager.removeProximityAlert(pendingIntent);
        return Tasks.forResult(null);
    }
}
