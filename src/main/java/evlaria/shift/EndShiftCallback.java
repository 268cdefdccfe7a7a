package evlaria.shift;

/**
 * Told how an end-shift request ended. Retry-later means the request could not reach the server
 * and stays queued.
 */
public interface EndShiftCallback {

    void onEndShiftSuccess();

    void onEndShiftFailure(int responseCode);

    void onEndShiftRetryLater();
}
