package evlaria.location.home;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.LocationListener;

/** Feeds the shift's location fixes to the home base manager. */
public class HomeStateHelper implements LocationListener {
    @NonNull
    public final HomeBaseGeofenceManager homeBaseGeofenceManager;

    public HomeStateHelper(@NonNull HomeBaseGeofenceManager homeBaseGeofenceManager) {
        this.homeBaseGeofenceManager = homeBaseGeofenceManager;
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        homeBaseGeofenceManager.onLocation(location);
    }

    /** Seeds the home state at shift start; without a fix yet the first fix does it. */
    public void initUserHomeState(@Nullable Location lastLocation) {
        if (lastLocation != null) {
            homeBaseGeofenceManager.onLocation(lastLocation);
        }
    }

    /** The homes may have changed: the state is worked out again from the last fix. */
    public void resetHomeStateAfterConfigChange(@Nullable Location lastLocation) {
        homeBaseGeofenceManager.clearHomeState();
        initUserHomeState(lastLocation);
    }
}
