/*
 * Polls on the main looper. startPolling schedules the first check one interval out. Each check
 * stops polling once the driver is off shift; otherwise it asks ShiftStatusUpdater for the
 * server's shift state, bypassing the queue, and schedules the next check. When the server reports
 * an off shift, polling stops and the shift-ended listener is told. The polling flag, guarded by
 * this object's lock, stops a queued check from running or rescheduling.
 */
package evlaria.shift;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.OnShiftEndedEventListener;
import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;
import evlaria.providers.ShiftStateProvider;

import java.util.concurrent.TimeUnit;

/**
 * While the realtime connection is down, asks the server for the shift state at a fixed interval,
 * so a shift ended elsewhere also ends here.
 */
public class ShiftPollingExecutor implements GetShiftResultCallback {
    public static final long POLLING_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(1);

    @NonNull
    public final ShiftStatusUpdater shiftStatusUpdater;
    @NonNull
    public final ShiftStateProvider shiftStateProvider;
    @NonNull
    public final OnShiftEndedEventListener shiftEndedListener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = this::poll;
    private boolean polling;

    public ShiftPollingExecutor(@NonNull ShiftStatusUpdater shiftStatusUpdater,
                                @NonNull ShiftStateProvider shiftStateProvider,
                                @NonNull OnShiftEndedEventListener shiftEndedListener) {
        this.shiftStatusUpdater = shiftStatusUpdater;
        this.shiftStateProvider = shiftStateProvider;
        this.shiftEndedListener = shiftEndedListener;
    }

    public synchronized void startPolling() {
        // A second start while polling would post a second chain of checks, so it returns early.
        if (polling) {
            return;
        }
        polling = true;
        BringgLog.info(LogTag.GET_SHIFT, "shift polling started");
        handler.postDelayed(poll, POLLING_INTERVAL_MILLIS);
    }

    public synchronized void stopPolling() {
        polling = false;
        handler.removeCallbacks(poll);
    }

    /**
     * The lock is released around the server call, so stopPolling from a callback or another
     * thread is not blocked by it.
     */
    private void poll() {
        synchronized (this) {
            if (!polling) {
                return;
            }
        }
        if (!shiftStateProvider.isOnShift()) {
            stopPolling();
            return;
        }
        shiftStatusUpdater.syncShiftStateWithServerForceBypassQueue(this);
        // Rechecked after the call, since the result callback or stopPolling may have ended
        // polling meanwhile.
        synchronized (this) {
            if (polling) {
                handler.postDelayed(poll, POLLING_INTERVAL_MILLIS);
            }
        }
    }

    @Override
    public void onGetShiftStatusResult(@NonNull Shift shift) {
        if (shift.isOff()) {
            BringgLog.info(LogTag.END_SHIFT, "shift polling: the server has no shift on, ending the shift");
            stopPolling();
            shiftEndedListener.onShiftEnded();
        }
    }

    @Override
    public void onGetShiftStatusFailed(@Nullable Shift shift) {
        BringgLog.warn(LogTag.GET_SHIFT, "shift polling: no shift state from the server");
    }
}
