package evlaria.location.beacon;

import androidx.annotation.NonNull;

/** A beacon that detection reports: the home it belongs to and its id. */
public interface BeaconDetectionApi {
    long getHomeId();

    @NonNull
    String getBeaconId();

    /** Told each time a home's beacon is heard. */
    interface Listener {
        void onBeaconDetected(@NonNull BeaconDetectionApi api, @NonNull BeaconDistance distance, double meters);
    }
}
