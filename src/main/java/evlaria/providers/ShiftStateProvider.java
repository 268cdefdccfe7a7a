/*
 * Tells whether the driver is currently on shift.
 */
package evlaria.providers;

public interface ShiftStateProvider {
    boolean isOnShift();
}
