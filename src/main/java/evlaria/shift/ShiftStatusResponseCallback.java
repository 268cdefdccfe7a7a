/*
 * On success the body is parsed and stored through the fetcher's listener. Then, under the
 * fetcher's lock, the waiting flag is cleared, the state is marked initialized, and the parked
 * callback is taken and cleared. This callback and the parked one are told afterwards, outside the
 * lock. Every failure path clears the waiting flag and hands both callbacks the locally held shift
 * instead.
 */
package evlaria.shift;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.http.api.ErrorType;
import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;

import org.json.JSONObject;

/**
 * Takes the server's shift status answer for a ShiftsFetcher: the shift is parsed into the shift
 * state, the fetch stops waiting, and the caller and any callback parked meanwhile are told. A
 * null body is a non-success answer.
 */
public class ShiftStatusResponseCallback implements ResponseCallback {

    @NonNull
    public final ShiftsFetcher fetcher;
    @NonNull
    public final GetShiftResultCallback callback;

    public ShiftStatusResponseCallback(@NonNull ShiftsFetcher fetcher, @NonNull GetShiftResultCallback callback) {
        this.fetcher = fetcher;
        this.callback = callback;
    }

    @Override
    public void onSuccess(@Nullable JSONObject response) {
        if (response == null) {
            BringgLog.error(LogTag.GET_SHIFT, "got non-success shift status response");
            onFailure();
            return;
        }
        // Parsing happens before the lock, so the shift is already stored when waiting callers see
        // the flag cleared.
        Shift shift = fetcher.listener.parseAndSetShiftResult(response);
        GetShiftResultCallback pending;
        synchronized (fetcher) {
            fetcher.waitingForShiftFromServer = false;
            fetcher.stateInitialized = true;
            pending = fetcher.pendingCallback;
            // Taking and clearing the parked callback inside the lock means only one answer can
            // hand it a result.
            fetcher.pendingCallback = null;
        }
        callback.onGetShiftStatusResult(shift);
        if (pending != null) {
            pending.onGetShiftStatusResult(shift);
        }
    }

    @Override
    public void onError(int statusCode, int responseCode, String message) {
        BringgLog.error(LogTag.GET_SHIFT, "shift status request failed, statusCode=" + statusCode
                + ", responseCode=" + responseCode + ", message=" + message);
        onFailure();
    }

    @Override
    public void onError(ErrorType errorType) {
        BringgLog.error(LogTag.GET_SHIFT, "shift status request failed, error=" + errorType);
        onFailure();
    }

    /**
     * Unlike success, this path leaves stateInitialized unchanged.
     */
    private void onFailure() {
        GetShiftResultCallback pending;
        synchronized (fetcher) {
            fetcher.waitingForShiftFromServer = false;
            pending = fetcher.pendingCallback;
            fetcher.pendingCallback = null;
        }
        Shift localShift = fetcher.listener.getShift();
        callback.onGetShiftStatusFailed(localShift);
        if (pending != null) {
            pending.onGetShiftStatusFailed(localShift);
        }
    }
}
