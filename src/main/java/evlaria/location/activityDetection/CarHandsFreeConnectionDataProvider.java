package evlaria.location.activityDetection;

/** Whether the device is connected to the car's Bluetooth hands-free. */
public interface CarHandsFreeConnectionDataProvider {
    boolean isConnectedToCarHandsFree();
}
