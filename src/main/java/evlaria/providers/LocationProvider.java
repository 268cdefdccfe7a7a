package evlaria.providers;

import android.location.Location;

import androidx.annotation.Nullable;

public interface LocationProvider {
    @Nullable
    Location getLastLocation();
}
