package evlaria.connection.http.api;

import androidx.annotation.NonNull;

import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.connection.http.models.WrappedResponse;

/** Reads the device's shift status from the server at once, outside the request queue. */
public final class GetShiftStatusApiRunnable implements Runnable {
    @NonNull
    public final ShiftApiManager apiManager;
    @NonNull
    public final String deviceId;
    @NonNull
    public final ResponseCallback callback;

    public GetShiftStatusApiRunnable(@NonNull ShiftApiManager apiManager, @NonNull String deviceId,
                                     @NonNull ResponseCallback callback) {
        this.apiManager = apiManager;
        this.deviceId = deviceId;
        this.callback = callback;
    }

    @Override
    public void run() {
        WrappedResponse response = apiManager.connection.sendAPIGetRequest(
                ShiftsApi.SHIFT_API_PATH + "/?device_id=" + deviceId, 0);
        apiManager.handleShiftResponse(response, callback);
    }
}
