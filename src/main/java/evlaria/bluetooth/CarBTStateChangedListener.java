package evlaria.bluetooth;

/** Told when the device connects to or disconnects from a car's Bluetooth hands-free. */
public interface CarBTStateChangedListener {
    void onCarBTStateChanged(boolean connected);
}
