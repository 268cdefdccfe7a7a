package evlaria.location.parking_detection;

import androidx.annotation.NonNull;

/** Told when the parking detector decides that the driver parked or drives again. */
public interface ParkingStateChangedListener {
    void onParkingStateChanged(@NonNull ParkingState state);
}
