/*
 * Gathers seven deferred actions behind one Runnable, selected by the kind tag set with the target
 * in each constructor. The actions reset a Room InvalidationTracker's trigger state, run a
 * WorkInitializer's critical section under its guard, and push the foreground flag into both rate
 * limiters. They also time out a capture result, schedule connectivity observation on the main
 * thread, and report reaching home or a failed shift start.
 */
package app.runnables;

import androidx.room.InvalidationTracker;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.firebase.perf.transport.TransportManager;
import com.journeyapps.barcodescanner.CaptureManager;

import data.mappers.WorkInitializerCriticalSection;
import evlaria.connection.http.api.NetworkConnectionManager;
import evlaria.location.home.HomeStateChangedListener;
import evlaria.shift.StartShiftCallback;
import perf.EventRateLimiter;

import java.util.Arrays;

public final class SetupRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public SetupRunnable(InvalidationTracker invalidationTracker) {
        this.kind = 0;
        this.target = invalidationTracker;
    }

    public SetupRunnable(WorkInitializer workInitializer) {
        this.kind = 1;
        this.target = workInitializer;
    }

    public SetupRunnable(TransportManager transportManager) {
        this.kind = 2;
        this.target = transportManager;
    }

    public SetupRunnable(CaptureManager captureManager) {
        this.kind = 3;
        this.target = captureManager;
    }

    public SetupRunnable(NetworkConnectionManager ncManager) {
        this.kind = 4;
        this.target = ncManager;
    }

    public SetupRunnable(HomeStateChangedListener homeStateChangedListener) {
        this.kind = 5;
        this.target = homeStateChangedListener;
    }

    public SetupRunnable(StartShiftCallback callback) {
        this.kind = 6;
        this.target = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                InvalidationTracker tracker = (InvalidationTracker) target;
                // Locks nest as the tracker first, then observedTableTracker. Code elsewhere that
                // takes both locks in the opposite order could deadlock against this block.
                synchronized (tracker) {
                    // initialized is cleared while the tracker's lock is held, so no other holder
                    // of that lock sees it false with stale trigger states still set.
                    tracker.initialized = false;
                    InvalidationTracker.ObservedTableTracker observedTableTracker = tracker.observedTableTracker;
                    synchronized (observedTableTracker) {
                        // The trigger states are cleared and needsSync is set under the inner lock, so a
                        // reader holding that lock sees both changes together.
                        Arrays.fill(observedTableTracker.triggerStates, false);
                        observedTableTracker.needsSync = true;
                    }
                }
                return;
            case 1:
                WorkInitializer workInitializer = (WorkInitializer) target;
                workInitializer.guard.runCriticalSection(new WorkInitializerCriticalSection(workInitializer));
                return;
            case 2:
                TransportManager manager = (TransportManager) target;
                EventRateLimiter limiter = manager.rateLimiter;
                // Both limiters get the same foreground flag, so the trace and network rates
                // switch together.
                boolean isEnabled = manager.foreground;
                limiter.traceLimiter.changeRate(isEnabled);
                limiter.networkLimiter.changeRate(isEnabled);
                return;
            case 3:
                ((CaptureManager) target).returnResultTimeout();
                return;
            case 4:
                NetworkConnectionManager ncManager = (NetworkConnectionManager) target;
                // Observation does not start here. Instead, ShiftCleanupRunnable kind 7, which
                // calls observeForever, is queued on the main-thread executor, because LiveData
                // accepts observeForever only on the main thread.
                ncManager.executors.mainThread().execute(new ShiftCleanupRunnable(ncManager));
                return;
            case 5:
                ((HomeStateChangedListener) target).onGotHome();
                return;
            default:
                ((StartShiftCallback) target).onShiftStartFailed(0);
        }
    }
}
