package app.adapters2;

import com.google.firebase.perf.transport.TransportManager;

import evlaria.shift.Shift;
import evlaria.shift.ShiftStatusUpdater;

import perf.PendingEvent;

/**
 * Runs after a change, on the executor it is handed to: persists the shift in the updater's
 * shift storage (kind 0), or sends a metric that waited for Performance's transport (kind 1).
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

    public AnimationEndAction(TransportManager manager, PendingEvent event) {
        this.target = manager;
        this.argument = event;
        this.kind = 1;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((ShiftStatusUpdater) target).shiftStorage.updateShift((Shift) argument);
                break;
            case 1:
                PendingEvent event = (PendingEvent) argument;
                ((TransportManager) target).syncLog(event.metric, event.appState);
                break;
        }
    }
}
