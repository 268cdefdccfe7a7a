package evlaria.contents;

import androidx.annotation.NonNull;

import evlaria.location.activityDetection.ParkingDrivingStateListener;

/** Tells its listeners whether the driver drives or parked, from the speed and the car's Bluetooth. */
public interface ParkingDrivingStateNotifierProvider {
    void registerParkingListener(@NonNull ParkingDrivingStateListener listener);

    void unRegisterParkingListener(@NonNull ParkingDrivingStateListener listener);

    /** The speed changed: a driving speed starts driving. */
    void checkStateOnSpeedChange();

    /** The speed stayed the same: a stop away from the car's Bluetooth is a parking. */
    void checkStateBySpeed();
}
