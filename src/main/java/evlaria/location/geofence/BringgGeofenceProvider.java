/*
 * While the driver is on shift, registers circular geofences with the Play services
 * GeofencingClient, one request and one PendingIntent per geofence id, and mirrors them in an
 * insertion-ordered map. Transitions reach GeofenceTransitionsIntentService with the id as an
 * extra. After each registration or non-empty removal, the smart alert manager, the waypoint
 * tracker and the debugging listeners receive the current set. Removal rebuilds the same
 * PendingIntent to unregister, and a failed add goes to a FailureCallback built with this manager.
 * Map access holds the provider's lock.
 */
package evlaria.location.geofence;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;

import evlaria.location.DebuggingHomeDetectionListener;
import evlaria.location.regiondetection.SmartAlertManager;
import evlaria.location.regiondetection.WaypointLocationTracker;
import evlaria.logging.BringgLog;
import evlaria.providers.ShiftStateProvider;

import listeners.FailureCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers the geofences with the device's geofencing service (transitions start
 * GeofenceTransitionsIntentService) and keeps those registered, by id. The region detection
 * and the waypoint tracker are told the registered geofences after each change.
 */
public class BringgGeofenceProvider extends GeofenceRequestManager {
    public static final String TAG = "BringgGeofenceProvider";

    @NonNull
    public final Context context;
    @NonNull
    public final GeofencingClient geofencingClient;
    @NonNull
    public final SmartAlertManager smartAlertManager;
    @NonNull
    public final WaypointLocationTracker waypointLocationTracker;
    @NonNull
    public final ShiftStateProvider shiftStateProvider;
    /**
     * Copy-on-write, so notifications may iterate while listeners change; adding skips duplicates.
     */
    public final List<DebuggingHomeDetectionListener> debuggingListeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by geofence id, so registering an id again replaces its entry. Insertion order decides
     * which geofence getGeofenceOfWayPoint returns first.
     */
    private final Map<String, BringgGeofence> geofences = new LinkedHashMap<>();

    public BringgGeofenceProvider(@NonNull Context context, @NonNull GeofenceErrorCallback errorCallback,
                                  @NonNull SmartAlertManager smartAlertManager,
                                  @NonNull WaypointLocationTracker waypointLocationTracker,
                                  @NonNull ShiftStateProvider shiftStateProvider) {
        super(errorCallback);
        // Keeps the application context rather than the one passed in, so no activity context is
        // held by the provider or its PendingIntents.
        this.context = context.getApplicationContext();
        this.geofencingClient = new GeofencingClient(this.context);
        this.smartAlertManager = smartAlertManager;
        this.waypointLocationTracker = waypointLocationTracker;
        this.shiftStateProvider = shiftStateProvider;
    }

    public void addDebuggingHomeDetectionListener(@Nullable DebuggingHomeDetectionListener listener) {
        if (listener != null && !debuggingListeners.contains(listener)) {
            debuggingListeners.add(listener);
        }
    }

    public void removeDebuggingHomeDetectionListener(@Nullable DebuggingHomeDetectionListener listener) {
        debuggingListeners.remove(listener);
    }

    /** A request the geofencing service refuses resets the provider (FailureCallback). */
    @SuppressLint("MissingPermission")
    public synchronized void registerGeofences(@NonNull List<? extends BringgGeofence> geofenceList) {
        // Off shift the whole list is dropped, not queued; a later call is needed once the shift
        // starts.
        if (!shiftStateProvider.isOnShift()) {
            BringgLog.info(TAG, "not registering " + geofenceList.size() + " geofences while off shift");
            return;
        }
        for (BringgGeofence geofence : geofenceList) {
            // One request per geofence: its own PendingIntent tells the transitions service its id.
            Geofence request = new Geofence.Builder()
                    .setRequestId(geofence.getId())
                    .setCircularRegion(geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius())
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build();
            // The map entry is put right away, before the service confirms. A refusal shows up
            // only later, through FailureCallback.
            geofencingClient.addGeofences(new GeofencingRequest.Builder().addGeofence(request).build(), pendingIntent(geofence.getId()))
                    .addOnFailureListener(new FailureCallback(this));
            geofences.put(geofence.getId(), geofence);
        }
        BringgLog.info(TAG, "registered geofences: " + geofences.keySet());
        // Listeners are notified even when the list was empty.
        onGeofencesChanged();
    }

