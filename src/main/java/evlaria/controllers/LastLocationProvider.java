package evlaria.controllers;

import android.location.Location;

import androidx.annotation.Nullable;

/** The last location fix the SDK has, if any. */
public interface LastLocationProvider {
    @Nullable
    Location getLastLocation();
}
