package shiftcallbacks;

import androidx.annotation.NonNull;

import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;
import evlaria.shift.EndShiftCallback;
import evlaria.shift.EndShiftResult;
import evlaria.shift.EndShiftResultCallback;
import evlaria.shift.ShiftStatusUpdater;

/**
 * Takes the outcome of an end-shift request. An answer from the server, success or failure, ends
 * the wait for it; a network error keeps the wait, as the queued request is sent again later.
 */
public class EndShiftResponseCallback implements EndShiftResultCallback {

    @NonNull
    public final ShiftStatusUpdater updater;
    @NonNull
    public final EndShiftCallback callback;

    public EndShiftResponseCallback(@NonNull ShiftStatusUpdater updater, @NonNull EndShiftCallback callback) {
        this.updater = updater;
        this.callback = callback;
    }

    @Override
    public void onResult(@NonNull EndShiftResult result) {
        switch (result.status) {
            case SUCCESS:
                BringgLog.info(LogTag.END_SHIFT, "end shift succeeded");
                updater.stopWaitingForEndShiftResponse();
                callback.onEndShiftSuccess();
                break;
            case FAILURE:
                int responseCode = result.errorResponse == null ? 0 : result.errorResponse.optInt("rc");
                BringgLog.error(LogTag.END_SHIFT, "end shift failed, responseCode=" + responseCode);
                updater.stopWaitingForEndShiftResponse();
                callback.onEndShiftFailure(responseCode);
                break;
            default:
                BringgLog.warn(LogTag.END_SHIFT, "end shift not sent, will retry");
                callback.onEndShiftRetryLater();
                break;
        }
    }
}
