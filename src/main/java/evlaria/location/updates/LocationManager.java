/*
 * Runs the fused location client for the shift and passes each fix to the registered listeners.
 * updateAndStartLocationWithPermissionCheck requests updates at the frequency callback's interval
 * and starts a location-settings check handled by SwitchCallback. On the first start after a
 * disconnect it also saves the connection time and replays the client's cached fix. Fixes go
 * through onLocationChanged, which records them in fields and LiveData before calling listeners.
 * disconnect asks the client to remove updates and resets listeners and connection state at once.
 */
package evlaria.location.updates;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.callbacks.SwitchCallback;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import evlaria.PermissionVerifier;
import evlaria.controllers.UserStatusUpdater;
import evlaria.location.BringgLocationFrequencyCallback;
import evlaria.location.GoogleApiTaskErrorListener;
import evlaria.logging.BringgLog;
import evlaria.providers.ShiftStateProvider;
import evlaria.storage.kvs.KeyValueStorage;

import listeners.SuccessCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's source of location fixes while on shift: fixes come from the fused location client,
 * as often as the frequency callback says, and are handed on to every registered listener.
 */
public class LocationManager {
    public static final String TAG = "LocationManager";
    /**
     * Storage key for the wall-clock time of the first start after a disconnect; removed on
     * disconnect, read by getTimeLocationClientConnectedAt.
     */
    public static final String KEY_LOCATION_CLIENT_CONNECTED_AT = "location_client_connected_at";

    @NonNull
    public final Context context;
    @NonNull
    public final KeyValueStorage keyValueStorage;
    @NonNull
    public final BringgLocationFrequencyCallback frequencyCallback;
    @NonNull
    public final PermissionVerifier permissionVerifier;
    @NonNull
    public final ShiftStateProvider shiftStateProvider;
    @NonNull
    public final UserStatusUpdater userStatusUpdater;
    @NonNull
    public final FusedLocationProviderClient fusedLocationClient;
    public final SettingsClient settingsClient;
    /**
     * Copy-on-write, so dispatch iterates over a snapshot while listeners are added or removed.
     */
    public final List<com.google.android.gms.location.LocationListener> listeners = new CopyOnWriteArrayList<>();
    public final MutableLiveData<Location> lastKnownLocation = new MutableLiveData<>();
    /**
     * Starts false; set by the fused client's availability callback, the settings-check outcome, a
     * missing permission and disconnect.
     */
    public final MutableLiveData<Boolean> locationAvailable = new MutableLiveData<>(false);
    @Nullable
    public volatile Location lastLocation;
    /**
     * Wall-clock time when the last fix reached this class, not the fix's own time.
     */
    public volatile long lastLocationUpdateReceivedAt;
    @Nullable
    public GoogleApiTaskErrorListener errorListener;
    /** The location-settings check in progress, if any. */
    @Nullable
    public Task<LocationSettingsResponse> pendingSettingsTask;
    /** The request the fused client delivers to locationCallback; both are cleared once updates are removed. */
    @Nullable
    public LocationRequest registeredRequest;
    @Nullable
    public LocationCallback locationCallback;
    /**
     * True from the first start until disconnect; guards the one-time connected-at save and
     * last-location replay, and is only touched under the instance lock.
     */
    private boolean connected;

    public LocationManager(@NonNull Context context, @NonNull KeyValueStorage keyValueStorage,
                           @NonNull BringgLocationFrequencyCallback frequencyCallback,
                           @NonNull PermissionVerifier permissionVerifier,
                           @NonNull ShiftStateProvider shiftStateProvider,
                           @NonNull UserStatusUpdater userStatusUpdater) {
        this.context = context.getApplicationContext();
        this.keyValueStorage = keyValueStorage;
        this.frequencyCallback = frequencyCallback;
        this.permissionVerifier = permissionVerifier;
        this.shiftStateProvider = shiftStateProvider;
        this.userStatusUpdater = userStatusUpdater;
        this.fusedLocationClient = new FusedLocationProviderClient(this.context);
        this.settingsClient = new SettingsClient(this.context);
    }

