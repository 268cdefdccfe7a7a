package shiftcallbacks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;
import evlaria.shift.GetShiftResultCallback;
import evlaria.shift.Shift;
import evlaria.shift.ShiftStatusUpdater;

/**
 * Hands a shift status result on to the caller of the updater; a failure hands on the updater's
 * local shift when no shift came with it.
 */
public class ShiftStatusCallback implements GetShiftResultCallback {

    @NonNull
    public final ShiftStatusUpdater updater;
    @Nullable
    public final GetShiftResultCallback callback;

    public ShiftStatusCallback(@NonNull ShiftStatusUpdater updater, @Nullable GetShiftResultCallback callback) {
        this.updater = updater;
        this.callback = callback;
    }

    @Override
    public void onGetShiftStatusResult(@NonNull Shift shift) {
        if (callback != null) {
            callback.onGetShiftStatusResult(shift);
        }
    }

    @Override
    public void onGetShiftStatusFailed(@Nullable Shift shift) {
        BringgLog.warn(LogTag.GET_SHIFT, "get shift status failed, local shift=" + updater.getShift());
        if (callback != null) {
            callback.onGetShiftStatusFailed(shift != null ? shift : updater.getShift());
        }
    }
}
