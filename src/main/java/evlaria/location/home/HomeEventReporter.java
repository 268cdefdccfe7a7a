/*
 * Builds one analytics event per home arrival or departure, named home_arrived or home_left. Its
 * parameter map captures the device at call time: shift, charging, car hands-free, activity, speed
 * and network. The EventReporter is optional and volatile, so it can be set from any thread; with
 * none set, reportHomeEvent returns before reading any provider.
 */
package evlaria.location.home;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.NetworkStateProvider;
import evlaria.location.activityDetection.CarHandsFreeConnectionDataProvider;
import evlaria.location.speedDetection.UserSpeedProvider;
import evlaria.models.Home;
import evlaria.providers.ChargingStatusProvider;
import evlaria.providers.LastUserActivityProvider;
import evlaria.providers.ShiftStateProvider;
import evlaria.reporting.EventReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports each home arrival and departure to the app's analytics, with the device's state at that
 * moment (charging, car Bluetooth, activity, speed, network).
 */
public class HomeEventReporter {
    public static final String EVENT_GOT_HOME = "home_arrived";
    public static final String EVENT_LEFT_HOME = "home_left";

    @NonNull
    public final ChargingStatusProvider chargingStatusProvider;
    @NonNull
    public final LastUserActivityProvider lastUserActivityProvider;
    @NonNull
    public final UserSpeedProvider userSpeedProvider;
    @NonNull
    public final CarHandsFreeConnectionDataProvider carHandsFreeConnectionDataProvider;
    @NonNull
    public final ShiftStateProvider shiftStateProvider;
    @NonNull
    public final NetworkStateProvider networkStateProvider;
    /**
     * reportHomeEvent reads this once into a local, so a concurrent setEventReporter(null) cannot
     * change it partway through a report.
     */
    @Nullable
    public volatile EventReporter eventReporter;

    public HomeEventReporter(@NonNull ChargingStatusProvider chargingStatusProvider,
                             @NonNull LastUserActivityProvider lastUserActivityProvider,
                             @NonNull UserSpeedProvider userSpeedProvider,
                             @NonNull CarHandsFreeConnectionDataProvider carHandsFreeConnectionDataProvider,
                             @NonNull ShiftStateProvider shiftStateProvider,
                             @NonNull NetworkStateProvider networkStateProvider) {
        this.chargingStatusProvider = chargingStatusProvider;
        this.lastUserActivityProvider = lastUserActivityProvider;
        this.userSpeedProvider = userSpeedProvider;
        this.carHandsFreeConnectionDataProvider = carHandsFreeConnectionDataProvider;
        this.shiftStateProvider = shiftStateProvider;
        this.networkStateProvider = networkStateProvider;
    }

    public void setEventReporter(@Nullable EventReporter eventReporter) {
        this.eventReporter = eventReporter;
    }

    public void reportHomeEvent(@NonNull Home home, boolean gotHome, @NonNull String detectedBy) {
        EventReporter reporter = eventReporter;
        if (reporter == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("home_id", home.getId());
        params.put("detected_by", detectedBy);
        params.put("on_shift", shiftStateProvider.isOnShift());
        // Charging is inferred from the order of the two timestamps: connected at 2000 and
        // disconnected at 1000 gives true, and equal values give false.
        params.put("charging", chargingStatusProvider.getLastChargerConnectedAt() > chargingStatusProvider.getLastChargerDisconnectedAt());
        params.put("car_bluetooth", carHandsFreeConnectionDataProvider.isConnectedToCarHandsFree());
        params.put("activity", lastUserActivityProvider.getCurrentUserActivity());
        params.put("speed", userSpeedProvider.getUserSpeed().getSpeedMps());
        params.put("online", networkStateProvider.isConnectionStatusOnline());
        // Arrival and departure differ only in the event name; both carry the same parameter set.
        reporter.reportEvent(gotHome ? EVENT_GOT_HOME : EVENT_LEFT_HOME, params);
    }
}
