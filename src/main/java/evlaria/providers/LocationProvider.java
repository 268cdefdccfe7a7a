/*
 * Gives the last known location, which may be null, and observable data telling whether location
 * is available.
 */
package evlaria.providers;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

public interface LocationProvider {
    @Nullable
    Location getLastLocation();

    @NonNull
    LiveData<Boolean> isLocationAvailable();
}
