package evlaria.models.configuration.interfaces;

/** The parking detection settings of the configuration. */
public interface ParkingDetectorConfiguration {
    boolean isParkingDetectionEnabled();

    /** At or above this speed, in meters per second, the driver drives. */
    float getParkingDrivingSpeedThreshold();

    /** The minimum confidence, 0 to 100, of an activity that changes the parking state. */
    int getParkingActivityMinConfidence();
}
