package evlaria.location.parking_detection;

/** The driver's last detected activity (DetectedActivity type) and the confidence in it. */
public interface ParkingActivityProvider {
    int getCurrentActivity();

    int getCurrentActivityConfidence();
}