    @Nullable
    public synchronized BringgGeofence getGeofenceById(@NonNull String id) {
        return geofences.get(id);
    }

    @Nullable
    public synchronized BringgGeofence getGeofenceOfWayPoint(long wayPointId) {
        // When several geofences share a waypoint id, the first registered one is returned.
        for (BringgGeofence geofence : geofences.values()) {
            if (geofence.getWayPointId() == wayPointId) {
                return geofence;
            }
        }
        return null;
    }

    @NonNull
    public synchronized Collection<BringgGeofence> getCurrentGeofences() {
        // Copies, so callers can iterate without the lock.
        return new ArrayList<>(geofences.values());
    }

    @NonNull
    public synchronized Collection<String> getCurrentGeofenceIds() {
        return new ArrayList<>(geofences.keySet());
    }

    @NonNull
    public synchronized String printCurrentGeofenceIds() {
        return geofences.keySet().toString();
    }

    /**
     * Ids are collected first, because remove deletes from the map and changing it mid-iteration
     * would throw.
     */
    public synchronized void removeGeofencesForTask(long taskId) {
        List<String> ids = new ArrayList<>();
        for (BringgGeofence geofence : geofences.values()) {
            if (geofence.getTaskId() == taskId) {
                ids.add(geofence.getId());
            }
        }
        remove(ids);
    }

    public synchronized void removeGeofencesForWayPoint(long wayPointId) {
        List<String> ids = new ArrayList<>();
        for (BringgGeofence geofence : geofences.values()) {
            if (geofence.getWayPointId() == wayPointId) {
                ids.add(geofence.getId());
            }
        }
        remove(ids);
    }

    public synchronized void removeAllGeofences() {
        // Passes a copy of the keys for the same reason.
        remove(new ArrayList<>(geofences.keySet()));
    }

    @Override
    public void reset() {
        removeAllGeofences();
    }

    private void remove(@NonNull List<String> ids) {
        for (String id : ids) {
            // removeGeofences matches by PendingIntent. One rebuilt from the same id has the same
            // request code and action, so it equals the registered one and only that geofence
            // goes.
            geofencingClient.removeGeofences(pendingIntent(id));
            geofences.remove(id);
        }
        // Nothing is sent when no id matched, e.g. removing a task that had no geofences.
        if (!ids.isEmpty()) {
            onGeofencesChanged();
        }
    }

    /**
     * Both managers share one copy, while the debug message reads the live keys.
     */
    private void onGeofencesChanged() {
        Collection<BringgGeofence> current = new ArrayList<>(geofences.values());
        smartAlertManager.onGeofencesChanged(current);
        waypointLocationTracker.onGeofencesChanged(current);
        for (DebuggingHomeDetectionListener listener : debuggingListeners) {
            listener.onHomeDetectionEvent(TAG, "geofences: " + geofences.keySet());
        }
    }

    @NonNull
    private PendingIntent pendingIntent(@NonNull String id) {
        // The action carries the id, so intents of two geofences differ even when their id hashes
        // collide. Without it, FLAG_UPDATE_CURRENT would overwrite the other geofence's extras.
        Intent intent = new Intent(context, GeofenceTransitionsIntentService.class)
                .setAction(GeofenceTransitionsIntentService.class.getName() + "." + id)
                .putExtra(GeofenceTransitionsIntentService.EXTRA_GEOFENCE_ID, id);
        // The system fills in the transition, so the intent must stay mutable.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        // The request code is the id's hash; the distinct action keeps colliding hashes apart.
        return PendingIntent.getService(context, id.hashCode(), intent, flags);
    }
}
