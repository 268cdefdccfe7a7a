// Stand-in for Play services location's LocationListener (com.google.android.gms:play-services-location,
// which needs the device's Play services): the receiver of single location fixes.
package com.google.android.gms.location;

import android.location.Location;

import androidx.annotation.NonNull;

public interface LocationListener {
    void onLocationChanged(@NonNull Location location);
}
