/*
 * Delivers a shift status to the inner callback held by ShiftStatusCallback. Type 0 calls
 * onGetShiftStatusResult, and every other value calls onGetShiftStatusFailed. ShiftStatusCallback
 * posts it to the main thread and only creates it when that callback is non-null.
 */
package evlaria;

import evlaria.shift.Shift;

public final class ShiftStatusNotifier implements Runnable {
    public final ShiftStatusCallback statusCallback;
    public final Shift shift;
    public final int type;

    public ShiftStatusNotifier(ShiftStatusCallback statusCallback, Shift shift, int type) {
        this.type = type;
        this.statusCallback = statusCallback;
        this.shift = shift;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                statusCallback.callback.onGetShiftStatusResult(shift);
                return;
            default:
                statusCallback.callback.onGetShiftStatusFailed(shift);
                return;
        }
    }
}
