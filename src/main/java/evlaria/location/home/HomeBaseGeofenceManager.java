/*
 * Keeps an AT_HOME or AWAY state per home in an insertion-ordered map that is locked on itself,
 * and rebuilds it from each fix passed to onLocation. A car Bluetooth change re-runs onLocation
 * with the last known fix. A driver is at a home when inside any of its polygons (if polygons are
 * enabled), otherwise within its radius of its centre, or on one of its Wi-Fi networks while not
 * driving. Only a flip of being at any home at all, or a manual arrival, goes through
 * onHomeStateChanged to beacons, region monitor, analytics, storage and server. Each new map is
 * posted to the LiveData as a copy.
 */
package evlaria.location.home;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.location.DetectedActivity;

import evlaria.SDKExecutors;
import evlaria.bluetooth.CarBTStateChangedListener;
import evlaria.connection.http.api.ApiManager;
import evlaria.controllers.LastLocationProvider;
import evlaria.location.DebuggingHomeDetectionListener;
import evlaria.location.activityDetection.BluetoothCarConnectionProvider;
import evlaria.location.beacon.BeaconScanner;
import evlaria.location.geofence.BringgGeofence;
import evlaria.location.parking_detection.ParkingActivityProvider;
import evlaria.location.parking_detection.ParkingState;
import evlaria.location.regiondetection.RunClosingInteractor;
import evlaria.logging.BringgLog;
import evlaria.models.Coordinates;
import evlaria.models.Home;
import evlaria.providers.ConfigProvider;
import evlaria.providers.ShiftStateProvider;
import evlaria.storage.kvs.KeyValueStorage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the driver's state at the configured home bases from the location fixes (and, when not
 * driving, the home's Wi-Fi), scans for the beacons of the home the driver is at, and tells the
 * listener, the region monitor, the analytics and the server when the driver gets home or leaves home.
 */
public class HomeBaseGeofenceManager implements CarBTStateChangedListener {
    public static final String TAG = "HomeBaseGeofenceManager";
    /** The radius of a home without a polygon or a safe radius of its own. */
    public static final int DEFAULT_HOME_RADIUS_METERS = 150;
    /**
     * Joined with the home id to form the geofence request id in getHomeGeofences; home 42 gives
     * "home_42".
     */
    public static final String HOME_GEOFENCE_ID_PREFIX = "home_";
    /**
     * Keys under which onHomeStateChanged stores the time and the home id of the latest arrival or
     * departure.
     */
    public static final String KEY_LAST_HOME_EVENT_AT = "last_home_event_at";
    public static final String KEY_LAST_HOME_ID = "last_home_id";

    @NonNull
    public final ConfigProvider configProvider;
    /**
     * Always receives a fresh copy, so observers never share the map guarded by the lock;
     * postValue delivers it later on the main thread.
     */
    public final MutableLiveData<Map<Home, HomeStateData>> homeStates = new MutableLiveData<>(new LinkedHashMap<>());
    @Nullable
    public HomeStateChangedListener homeStateChangedListener;
    /**
     * The working state per home; every read and write, including of lastHome, happens while
     * synchronized on this map.
     */
    private final Map<Home, HomeStateData> states = new LinkedHashMap<>();
    /**
     * The home of the latest fix that was at some home. It survives the departure, so the
     * departure can be reported against it, and only clearHomeState resets it.
     */
    @Nullable
    private Home lastHome;
    @Nullable
    public KeyValueStorage keyValueStorage;
    @Nullable
    public ApiManager apiManager;
    @Nullable
    public BeaconScanner beaconScanner;
    @Nullable
    public ShiftStateProvider shiftStateProvider;
    @Nullable
    public LastLocationProvider lastLocationProvider;
    @Nullable
    public HomeWifiDetector homeWifiDetector;
    @Nullable
    public BluetoothCarConnectionProvider bluetoothCarConnectionProvider;
    @Nullable
    public LocationHistoryReporter locationHistoryReporter;
    @Nullable
    public ParkingActivityProvider parkingActivityProvider;
    @Nullable
    public SDKExecutors sdkExecutors;
    @Nullable
    public HomeEventReporter homeEventReporter;
    @Nullable
    public RegionMonitor regionMonitor;
    @Nullable
    public RunClosingInteractor runClosingInteractor;
    /**
     * Copy-on-write, so notifyDebugging can iterate while listeners are added or removed on other
     * threads.
     */
    public final List<DebuggingHomeDetectionListener> debuggingListeners = new CopyOnWriteArrayList<>();

    /**
     * Only the configuration is required here; the other collaborators stay null until set, and
     * the code below checks each one for null before use.
     */
    public HomeBaseGeofenceManager(@NonNull ConfigProvider configProvider) {
        this.configProvider = configProvider;
    }

