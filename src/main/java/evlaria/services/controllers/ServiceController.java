package evlaria.services.controllers;

/**
 * Runs the shift's foreground service.
 */
public interface ServiceController {

    boolean isShiftServiceActive();

    void startShiftService();

    void stopShiftService();
}
