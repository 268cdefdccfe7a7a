/*
 * Logs the outcome of the shift-end acknowledgement request under the END_SHIFT tag, naming the
 * shift by the id read from ShiftActions when the reply arrives.
 */
package evlaria;

import androidx.annotation.NonNull;

import evlaria.connection.http.api.ErrorType;
import evlaria.connection.http.callbacks.HttpResponseCallback;
import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;

/** The server's reply to the acknowledgement that this device ended its shift on remote request. */
public class ShiftAckCallback implements HttpResponseCallback {
    @NonNull
    public final ShiftActions shiftActions;

    public ShiftAckCallback(@NonNull ShiftActions shiftActions) {
        this.shiftActions = shiftActions;
    }

    @Override
    public void onSuccess(String response) {
        // The shift is read when the reply arrives, so the logged id is the shift that is current
        // at that moment.
        BringgLog.info(LogTag.END_SHIFT, "shift end acknowledged, shift id=" + shiftActions.getShift().getId());
    }

    @Override
    public void onError(ErrorType errorType) {
        // Only logs the error type; no retry happens here.
        BringgLog.error(LogTag.END_SHIFT, "shift end acknowledgement failed: " + errorType
                + ", shift id=" + shiftActions.getShift().getId());
    }
}