    public HomeBaseGeofenceManager(@NonNull KeyValueStorage keyValueStorage, @NonNull ApiManager apiManager,
                                   @NonNull ConfigProvider configProvider, @NonNull BeaconScanner beaconScanner,
                                   @NonNull ShiftStateProvider shiftStateProvider, @NonNull LastLocationProvider lastLocationProvider,
                                   @NonNull HomeWifiDetector homeWifiDetector,
                                   @NonNull BluetoothCarConnectionProvider bluetoothCarConnectionProvider,
                                   @NonNull LocationHistoryReporter locationHistoryReporter,
                                   @NonNull ParkingActivityProvider parkingActivityProvider, @NonNull SDKExecutors sdkExecutors) {
        this(configProvider);
        this.keyValueStorage = keyValueStorage;
        this.apiManager = apiManager;
        this.beaconScanner = beaconScanner;
        this.shiftStateProvider = shiftStateProvider;
        this.lastLocationProvider = lastLocationProvider;
        this.homeWifiDetector = homeWifiDetector;
        this.bluetoothCarConnectionProvider = bluetoothCarConnectionProvider;
        this.locationHistoryReporter = locationHistoryReporter;
        this.parkingActivityProvider = parkingActivityProvider;
        this.sdkExecutors = sdkExecutors;
    }

    public void setHomeEventReporter(@Nullable HomeEventReporter homeEventReporter) {
        this.homeEventReporter = homeEventReporter;
    }

    public void setRegionMonitor(@Nullable RegionMonitor regionMonitor) {
        this.regionMonitor = regionMonitor;
    }

    public void setRunClosingInteractor(@Nullable RunClosingInteractor runClosingInteractor) {
        this.runClosingInteractor = runClosingInteractor;
    }

    public void addDebuggingHomeDetectionListener(@NonNull DebuggingHomeDetectionListener listener) {
        debuggingListeners.add(listener);
    }

    public void removeDebuggingHomeDetectionListener(@NonNull DebuggingHomeDetectionListener listener) {
        debuggingListeners.remove(listener);
    }

    /** A car connection at home means the driver may leave: the state is worked out again from the last fix. */
    @Override
    public void onCarBTStateChanged(boolean connected) {
        notifyDebugging("car bluetooth " + (connected ? "connected" : "disconnected") + ", at home=" + isAtHome());
        // Without a last fix nothing is recomputed; with one, onLocation runs as for a new fix, so
        // an at-home flip fires the usual callbacks.
        LastLocationProvider provider = lastLocationProvider;
        Location last = provider == null ? null : provider.getLastLocation();
        if (last != null) {
            onLocation(last);
        }
    }

    public void setHomeStateChangedListener(@Nullable HomeStateChangedListener listener) {
        this.homeStateChangedListener = listener;
    }

    @NonNull
    public LiveData<Map<Home, HomeStateData>> getHomeStates() {
        return homeStates;
    }

    /** Updates each home's state from the fix; a change of being at some home reaches the listener. */
    public void onLocation(@NonNull Location location) {
        // Homes are read from the current configuration on every fix, so a home that was removed
        // drops out of states in this pass.
        List<Home> homes = configProvider.getConfiguration().getHomeList();
        boolean wasAtHome;
        boolean isAtHome = false;
        Home currentHome = null;
        String detectedBy = "location";
        // Evaluated once, before the lock, so the whole pass applies the same Wi-Fi rule.
        boolean wifiCounts = canDetectByWifi();
        synchronized (states) {
            wasAtHome = isAtHome(states);
            // An empty map means no fix has been evaluated since construction or since
            // clearHomeState.
            boolean known = !states.isEmpty();
            long now = System.currentTimeMillis();
            Map<Home, HomeStateData> updated = new LinkedHashMap<>();
            for (Home home : homes) {
                // Location is tried first and Wi-Fi only for a fix outside the home; one Wi-Fi
                // match labels the whole event as detected by wifi.
                boolean inHome = isInHome(home, location.getLatitude(), location.getLongitude());
                if (!inHome && wifiCounts && homeWifiDetector.isConnectedToHomeWifi(home)) {
                    inHome = true;
                    detectedBy = "wifi";
                }
                HomeState state = inHome ? HomeState.AT_HOME : HomeState.AWAY;
                // When the fix is inside several homes, the first in configuration order becomes
                // the current home.
                if (inHome && currentHome == null) {
                    currentHome = home;
                }
                HomeStateData previous = states.get(home);
                // An unchanged home keeps its old entry, so changedAt stays the time of its last
                // switch rather than the time of this fix.
                updated.put(home, previous != null && previous.homeState == state ? previous : new HomeStateData(state, now));
                isAtHome |= state == HomeState.AT_HOME;
            }
            // The contents are replaced in place, because the map itself is the lock object and
            // must stay the same instance.
            states.clear();
            states.putAll(updated);
            homeStates.postValue(new LinkedHashMap<>(updated));
            if (currentHome != null) {
                lastHome = currentHome;
            }
            if (!known && !isAtHome) {
                // A first fix away from home is no departure.
                return;
            }
        }
        // This runs outside the lock, so callbacks never hold states. Only a flip of being at any
        // home counts, so moving straight from one home to another fires nothing. Example: the
        // first fix after a clear is at a home, so known is false, wasAtHome is false and isAtHome
        // is true, and an arrival fires.
        if (wasAtHome == isAtHome) {
            return;
        }
        BringgLog.info(TAG, isAtHome ? "got home" : "left home");
        notifyDebugging((isAtHome ? "got home by " + detectedBy : "left home") + " at " + location.getLatitude() + "," + location.getLongitude());
        // On a departure currentHome is null, so the event is attributed to lastHome, the home
        // found on an earlier fix.
        onHomeStateChanged(isAtHome, isAtHome ? currentHome : lastHome, detectedBy, location);
        HomeStateChangedListener listener = homeStateChangedListener;
        if (listener == null) {
            return;
        }
        // The listener is told last, after beacons, region monitor and reporters have already been
        // updated.
        if (isAtHome) {
            listener.onGotHome();
        } else {
            listener.onLeftHome();
        }
    }

