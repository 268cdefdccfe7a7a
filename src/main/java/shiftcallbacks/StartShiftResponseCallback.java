/*
 * Handles every outcome of a start-shift request for the ShiftStatusUpdater. All three entry
 * points first clear the waiting state, so any answer or error ends the wait. Only a non-null body
 * is parsed into the current shift. The optional StartShiftCallback gets onShiftStarted or
 * onShiftStartFailed, with the response code or 0 when none is known.
 */
package shiftcallbacks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.http.api.ErrorType;
import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;
import evlaria.shift.Shift;
import evlaria.shift.ShiftStatusUpdater;
import evlaria.shift.StartShiftCallback;

import org.json.JSONObject;

/**
 * Takes the server's answer to a start-shift request: the updater stops waiting for it (also in
 * storage), the returned shift becomes the current one, and the caller, if any, is told. A null
 * body is a non-success answer.
 */
public class StartShiftResponseCallback implements ResponseCallback {

    @NonNull
    public final ShiftStatusUpdater updater;
    @Nullable
    public final StartShiftCallback callback;

    public StartShiftResponseCallback(@NonNull ShiftStatusUpdater updater, @Nullable StartShiftCallback callback) {
        this.updater = updater;
        this.callback = callback;
    }

    /**
     * Clears the flag both in memory and under "start_shift_mode" in storage, so the stored value
     * matches the updater's field.
     */
    private void stopWaiting() {
        updater.waitingForStartShiftResponse = false;
        updater.keyValueStorage.save("start_shift_mode", false);
    }

    @Override
    public void onSuccess(@Nullable JSONObject response) {
        stopWaiting();
        if (response == null) {
            BringgLog.error(LogTag.START_SHIFT, "got non-success start shift response");
            if (callback != null) {
                callback.onShiftStartFailed(0);
            }
            return;
        }
        Shift shift = updater.parseAndSetShiftResult(response);
        BringgLog.info(LogTag.START_SHIFT, "got start shift response, shift=" + shift);
        if (callback == null) {
            return;
        }
        // A shift that parsed but is not on counts as a failed start with code 0, since the server
        // answered without starting it.
        if (shift.isOn()) {
            callback.onShiftStarted();
        } else {
            callback.onShiftStartFailed(0);
        }
    }

    @Override
    public void onError(int statusCode, int responseCode, String message) {
        stopWaiting();
        BringgLog.error(LogTag.START_SHIFT, "start shift failed, statusCode=" + statusCode
                + ", responseCode=" + responseCode + ", message=" + message);
        if (callback != null) {
            // The caller gets the server's response code, not the HTTP status.
            callback.onShiftStartFailed(responseCode);
        }
    }

    @Override
    public void onError(ErrorType errorType) {
        stopWaiting();
        BringgLog.error(LogTag.START_SHIFT, "start shift failed, error=" + errorType);
        if (callback != null) {
            callback.onShiftStartFailed(0);
        }
    }
}
