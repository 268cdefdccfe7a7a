package evlaria.location.parking_detection;

import androidx.annotation.NonNull;

/** The driver's last detected activity (DetectedActivity type), the confidence in it and the parking state. */
public interface ParkingActivityProvider {
    int getCurrentActivity();

    int getCurrentActivityConfidence();

    @NonNull
    ParkingState getCurrentParkingState();
}