    /** The driver says he is at the home: it counts as arriving there until the fixes say otherwise. */
    public void onGotHomeManuallyByDriver(@NonNull Home home) {
        boolean wasAtHome;
        synchronized (states) {
            wasAtHome = isAtHome(states);
            // Only this home is marked; the other entries stay as they were, and the next fix
            // rebuilds every state from location, which may undo this.
            states.put(home, new HomeStateData(HomeState.AT_HOME, System.currentTimeMillis()));
            lastHome = home;
            homeStates.postValue(new LinkedHashMap<>(states));
        }
        // If the driver was already at some home, the state is recorded but no event fires.
        if (wasAtHome) {
            return;
        }
        BringgLog.info(TAG, "got home, reported by the driver");
        notifyDebugging("got home, reported by the driver");
        LastLocationProvider provider = lastLocationProvider;
        // The last fix may be null here and is then passed on as null to the history upload and
        // the server report.
        onHomeStateChanged(true, home, "driver", provider == null ? null : provider.getLastLocation());
        HomeStateChangedListener listener = homeStateChangedListener;
        if (listener != null) {
            listener.onGotHome();
        }
    }

    /** Beacons, region monitor, analytics and the server learn of the arrival or departure. */
    private void onHomeStateChanged(boolean gotHome, @Nullable Home home, @NonNull String detectedBy, @Nullable Location location) {
        if (gotHome) {
            LocationHistoryReporter historyReporter = locationHistoryReporter;
            if (historyReporter != null) {
                // The fixes up to the arrival are sent before reports are held back at home.
                historyReporter.uploadPendingLocationHistory(location);
            }
        }
        BeaconScanner scanner = beaconScanner;
        if (scanner != null) {
            if (gotHome) {
                scanner.startBeaconServiceIfNeeded(home);
            } else {
                scanner.stopBeaconService();
            }
        }
        RegionMonitor monitor = regionMonitor;
        if (monitor != null) {
            if (gotHome) {
                monitor.onTriggerForEnterRegion(RegionMonitor.TRIGGER_HOME);
            } else {
                monitor.onTriggerForExitRegion(RegionMonitor.TRIGGER_HOME);
            }
        }
        // Beacons and the region monitor are updated even without a home; analytics, storage and
        // the server need its id.
        if (home == null) {
            return;
        }
        HomeEventReporter eventReporter = homeEventReporter;
        if (eventReporter != null) {
            eventReporter.reportHomeEvent(home, gotHome, detectedBy);
        }
        KeyValueStorage storage = keyValueStorage;
        if (storage != null) {
            storage.save(KEY_LAST_HOME_EVENT_AT, System.currentTimeMillis());
            storage.save(KEY_LAST_HOME_ID, home.getId());
        }
        ApiManager api = apiManager;
        SDKExecutors executors = sdkExecutors;
        ShiftStateProvider shift = shiftStateProvider;
        // The server hears of home events only during a shift. The call runs on the network
        // executor, and a failure is only logged, not retried.
        if (api != null && executors != null && shift != null && shift.isOnShift()) {
            executors.network().execute(() -> {
                if (!api.reportHomeEvent(home.getId(), gotHome ? "arrived" : "left", detectedBy, location)) {
                    BringgLog.warn(TAG, "home event report failed, home=" + home.getId());
                }
            });
        }
    }