    /**
     * Adding a listener already present does nothing, so a listener is not called twice for one
     * fix.
     */
    public void registerLocationListener(@NonNull com.google.android.gms.location.LocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(@NonNull com.google.android.gms.location.LocationListener listener) {
        listeners.remove(listener);
    }

    public void setGoogleApiTaskErrorListener(@Nullable GoogleApiTaskErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Starts (or restarts at the current interval) updates from every enabled provider while on
     * shift; without the location permission it tells the error listener.
     */
    @SuppressLint("MissingPermission")
    public synchronized void updateAndStartLocationWithPermissionCheck() {
        // Off shift nothing is requested, and updates already running are left as they are.
        if (!shiftStateProvider.isOnShift()) {
            BringgLog.info(TAG, "not starting location updates off shift");
            return;
        }
        try {
            if (!permissionVerifier.hasLocationPermission()) {
                // Thrown into the catch below, so a missing permission and a SecurityException
                // from the fused client are handled alike.
                throw new SecurityException("the app has no location permission");
            }
            // Rebuilt on each call with the current interval; requesting again with the same
            // callback is how a changed interval takes effect.
            LocationRequest request = LocationRequest.create().setInterval(frequencyCallback.getLocationUpdateIntervalMillis());
            // Created once and reused, so repeated starts do not register more callbacks.
            if (locationCallback == null) {
                locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(@NonNull LocationResult result) {
                        for (Location location : result.getLocations()) {
                            onLocationChanged(location);
                        }
                    }

                    @Override
                    public void onLocationAvailability(@NonNull LocationAvailability availability) {
                        locationAvailable.postValue(availability.isLocationAvailable());
                    }
                };
            }
            // Callbacks are delivered on the main looper, so live fixes reach onLocationChanged
            // and the listeners on the main thread.
            fusedLocationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
            registeredRequest = request;
            // Only one settings check at a time; a call while one is pending does not start
            // another.
            if (pendingSettingsTask == null) {
                // The answer says whether GPS can give fixes; SwitchCallback clears the pending task.
                pendingSettingsTask = settingsClient.checkLocationSettings(new LocationSettingsRequest.Builder().addLocationRequest(request).build());
                pendingSettingsTask.addOnCompleteListener(new SwitchCallback(this, errorListener));
            }
            if (!connected) {
                connected = true;
                // Saved only when moving to connected, so a restart with a new interval keeps the
                // first time.
                keyValueStorage.save(KEY_LOCATION_CLIENT_CONNECTED_AT, System.currentTimeMillis());
                fusedLocationClient.getLastLocation().addOnSuccessListener(location -> {
                    // The cached fix is used only when no live fix has arrived yet, so it does not
                    // replace one already received.
                    if (location != null && lastLocation == null) {
                        onLocationChanged(location);
                    }
                });
            }
        } catch (SecurityException e) {
            // Availability is then forced false and the error listener, read once into a local, is
            // told; connected and registeredRequest keep their values.
            BringgLog.error(TAG, "no location permission, can't start location updates");
            locationAvailable.postValue(false);
            GoogleApiTaskErrorListener listener = errorListener;
            if (listener != null) {
                listener.onGoogleApiTaskError(e);
            }
        }
    }

    /** Stops the updates and drops the listeners; they are registered again on the next shift. */
    public synchronized void disconnect() {
        if (locationCallback != null) {
            // Removal is asynchronous: listeners and connection state below are reset at once,
            // before the client confirms.
            fusedLocationClient.removeLocationUpdates(locationCallback).addOnSuccessListener(new SuccessCallback(this));
        }
        // Listeners must register again after the next start; fixes still delivered update
        // lastLocation but reach no listener.
        listeners.clear();
        connected = false;
        keyValueStorage.remove(KEY_LOCATION_CLIENT_CONNECTED_AT);
        locationAvailable.postValue(false);
    }

    /**
     * Takes live fixes and the replayed cached fix. lastLocation and lastLocationUpdateReceivedAt
     * are set before listeners run, so a listener reading them sees this fix.
     */
    public void onLocationChanged(@NonNull Location location) {
        lastLocation = location;
        lastLocationUpdateReceivedAt = System.currentTimeMillis();
        // postValue, so observers may see only the latest of several fixes that arrive before the
        // main thread runs.
        lastKnownLocation.postValue(location);
        for (com.google.android.gms.location.LocationListener listener : listeners) {
            listener.onLocationChanged(location);
        }
    }

    /** The outcome of a location-settings check: whether GPS can give fixes. */
    public void setGpsAvailable(boolean available) {
        locationAvailable.postValue(available);
        // Also forwarded to the user status updater, the same call LocationMonitorBroadcaster
        // makes on provider changes.
        userStatusUpdater.onGpsStatusChanged(available);
    }

    @Nullable
    public Location getLastLocation() {
        return lastLocation;
    }

    public long getLastLocationUpdateReceivedAt() {
        return lastLocationUpdateReceivedAt;
    }

    @NonNull
    public LiveData<Location> getLastKnownLocation() {
        return lastKnownLocation;
    }

    @NonNull
    public LiveData<Boolean> isLocationAvailable() {
        return locationAvailable;
    }

    public long getTimeLocationClientConnectedAt() {
        // After disconnect or before the first start the key is absent, so this returns whatever
        // the storage gives for a missing key.
        return keyValueStorage.getLong(KEY_LOCATION_CLIENT_CONNECTED_AT);
    }
}
