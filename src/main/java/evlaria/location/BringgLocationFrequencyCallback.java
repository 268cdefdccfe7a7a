/*
 * Works out a location fix interval in milliseconds from the reporter's base frequency, the user's
 * speed, started tasks or an active run, and the battery state.
 */
package evlaria.location;

import androidx.annotation.NonNull;

import evlaria.controllers.monitored_objects.BatteryState;
import evlaria.location.locationreport.SimpleLocationReporter;
import evlaria.location.speedDetection.UserSpeedProvider;
import evlaria.providers.BatteryStateProvider;
import evlaria.providers.TaskProvider;

import java.util.concurrent.TimeUnit;

/**
 * Chooses how often the location manager asks for fixes: the reporter's frequency, faster while a
 * task or a run is going and the driver moves, slower on a low battery.
 */
public class BringgLocationFrequencyCallback {
    /**
     * 5 seconds, which is 5000 ms.
     */
    public static final long ACTIVE_TASK_UPDATE_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(5);
    /**
     * Multiplies the final interval, so a low battery doubles it.
     */
    public static final int LOW_BATTERY_FACTOR = 2;

    @NonNull
    public final SimpleLocationReporter simpleLocationReporter;
    @NonNull
    public final TaskProvider taskProvider;
    @NonNull
    public final BatteryStateProvider batteryStateProvider;
    @NonNull
    public final UserSpeedProvider userSpeedProvider;
    @NonNull
    public final ActiveRunProvider activeRunProvider;
    /**
     * Written by onBatteryStateChanged and read by getLocationUpdateIntervalMillis, possibly on
     * different threads, hence volatile.
     */
    private volatile boolean lowBattery;

    public BringgLocationFrequencyCallback(@NonNull SimpleLocationReporter simpleLocationReporter, @NonNull TaskProvider taskProvider,
                                           @NonNull BatteryStateProvider batteryStateProvider, @NonNull UserSpeedProvider userSpeedProvider,
                                           @NonNull ActiveRunProvider activeRunProvider) {
        this.simpleLocationReporter = simpleLocationReporter;
        this.taskProvider = taskProvider;
        this.batteryStateProvider = batteryStateProvider;
        this.userSpeedProvider = userSpeedProvider;
        this.activeRunProvider = activeRunProvider;
    }

    public void onBatteryStateChanged(@NonNull BatteryState batteryState) {
        lowBattery = batteryState.isLow();
    }

    /**
     * Only a speed above zero counts as moving. The speed-up applies only together with a started
     * task or an active run, and min never lengthens a shorter base interval. The battery counts
     * as low when either the cached flag or the provider says so. Example: base 30000 ms while
     * moving with a started task gives 5000, then a low battery makes it 10000. A base of 3000
     * stays at 3000 and becomes 6000 on a low battery.
     */
    public long getLocationUpdateIntervalMillis() {
        long interval = simpleLocationReporter.getLocationUpdateFrequency();
        boolean moving = userSpeedProvider.getUserSpeed().getSpeedMps() > 0;
        if (moving && (taskProvider.hasStartedTasks() || activeRunProvider.hasActiveRun())) {
            interval = Math.min(interval, ACTIVE_TASK_UPDATE_INTERVAL_MILLIS);
        }
        if (lowBattery || batteryStateProvider.getBatteryState().isLow()) {
            interval *= LOW_BATTERY_FACTOR;
        }
        return interval;
    }
}
