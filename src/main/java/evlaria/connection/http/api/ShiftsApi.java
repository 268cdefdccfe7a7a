package evlaria.connection.http.api;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.http.callbacks.HttpResponseCallback;
import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.history.ShiftsHistoryApi;
import evlaria.shift.EndShiftResultCallback;

/**
 * Shift calls share SHIFT_API_PATH, the singular "/shift". In ShiftApiManager, starting an
 * existing shift and fetching history use the plural "/shifts" instead.
 */
public interface ShiftsApi extends ShiftsHistoryApi {

    /**
     * In ShiftApiManager, the status and new-shift paths deliver a body that fails the success
     * check as onSuccess(null) rather than onError. endShift reports every outcome through
     * EndShiftResultCallback.
     */
    String SHIFT_API_PATH = "/shift";

    /**
     * Try to create a new pending shift to the server.
     *
     * @param deviceId the device to associate with the new shift
     * @param override start shift override for the driver
     * @param callback The action to take with the server's response.
     */
    void createPendingShift(@NonNull String deviceId, boolean override, @NonNull ResponseCallback callback);

    /**
     * Sends a request to the server ending the current shift.
     *
     * @param reasonCode   The reason code of the end shift action
     * @param lastLocation An optional parameter indicating the last known location of the driver.
     */
    void endShift(int reasonCode, @Nullable Location lastLocation, @NonNull EndShiftResultCallback endShiftResultCallback);

    /**
     * Sends an HTTP GET request through the queue to fetch the current shift status.
     *
     * @param deviceId the device to check the status of
     * @param callback The action to take with the server's response.
     */
    void getShiftStatusByQueue(@NonNull String deviceId, @NonNull ResponseCallback callback);

    /**
     * Fetches the current shift status without going through the queue.
     *
     * @param deviceId the device to check the status of
     * @param callback The action to take with the server's response.
     */
    void getShiftStatusWithoutQueue(@NonNull String deviceId, @NonNull ResponseCallback callback);

    /**
     * Creates an HTTP post request for acknowledging a shift
     */
    void shiftAck(int reasonCode, long shiftId, String deviceId, String notificationAction, @Nullable HttpResponseCallback callback);

    /**
     * Sends a request to the server, starting a shift with the given <code>deviceId</code>
     * and <code>override</code>
     *
     * @param shiftId  The id of an existing shift to start, or 0 to start a new one.
     * @param override Whether to override the driver's current shift state
     * @param deviceId the device id to associate with the new shift
     * @param priority Whether the request is sent as a priority request
     * @param callback The action to take with the server's response.
     */
    void startShift(long shiftId, String deviceId, boolean override, boolean priority, ResponseCallback callback);

}
