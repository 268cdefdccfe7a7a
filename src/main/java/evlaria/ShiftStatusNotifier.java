package evlaria;

import evlaria.shift.Shift;

public final class ShiftStatusNotifier implements Runnable {
    public final ShiftStatusCallback ctx;
    public final Shift shift;
    public final int type;

    public ShiftStatusNotifier(ShiftStatusCallback ctx, Shift shift, int type) {
        this.type = type;
        this.ctx = ctx;
        this.shift = shift;
    }

    @Override
    public final void run() {
        // Type 0 delivers a result and any other type delivers a failure. ShiftStatusCallback
        // posts these to the main thread.
        switch (type) {
            case 0:
                ctx.callback.onGetShiftStatusResult(shift);
                return;
            default:
                ctx.callback.onGetShiftStatusFailed(shift);
                return;
        }
    }
}
