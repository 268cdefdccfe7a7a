/*
 * Follows the shift-active LiveData. When a shift starts, a receiver for the system battery
 * broadcast is registered; when the shift ends, it is removed. Every broadcast on shift reaches
 * the location frequency callback. The realtime client is disconnected or reconnected only when
 * the low flag flips. getBatteryState works apart from the shift and reads the last broadcast on
 * demand.
 */
package evlaria.controllers.monitored_objects;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import evlaria.connection.realtime.RealTimeClient;
import evlaria.location.BringgLocationFrequencyCallback;
import evlaria.logging.BringgLog;

/**
 * The device's battery level and charging state, from the system's last battery broadcast. While
 * on shift it follows the battery: a low battery slows the location updates and drops the realtime
 * connection (polling takes over), a recovered one restores both.
 */
public class BatteryMonitor {
    public static final String TAG = "BatteryMonitor";

    @NonNull
    public final Context context;
    @NonNull
    public final LiveData<Boolean> shiftActive;
    @NonNull
    public final BringgLocationFrequencyCallback locationFrequencyCallback;
    @NonNull
    public final RealTimeClient realTimeClient;
    @Nullable
    private BroadcastReceiver receiver;
    private boolean low;

    public BatteryMonitor(@NonNull Context context, @NonNull LiveData<Boolean> shiftActive,
                          @NonNull BringgLocationFrequencyCallback locationFrequencyCallback, @NonNull RealTimeClient realTimeClient) {
        // The receiver is registered on the application context, so it does not depend on any
        // screen's context living on.
        this.context = context.getApplicationContext();
        this.shiftActive = shiftActive;
        this.locationFrequencyCallback = locationFrequencyCallback;
        this.realTimeClient = realTimeClient;
        // observeForever must be called on the main thread, hence the post. No removal appears
        // here, so the monitor follows the shift for its whole life.
        new Handler(Looper.getMainLooper()).post(() -> shiftActive.observeForever(this::onShiftActiveChanged));
    }

    @NonNull
    public BatteryState getBatteryState() {
        // Registering a null receiver returns the last battery broadcast without subscribing to
        // later ones.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery == null ? new BatteryState(-1, false) : toState(battery);
    }

    /**
     * A null value counts as not active. The receiver null checks make repeated true or false
     * values do nothing.
     */
    private synchronized void onShiftActiveChanged(@Nullable Boolean active) {
        if (Boolean.TRUE.equals(active) && receiver == null) {
            // Reset on each shift start. A low first reading then disconnects, while a normal one
            // changes nothing.
            low = false;
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onBatteryChanged(toState(intent));
                }
            };
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } else if (!Boolean.TRUE.equals(active) && receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private synchronized void onBatteryChanged(@NonNull BatteryState state) {
        locationFrequencyCallback.onBatteryStateChanged(state);
        // The frequency callback sees every reading, even an unchanged one; the realtime
        // connection is touched only on a change of the low flag.
        if (state.isLow() == low) {
            return;
        }
        low = state.isLow();
        BringgLog.info(TAG, "battery " + (low ? "low" : "ok") + ", level=" + state.getLevel());
        if (low) {
            realTimeClient.disconnect();
        } else {
            realTimeClient.connect();
        }
    }

    @NonNull
    private static BatteryState toState(@NonNull Intent battery) {
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        // Integer percent that truncates, e.g. level 7 of scale 9 gives 77; a missing level or a
        // non-positive scale gives -1.
        return new BatteryState(level < 0 || scale <= 0 ? -1 : level * 100 / scale, charging);
    }
}
