/*
 * Keeps one parking state, starting at UNKNOWN, and moves it on four kinds of input: driving-state
 * changes, car Bluetooth connects and disconnects, charger plug and unplug, and the detected
 * activity, which can veto a parked signal. Every change goes through setState. That method
 * ignores all input while parking detection is disabled in the configuration and drops repeats.
 * Otherwise it logs the change, sends an analytics event and calls each registered listener on the
 * caller's thread. chargingWhileDriving links the two charger callbacks: it is set on plug and
 * consumed on unplug.
 */
package evlaria.location.parking_detection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.DetectedActivity;

import evlaria.bluetooth.CarBTStateChangedListener;
import evlaria.configuration.ParkingDetectorConfigProvider;
import evlaria.location.activityDetection.ParkingDrivingStateListener;
import evlaria.location.speedDetection.UserSpeedProvider;
import evlaria.logging.BringgLog;
import evlaria.models.configuration.interfaces.ParkingDetectorConfiguration;
import evlaria.reporting.EventReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Decides whether the driver parked or drives, from the driving state, the car's Bluetooth, the
 * charger and the detected activity, and tells its listeners each change.
 */
public class ParkingDetector implements ParkingDrivingStateListener, CarBTStateChangedListener {
    public static final String TAG = "ParkingDetector";

    @NonNull
    public final ParkingDetectorConfigProvider configProvider;
    @NonNull
    public final ParkingActivityProvider activityProvider;
    @NonNull
    public final UserSpeedProvider userSpeedProvider;
    /**
     * Copy-on-write, so listeners may register or unregister while setState iterates over a
     * snapshot.
     */
    public final List<ParkingStateChangedListener> listeners = new CopyOnWriteArrayList<>();
    @Nullable
    public volatile EventReporter eventReporter;
    @NonNull
    private volatile ParkingState currentParkingState = ParkingState.UNKNOWN;
    private volatile boolean chargingWhileDriving;

    public ParkingDetector(@NonNull ParkingDetectorConfigProvider configProvider,
                           @NonNull ParkingActivityProvider activityProvider,
                           @NonNull UserSpeedProvider userSpeedProvider) {
        this.configProvider = configProvider;
        this.activityProvider = activityProvider;
        this.userSpeedProvider = userSpeedProvider;
    }

    public void registerParkingStateChangedListener(@NonNull ParkingStateChangedListener listener) {
        // Keeps a listener from being added twice, so it is called once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterParkingStateChangedListener(@NonNull ParkingStateChangedListener listener) {
        listeners.remove(listener);
    }

    public void setEventReporter(@Nullable EventReporter eventReporter) {
        this.eventReporter = eventReporter;
    }

    /**
     * Returns to UNKNOWN without notifying listeners or reporting an event.
     */
    public void reset() {
        currentParkingState = ParkingState.UNKNOWN;
        chargingWhileDriving = false;
    }

    @NonNull
    public ParkingState getCurrentParkingState() {
        return currentParkingState;
    }

    /** The driver's activity as parking sees it: driving, on foot once parked, else the detected one. */
    public int getCurrentUserActivityType() {
        // While the state is UNKNOWN, this falls through to the activity provider's own reading.
        switch (currentParkingState) {
            case DRIVING:
                return DetectedActivity.IN_VEHICLE;
            case PARKED:
                return DetectedActivity.ON_FOOT;
            default:
                return activityProvider.getCurrentActivity();
        }
    }

    @Override
    public void onParkingDrivingStateChanged(@NonNull ParkingState state) {
        // A parked signal is ignored while the activity provider says IN_VEHICLE with confidence
        // at or above the configured minimum. DRIVING and UNKNOWN signals always pass through.
        if (state == ParkingState.PARKED && isStillInVehicle()) {
            BringgLog.info(TAG, "stopped but still in vehicle, not parked");
            return;
        }
        setState(state, "speed");
    }

    @Override
    public void onCarBTStateChanged(boolean connected) {
        if (connected) {
            setState(ParkingState.DRIVING, "car_bluetooth");
        } else if (currentParkingState == ParkingState.DRIVING) {
            setState(ParkingState.PARKED, "car_bluetooth");
        }
    }

    public void onChargerConnected() {
        // Plugging in while not DRIVING clears the flag, so a later unplug will not park.
        chargingWhileDriving = currentParkingState == ParkingState.DRIVING;
    }

    /** Unplugging the car's charger while stopped means leaving the car. */
    public void onChargerDisconnected() {
        boolean wasChargingInCar = chargingWhileDriving;
        // Cleared before the check, so one plug-in leads to at most one parking decision.
        chargingWhileDriving = false;
        ParkingDetectorConfiguration configuration = configProvider.getParkingDetectorConfiguration();
        // Example: with a threshold of 3 m/s, unplugging at 1 m/s after plugging in while driving
        // gives PARKED; at 10 m/s nothing changes.
        if (wasChargingInCar && userSpeedProvider.getUserSpeed().getSpeedMps() < configuration.getParkingDrivingSpeedThreshold()) {
            setState(ParkingState.PARKED, "charger");
        }
    }

    private boolean isStillInVehicle() {
        return activityProvider.getCurrentActivity() == DetectedActivity.IN_VEHICLE
                && activityProvider.getCurrentActivityConfidence() >= configProvider.getParkingDetectorConfiguration().getParkingActivityMinConfidence();
    }

    private void setState(@NonNull ParkingState state, @NonNull String detectedBy) {
        // While detection is disabled, the state is not updated either, so re-enabling starts from
        // the last recorded state.
        if (!configProvider.getParkingDetectorConfiguration().isParkingDetectionEnabled()) {
            return;
        }
        // The compare-and-set runs under the lock, so two threads reporting the same state produce
        // one notification. Logging, the event and the listeners run outside the lock.
        synchronized (this) {
            if (currentParkingState == state) {
                return;
            }
            currentParkingState = state;
        }
        BringgLog.info(TAG, "parking state " + state + " by " + detectedBy);
        EventReporter reporter = eventReporter;
        if (reporter != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("state", state.name());
            params.put("detected_by", detectedBy);
            reporter.reportEvent("parking_state_changed", params);
        }
        for (ParkingStateChangedListener listener : listeners) {
            listener.onParkingStateChanged(state);
        }
    }
}
