package evlaria.providers;

/** When the charger was last connected and disconnected, in milliseconds; 0 when never. */
public interface ChargingStatusProvider {
    long getLastChargerConnectedAt();

    long getLastChargerDisconnectedAt();
}