    /** The home's Wi-Fi counts only when the driver is not driving or connected to the car. */
    private boolean canDetectByWifi() {
        if (homeWifiDetector == null) {
            return false;
        }
        ParkingActivityProvider activityProvider = parkingActivityProvider;
        BluetoothCarConnectionProvider carProvider = bluetoothCarConnectionProvider;
        // Wi-Fi counts only if the activity is neither IN_VEHICLE nor DRIVING and there is no
        // hands-free car connection; a missing provider leaves its check passing. Example: parked,
        // but with car hands-free connected, gives false.
        return (activityProvider == null || (activityProvider.getCurrentActivity() != DetectedActivity.IN_VEHICLE
                && activityProvider.getCurrentParkingState() != ParkingState.DRIVING))
                && (carProvider == null || !carProvider.getCarHandsFreeConnectionDataProvider().isConnectedToCarHandsFree());
    }

    private void notifyDebugging(@NonNull String message) {
        for (DebuggingHomeDetectionListener listener : debuggingListeners) {
            listener.onHomeDetectionEvent(TAG, message);
        }
    }

    /** Whether the last fix was at one of the homes. */
    public boolean isAtHome() {
        synchronized (states) {
            return isAtHome(states);
        }
    }

    /**
     * No callbacks fire here. The next fix is treated as the first: one away from every home
     * reports no departure, one at a home reports an arrival.
     */
    public void clearHomeState() {
        synchronized (states) {
            states.clear();
            lastHome = null;
        }
        homeStates.postValue(new LinkedHashMap<>());
    }

    /**
     * A stateless check of the given homes using location only, with no Wi-Fi and no state change.
     */
    public boolean isHomeCoordinates(@NonNull List<Home> homes, double latitude, double longitude) {
        for (Home home : homes) {
            if (isInHome(home, latitude, longitude)) {
                return true;
            }
        }
        return false;
    }

    /** A circle around each valid home, for the geofences registered with the shift. */
    @NonNull
    public List<BringgGeofence> getHomeGeofences() {
        // Only valid homes get a fence, and each one is a circle of radius(home), even for homes
        // that use polygons.
        List<BringgGeofence> geofences = new ArrayList<>();
        for (Home home : configProvider.getConfiguration().getHomeList()) {
            if (home.isValid()) {
                geofences.add(new BringgGeofence(HOME_GEOFENCE_ID_PREFIX + home.getId(), 0, 0, home.getLat(), home.getLng(), radius(home)));
            }
        }
        return geofences;
    }

    private static boolean isAtHome(@NonNull Map<Home, HomeStateData> states) {
        for (HomeStateData data : states.values()) {
            if (data.homeState == HomeState.AT_HOME) {
                return true;
            }
        }
        return false;
    }

    private static int radius(@NonNull Home home) {
        // A safe radius of 0 or less gives 150 m; a safe radius of 80 gives 80 m.
        return home.getSafePolygonRadius() > 0 ? home.getSafePolygonRadius() : DEFAULT_HOME_RADIUS_METERS;
    }

    private static boolean isInHome(@NonNull Home home, double latitude, double longitude) {
        // With polygons enabled the circle is never used: being inside any one polygon is enough,
        // and an empty polygon list means never at home.
        if (home.isPolygonEnabled()) {
            for (List<Coordinates> polygon : home.getPolygonList()) {
                if (contains(polygon, latitude, longitude)) {
                    return true;
                }
            }
            return false;
        }
        if (!home.isValid()) {
            return false;
        }
        // distanceBetween writes the distance in metres into distance[0]; a point on the boundary
        // counts as inside.
        float[] distance = new float[1];
        Location.distanceBetween(home.getLat(), home.getLng(), latitude, longitude, distance);
        return distance[0] <= radius(home);
    }

    /** Ray casting over the polygon's corners. */
    private static boolean contains(@NonNull List<Coordinates> polygon, double latitude, double longitude) {
        boolean inside = false;
        // j trails i, so each step tests the edge from the previous corner to the current one,
        // starting with the edge from the last corner back to the first. An empty list skips the
        // loop and gives outside.
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            Coordinates a = polygon.get(i);
            Coordinates b = polygon.get(j);
            // The first test passes only when the edge crosses the fix's latitude, which also
            // keeps the divisor b.lat − a.lat non-zero. The second test asks whether that crossing
            // lies at a larger longitude. Example: square (0,0),(0,10),(10,10),(10,0) and fix
            // (5,5). The closing edge crosses at longitude 0, which is not larger. The edge
            // between (0,10) and (10,10) crosses at 10, which is larger, so there is one flip and
            // the fix is inside.
            if ((a.getLat() > latitude) != (b.getLat() > latitude)
                    && longitude < (b.getLng() - a.getLng()) * (latitude - a.getLat()) / (b.getLat() - a.getLat()) + a.getLng()) {
                inside = !inside;
            }
        }
        return inside;
    }
}
