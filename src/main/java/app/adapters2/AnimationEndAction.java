package app.adapters2;

import evlaria.shift.Shift;
import evlaria.shift.ShiftStatusUpdater;

/**
 * Runs after a change, on the executor it is handed to: persists the shift in the updater's
 * shift storage.
 */
public final class AnimationEndAction implements Runnable {
    public final Object target;
    public final Object argument;
    public final int kind;

    public AnimationEndAction(ShiftStatusUpdater updater, Shift shift) {
        this.target = updater;
        this.argument = shift;
        this.kind = 0;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((ShiftStatusUpdater) target).shiftStorage.updateShift((Shift) argument);
                break;
        }
    }
}
