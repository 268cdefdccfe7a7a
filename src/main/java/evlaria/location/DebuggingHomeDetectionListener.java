package evlaria.location;

import androidx.annotation.NonNull;

/** Told each step of home detection (beacons, Wi-Fi, home geofences), for a debugging screen. */
public interface DebuggingHomeDetectionListener {
    void onHomeDetectionEvent(@NonNull String source, @NonNull String message);
}
