/*
 * Tracks, for each registered geofence, whether the driver is inside, and turns each accepted
 * change into an enter or exit transition. Inputs are device geofence triggers and fixes: home
 * regions through onLocationChanged, waypoint regions through onWaypointLocation. Car Bluetooth
 * and in-vehicle activity hints also check every region, for exits only or entries only. All of
 * these end in onRegionState. It requires the driver on shift and, for a waypoint region, a task
 * still held. It compares against the remembered state and asks the rule verifier before storing
 * the new state. Accepted home transitions also feed the home-base manager and an analytics event.
 * Every accepted transition goes to the geofence event handler on the main thread.
 */
package evlaria.location.regiondetection;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationListener;

import evlaria.bluetooth.CarBTStateChangedListener;
import evlaria.NetworkStateProvider;
import evlaria.connection.http.api.ApiManager;
import evlaria.controllers.LastLocationProvider;
import evlaria.location.DebuggingHomeDetectionListener;
import evlaria.location.activityDetection.ActivityChangedListener;
import evlaria.location.activityDetection.CarHandsFreeConnectionDataProvider;
import evlaria.location.geofence.BringgGeofence;
import evlaria.location.geofence.GeofenceEventHandler;
import evlaria.location.geofence.WayPointTransitionData;
import evlaria.location.home.HomeBaseGeofenceManager;
import evlaria.location.home.RegionMonitor;
import evlaria.location.regiondetection.rules.GeofenceRuleVerifierImpl;
import evlaria.location.speedDetection.UserSpeedProvider;
import evlaria.logging.BringgLog;
import evlaria.providers.ChargingStatusProvider;
import evlaria.providers.ConfigProvider;
import evlaria.providers.ShiftStateProvider;
import evlaria.providers.TaskProvider;
import evlaria.reporting.EventReporter;
import evlaria.util.Executors;
import evlaria.util.LocationUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Decides when the driver entered or left the registered regions (waypoint and home geofences):
 * from the device's geofence triggers, from the fixes, and from hints that the driver is about to
 * leave or has arrived (a car's Bluetooth, the charger, driving). Each change of inside/outside
 * that the rules let through goes to the geofence event handler.
 */
public class SmartAlertManager implements LocationListener, RegionMonitor, CarBTStateChangedListener,
        ActivityChangedListener {
    public static final String TAG = "SmartAlertManager";
    /**
     * Codes written into each debug line and sent as "source" in home region events.
     */
    public static final short SOURCE_GEOFENCE = 2;
    public static final short SOURCE_LOCATION = 3;
    public static final short SOURCE_ACTIVITY = 4;
    public static final short SOURCE_BLUETOOTH = 6;

    @NonNull
    public final ConfigProvider configProvider;
    @NonNull
    public final ShiftStateProvider shiftStateProvider;
    @NonNull
    public final ApiManager apiManager;
    @NonNull
    public final TaskProvider taskProvider;
    @NonNull
    public final LastLocationProvider lastLocationProvider;
    @NonNull
    public final HomeBaseGeofenceManager homeBaseGeofenceManager;
    @NonNull
    public final GeofenceEventHandler geofenceEventHandler;
    @NonNull
    public final GeofenceRuleVerifierImpl ruleVerifier;
    @NonNull
    public final UserSpeedProvider userSpeedProvider;
    @NonNull
    public final CarHandsFreeConnectionDataProvider carBluetoothDetector;
    @NonNull
    public final NetworkStateProvider networkStateProvider;
    @NonNull
    public final ChargingStatusProvider chargingStatusProvider;
    @NonNull
    public final Executors executors;
    public final List<DebuggingHomeDetectionListener> debuggingListeners = new CopyOnWriteArrayList<>();
    @Nullable
    public volatile EventReporter homeEventReporter;
    /**
     * Keyed by geofence id in registration order, so checks walk regions in that order. A repeated
     * id keeps its first position and holds the latest geofence. Both maps are guarded by the lock
     * on this map.
     */
    private final Map<String, BringgGeofence> regions = new LinkedHashMap<>();
    /** Whether the driver is inside each region, once known. */
    private final Map<String, Boolean> inside = new HashMap<>();

    public SmartAlertManager(@NonNull ShiftStateProvider shiftStateProvider, @NonNull ConfigProvider configProvider,
                             @NonNull ApiManager apiManager, @NonNull TaskProvider taskProvider,
                             @NonNull LastLocationProvider lastLocationProvider,
                             @NonNull HomeBaseGeofenceManager homeBaseGeofenceManager,
                             @NonNull GeofenceEventHandler geofenceEventHandler,
                             @NonNull GeofenceRuleVerifierImpl ruleVerifier,
                             @Nullable DebuggingHomeDetectionListener debuggingListener,
                             @NonNull UserSpeedProvider userSpeedProvider,
                             @NonNull CarHandsFreeConnectionDataProvider carBluetoothDetector,
                             @NonNull NetworkStateProvider networkStateProvider,
                             @NonNull ChargingStatusProvider chargingStatusProvider,
                             @NonNull Executors executors) {
        this.shiftStateProvider = shiftStateProvider;
        this.configProvider = configProvider;
        this.apiManager = apiManager;
        this.taskProvider = taskProvider;
        this.lastLocationProvider = lastLocationProvider;
        this.homeBaseGeofenceManager = homeBaseGeofenceManager;
        this.geofenceEventHandler = geofenceEventHandler;
        this.ruleVerifier = ruleVerifier;
        this.userSpeedProvider = userSpeedProvider;
        this.carBluetoothDetector = carBluetoothDetector;
        this.networkStateProvider = networkStateProvider;
        this.chargingStatusProvider = chargingStatusProvider;
        this.executors = executors;
        // A null listener is skipped, so the list holds only real listeners.
        if (debuggingListener != null) {
            debuggingListeners.add(debuggingListener);
        }
    }

    public void addDebuggingHomeDetectionListener(@Nullable DebuggingHomeDetectionListener listener) {
        if (listener != null && !debuggingListeners.contains(listener)) {
            debuggingListeners.add(listener);
        }
    }

    public void removeDebuggingHomeDetectionListener(@Nullable DebuggingHomeDetectionListener listener) {
        debuggingListeners.remove(listener);
    }

    public void setHomeEventReporter(@Nullable EventReporter eventReporter) {
        this.homeEventReporter = eventReporter;
    }

    /** The regions registered with the device now; the state of the others is forgotten. */
    public void onGeofencesChanged(@NonNull Collection<BringgGeofence> geofences) {
        // Done under the lock, so checks never see a half-filled map. Inside states are kept for
        // ids that are still registered and dropped for the rest, so registering the same set
        // again causes no new transitions.
        synchronized (regions) {
            regions.clear();
            for (BringgGeofence geofence : geofences) {
                regions.put(geofence.getId(), geofence);
            }
            inside.keySet().retainAll(regions.keySet());
        }
    }

    /** The device says the driver crossed the geofence; the last fix tells which way. */
    public void onGeofenceTriggered(@NonNull BringgGeofence geofence) {
        Location location = lastLocationProvider.getLastLocation();
        Boolean wasInside;
        synchronized (regions) {
            wasInside = inside.get(geofence.getId());
        }
        if (wasInside == null) {
            // With no remembered state, the region counts as inside if its stored last transition
            // was an enter.
            wasInside = ruleVerifier.isRepeated(geofence, WayPointTransitionData.TRANSITION_ENTER);
        }
        // Without a fix, the trigger is read as a flip of the known state: a region remembered as
        // inside becomes outside.
        boolean isInside = location == null ? !wasInside : contains(geofence, location);
        onRegionState(geofence, isInside, location, SOURCE_GEOFENCE);
    }

    /** A hint that the driver is leaving (car Bluetooth, charger): the regions are checked for exits. */
    @Override
    public void onTriggerForExitRegion(short source) {
        // Only regions the fix lies outside of are handled, so this hint cannot produce an entry.
        checkRegions(lastLocationProvider.getLastLocation(), source, false, true);
    }

    /** A hint that the driver has arrived: the regions are checked for entries. */
    @Override
    public void onTriggerForEnterRegion(short source) {
        // Only regions the fix lies inside are handled, so this hint cannot produce an exit.
        checkRegions(lastLocationProvider.getLastLocation(), source, true, false);
    }

    /** The home regions follow every fix; waypoint regions follow the waypoint tracker. */
    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Home regions only, with both entries and exits.
        checkRegions(location, SOURCE_LOCATION, true, true, true);
    }

    /** A fix near the waypoints, from the waypoint tracker. */
    public void onWaypointLocation(@NonNull Location location) {
        // Waypoint regions only, that is, those that are not home regions.
        checkRegions(location, SOURCE_LOCATION, true, true, false);
    }

    @Override
    public void onCarBTStateChanged(boolean connected) {
        if (connected) {
            // Connecting to the car reads as leaving, and disconnecting as arriving.
            onTriggerForExitRegion(SOURCE_BLUETOOTH);
        } else {
            onTriggerForEnterRegion(SOURCE_BLUETOOTH);
        }
    }

    @Override
    public void onActivityChanged(@NonNull DetectedActivity activity) {
        // Other activity types are ignored.
        if (activity.getType() == DetectedActivity.IN_VEHICLE) {
            onTriggerForExitRegion(SOURCE_ACTIVITY);
        }
    }

    private void checkRegions(@Nullable Location location, short source, boolean entries, boolean exits) {
        // A null filter means regions of both kinds are checked.
        checkRegions(location, source, entries, exits, null);
    }

    private void checkRegions(@Nullable Location location, short source, boolean entries, boolean exits,
                              @Nullable Boolean homes) {
        // A null fix checks nothing, and every state stays as it was.
        if (location == null) {
            debug("no location to check the regions, source=" + source);
            return;
        }
        List<BringgGeofence> toCheck;
        synchronized (regions) {
            // Copied under the lock, so the loop runs without holding it while it calls providers
            // and the rule verifier, and onGeofencesChanged cannot disturb it.
            toCheck = new ArrayList<>(regions.values());
        }
        for (BringgGeofence geofence : toCheck) {
            // For example, homes set to true skips every geofence that has a task id or a waypoint
            // id.
            if (homes != null && homes != isHome(geofence)) {
                continue;
            }
            boolean isInside = contains(geofence, location);
            // An entry check ignores regions the fix is outside of, and an exit check ignores
            // those it is inside. onRegionState still drops states equal to the remembered one.
            if ((isInside && entries) || (!isInside && exits)) {
                onRegionState(geofence, isInside, location, source);
            }
        }
    }

    private void onRegionState(@NonNull BringgGeofence geofence, boolean isInside, @Nullable Location location, short source) {
        // Off shift, nothing is compared or stored, so the first check on shift starts from the
        // state remembered before.
        if (!shiftStateProvider.isOnShift()) {
            return;
        }
        // A waypoint region whose task is gone is dropped without touching its state.
        if (!isHome(geofence) && !taskProvider.containsTask(geofence.getTaskId())) {
            debug("region " + geofence.getId() + " of a task no longer held");
            return;
        }
        Boolean wasInside;
        synchronized (regions) {
            wasInside = inside.get(geofence.getId());
            if (wasInside == null) {
                // A region not seen yet is where its last told transition left the driver.
                wasInside = ruleVerifier.isRepeated(geofence, WayPointTransitionData.TRANSITION_ENTER);
            }
            // A matching state is recorded, so later checks use the map instead of storage, and no
            // transition results.
            if (wasInside == isInside) {
                inside.put(geofence.getId(), isInside);
                return;
            }
        }
        int transition = isInside ? WayPointTransitionData.TRANSITION_ENTER : WayPointTransitionData.TRANSITION_EXIT;
        long now = System.currentTimeMillis();
        // The verifier refuses a transition equal to the geofence's last one, or one less than a
        // minute after it. A refused change leaves the remembered state as it was, so the next fix
        // or trigger tries again.
        if (!ruleVerifier.isTransitionAllowed(geofence, transition, now)) {
            debug("transition " + transition + " of " + geofence.getId() + " refused by the rules, source=" + source);
            return;
        }
        synchronized (regions) {
            // Stored only after the verifier has accepted and saved the transition, which keeps
            // the map and storage in step.
            inside.put(geofence.getId(), isInside);
        }
        debug((isInside ? "entered " : "left ") + geofence.getId() + ", source=" + source);
        if (isHome(geofence)) {
            if (location != null) {
                // The home-base manager is fed only on an accepted home transition, and only when
                // a fix is known.
                homeBaseGeofenceManager.onLocation(location);
            }
            EventReporter reporter = homeEventReporter;
            if (reporter != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("geofence_id", geofence.getId());
                params.put("source", source);
                reporter.reportEvent(isInside ? "home_region_enter" : "home_region_exit", params);
            }
        }
        // The handler runs on the main thread, after this method has returned.
        executors.mainThread().execute(() -> geofenceEventHandler.onTransition(geofence, transition));
    }

    private void debug(@NonNull String message) {
        // Each message reads four providers, so it carries the speed, network, car Bluetooth and
        // charger state at that moment.
        String line = message + " (speed=" + userSpeedProvider.getUserSpeed().getSpeedMps()
                + ", online=" + networkStateProvider.isConnectionStatusOnline()
                + ", carBt=" + carBluetoothDetector.isConnectedToCarHandsFree()
                + ", chargerAt=" + chargingStatusProvider.getLastChargerConnectedAt() + ")";
        BringgLog.info(TAG, line);
        for (DebuggingHomeDetectionListener listener : debuggingListeners) {
            listener.onHomeDetectionEvent(TAG, line);
        }
    }

    private static boolean isHome(@NonNull BringgGeofence geofence) {
        // A geofence with neither a task id nor a waypoint id is a home region.
        return geofence.getTaskId() == 0 && geofence.getWayPointId() == 0;
    }

    private static boolean contains(@NonNull BringgGeofence geofence, @NonNull Location location) {
        // The edge counts as inside: a fix exactly at the radius distance is inside.
        return LocationUtil.distanceBetween(geofence.getLatitude(), geofence.getLongitude(),
                location.getLatitude(), location.getLongitude()) <= geofence.getRadius();
    }
}
