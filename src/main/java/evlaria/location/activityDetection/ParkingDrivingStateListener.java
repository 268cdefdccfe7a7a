package evlaria.location.activityDetection;

import androidx.annotation.NonNull;

import evlaria.location.parking_detection.ParkingState;

/** Told when the driver starts driving or parks. */
public interface ParkingDrivingStateListener {
    void onParkingDrivingStateChanged(@NonNull ParkingState state);
}
