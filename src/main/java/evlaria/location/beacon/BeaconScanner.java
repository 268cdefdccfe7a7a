package evlaria.location.beacon;

import androidx.annotation.Nullable;

import evlaria.models.Home;

/** Starts and stops the scan for a home's beacons. */
public interface BeaconScanner {
    void startBeaconServiceIfNeeded(@Nullable Home homeBase);

    void stopBeaconService();
}
