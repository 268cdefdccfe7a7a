/*
 * Relays a shift status fetch made outside the request queue straight to the caller's callback. A
 * success is logged with the shift and with whether the ShiftsFetcher still had queued requests
 * when it arrived. A failure is passed on unchanged, and its shift may be null.
 */
package shiftcallbacks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;
import evlaria.shift.GetShiftResultCallback;
import evlaria.shift.Shift;
import evlaria.shift.ShiftsFetcher;

/**
 * Forwards the result of a status fetch made outside the request queue to the caller.
 */
public class ShiftStatusForwarder implements GetShiftResultCallback {

    @NonNull
    public final ShiftsFetcher fetcher;
    @NonNull
    public final GetShiftResultCallback callback;

    public ShiftStatusForwarder(@NonNull ShiftsFetcher fetcher, @NonNull GetShiftResultCallback callback) {
        this.fetcher = fetcher;
        this.callback = callback;
    }

    @Override
    public void onGetShiftStatusResult(@NonNull Shift shift) {
        BringgLog.info(LogTag.GET_SHIFT, "got shift status without queue, shift=" + shift
                + ", hasPendingRequests=" + fetcher.hasPendingRequests());
        callback.onGetShiftStatusResult(shift);
    }

    @Override
    public void onGetShiftStatusFailed(@Nullable Shift shift) {
        callback.onGetShiftStatusFailed(shift);
    }
}
