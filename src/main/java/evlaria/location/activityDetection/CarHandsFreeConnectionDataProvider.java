package evlaria.location.activityDetection;

/** Whether the device is connected to the car's Bluetooth hands-free, and since when. */
public interface CarHandsFreeConnectionDataProvider {
    boolean isConnectedToCarHandsFree();

    long getLastCarHandsFreeStateChangedAt();
}
