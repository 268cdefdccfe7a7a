// Stand-in for Play services location's SettingsClient: the settings are read from Android's LocationManager.
// With GPS switched off the check fails with RESOLUTION_REQUIRED, as the driver must switch it on.
package com.google.android.gms.location;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final Context context;

    public SettingsClient(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    @NonNull
    public Task<LocationSettingsResponse> checkLocationSettings(@NonNull LocationSettingsRequest request) {
        android.location.LocationManager system =
                (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean present = system.getAllProviders().contains(android.location.LocationManager.GPS_PROVIDER);
        boolean usable = present && system.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        if (!usable) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED)));
        }
        return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsStates(true, true)));
    }
}
