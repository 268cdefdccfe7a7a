package evlaria.location.home;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.LocationListener;

import evlaria.location.beacon.BeaconScanner;
import evlaria.location.regiondetection.SmartAlertManager;
import evlaria.providers.ShiftStateProvider;

/** Feeds the shift's location fixes to the home base manager. */
public class HomeStateHelper implements LocationListener {
    @NonNull
    public final HomeBaseGeofenceManager homeBaseGeofenceManager;
    @Nullable
    public ShiftStateProvider shiftStateProvider;
    @Nullable
    public RegionMonitor regionMonitor;
    /** Told of the home geofence transitions that count. */
    public SmartAlertManager geofenceListener;
    @NonNull
    public final HomeGeofenceState homeState = new HomeGeofenceState();
    @Nullable
    public BeaconScanner beaconScanner;
    @Nullable
    public LocationHistoryReporter locationHistoryReporter;

    public HomeStateHelper(@NonNull HomeBaseGeofenceManager homeBaseGeofenceManager) {
        this.homeBaseGeofenceManager = homeBaseGeofenceManager;
    }

    public HomeStateHelper(@NonNull HomeBaseGeofenceManager homeBaseGeofenceManager, @NonNull ShiftStateProvider shiftStateProvider,
                           @NonNull SmartAlertManager regionMonitor, @NonNull BeaconScanner beaconScanner,
                           @NonNull LocationHistoryReporter locationHistoryReporter) {
        this(homeBaseGeofenceManager);
        this.shiftStateProvider = shiftStateProvider;
        this.regionMonitor = regionMonitor;
        this.geofenceListener = regionMonitor;
        this.beaconScanner = beaconScanner;
        this.locationHistoryReporter = locationHistoryReporter;
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        ShiftStateProvider shift = shiftStateProvider;
        if (shift != null && !shift.isOnShift()) {
            return;
        }
        homeBaseGeofenceManager.onLocation(location);
    }

    /** Seeds the home state at shift start; without a fix yet the first fix does it. */
    public void initUserHomeState(@Nullable Location lastLocation) {
        if (lastLocation != null) {
            homeBaseGeofenceManager.onLocation(lastLocation);
        }
    }

    /**
     * The homes may have changed: the state is worked out again from the last fix. A driver who is
     * no longer at any home has left it: beacons stop, the region monitor is told and the fixes held
     * back at home are sent.
     */
    public void resetHomeStateAfterConfigChange(@Nullable Location lastLocation) {
        boolean wasAtHome = homeBaseGeofenceManager.isAtHome();
        homeBaseGeofenceManager.clearHomeState();
        initUserHomeState(lastLocation);
        if (!wasAtHome || homeBaseGeofenceManager.isAtHome()) {
            return;
        }
        if (beaconScanner != null) {
            beaconScanner.stopBeaconService();
        }
        if (regionMonitor != null) {
            regionMonitor.onTriggerForExitRegion(RegionMonitor.TRIGGER_HOME);
        }
        if (locationHistoryReporter != null) {
            locationHistoryReporter.uploadPendingLocationHistory(lastLocation);
        }
    }
}
