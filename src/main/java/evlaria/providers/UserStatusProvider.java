package evlaria.providers;

/** The device state reported along with the driver's status. */
public interface UserStatusProvider {
    boolean isLowBattery();
}
