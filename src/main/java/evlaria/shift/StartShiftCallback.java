package evlaria.shift;

/**
 * Told how a start-shift request ended.
 */
public interface StartShiftCallback {

    void onShiftStarted();

    void onShiftStartFailed(int responseCode);

    /**
     * The start was refused in a way the driver may override by forcing a new shift.
     */
    void onShiftStartFailedWithOptionToForceNewShift(boolean pretending, int responseCode);
}
