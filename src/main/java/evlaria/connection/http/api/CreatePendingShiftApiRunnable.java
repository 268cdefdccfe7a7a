package evlaria.connection.http.api;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.connection.http.models.WrappedResponse;
import evlaria.models.ResponseData;

/** Asks the server for a pending shift of this device, one that is created but not started. */
public final class CreatePendingShiftApiRunnable implements Runnable {
    public static final String PATH_PENDING_SHIFT = "/shift/pending";

    @NonNull
    public final ShiftApiManager apiManager;
    @NonNull
    public final String deviceId;
    public final boolean override;
    @NonNull
    public final ResponseCallback callback;

    public CreatePendingShiftApiRunnable(@NonNull ShiftApiManager apiManager, @NonNull String deviceId,
                                         boolean override, @NonNull ResponseCallback callback) {
        this.apiManager = apiManager;
        this.deviceId = deviceId;
        this.override = override;
        this.callback = callback;
    }

    @Override
    public void run() {
        JsonObject params = new JsonObject();
        params.addProperty("device_id", deviceId);
        params.addProperty("override", override);
        WrappedResponse response = apiManager.connection.sendAPIPostRequest(PATH_PENDING_SHIFT, params, 0);
        apiManager.handleGeneralResponse(new ResponseData(response, PATH_PENDING_SHIFT, "shift"), callback);
    }
}
