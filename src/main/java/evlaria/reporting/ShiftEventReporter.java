/*
 * Sends shift_started and shift_ended events to an optional EventReporter. Each event carries the
 * shift id, the battery level and charging state, and whether the network is online. Nothing is
 * sent until setEventReporter gives a non-null reporter.
 */
package evlaria.reporting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.NetworkStateProvider;
import evlaria.controllers.monitored_objects.BatteryState;
import evlaria.providers.BatteryStateProvider;
import evlaria.shift.Shift;

import java.util.HashMap;
import java.util.Map;

/** Reports the shift's start and end, with the device's battery and network state, to the app's analytics. */
public class ShiftEventReporter {
    public static final String EVENT_SHIFT_STARTED = "shift_started";
    public static final String EVENT_SHIFT_ENDED = "shift_ended";

    @NonNull
    public final BatteryStateProvider batteryStateProvider;
    @NonNull
    public final NetworkStateProvider networkStateProvider;
    /**
     * Volatile so a reporter set on one thread is seen by shift callbacks on another; null turns
     * reporting off.
     */
    @Nullable
    private volatile EventReporter eventReporter;

    public ShiftEventReporter(@NonNull Object carBluetoothDetector,
                              @NonNull BatteryStateProvider batteryStateProvider,
                              @NonNull Object deviceNetworkStateProvider,
                              @NonNull Object homeBaseGeofenceManager,
                              @NonNull NetworkStateProvider networkStateProvider,
                              @NonNull Object shiftStateProvider) {
        this.batteryStateProvider = batteryStateProvider;
        this.networkStateProvider = networkStateProvider;
    }

    public void setEventReporter(@Nullable EventReporter eventReporter) {
        this.eventReporter = eventReporter;
    }

    public void onShiftStarted(@NonNull Shift shift) {
        report(EVENT_SHIFT_STARTED, shift);
    }

    public void onShiftEnded(@NonNull Shift shift) {
        report(EVENT_SHIFT_ENDED, shift);
    }

    private void report(@NonNull String eventName, @NonNull Shift shift) {
        // Read once into a local so a concurrent setEventReporter(null) cannot cause a null call
        // between the check and the report.
        EventReporter reporter = eventReporter;
        if (reporter == null) {
            return;
        }
        // Battery and network state are read at report time, so each event carries the state at
        // the moment the shift started or ended.
        BatteryState battery = batteryStateProvider.getBatteryState();
        Map<String, Object> params = new HashMap<>();
        params.put("shift_id", shift.getId());
        params.put("battery_level", battery.getLevel());
        params.put("charging", battery.isCharging());
        params.put("online", networkStateProvider.isConnectionStatusOnline());
        reporter.reportEvent(eventName, params);
    }
}
