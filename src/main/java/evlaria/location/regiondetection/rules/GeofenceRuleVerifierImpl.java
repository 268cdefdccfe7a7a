package evlaria.location.regiondetection.rules;

import androidx.annotation.NonNull;

import evlaria.location.geofence.BringgGeofence;
import evlaria.storage.kvs.KeyValueStorage;

import java.util.concurrent.TimeUnit;

/**
 * The rules a region transition must pass: a geofence's transition is the opposite of its last
 * one, and comes a while after it (a fix jumping over the edge gives no pair of alerts). The last
 * transitions are stored, so they hold across restarts.
 */
public class GeofenceRuleVerifierImpl {
    public static final long MIN_TIME_BETWEEN_TRANSITIONS_MILLIS = TimeUnit.MINUTES.toMillis(1);
    public static final String KEY_LAST_TRANSITION = "geofence_rule_last_transition_";
    public static final String KEY_LAST_TRANSITION_AT = "geofence_rule_last_transition_at_";

    @NonNull
    public final KeyValueStorage keyValueStorage;

    public GeofenceRuleVerifierImpl(@NonNull KeyValueStorage keyValueStorage) {
        this.keyValueStorage = keyValueStorage;
    }

    /** Whether the transition is the geofence's last one again. */
    public synchronized boolean isRepeated(@NonNull BringgGeofence geofence, int transition) {
        return keyValueStorage.getLong(KEY_LAST_TRANSITION + geofence.getId()) == transition;
    }

    /** Whether the transition passes; a passing one becomes the geofence's last transition. */
    public synchronized boolean isTransitionAllowed(@NonNull BringgGeofence geofence, int transition, long time) {
        long lastTransition = keyValueStorage.getLong(KEY_LAST_TRANSITION + geofence.getId());
        long lastTransitionAt = keyValueStorage.getLong(KEY_LAST_TRANSITION_AT + geofence.getId());
        if (lastTransition == transition || (lastTransitionAt > 0 && time - lastTransitionAt < MIN_TIME_BETWEEN_TRANSITIONS_MILLIS)) {
            return false;
        }
        keyValueStorage.save(KEY_LAST_TRANSITION + geofence.getId(), transition);
        keyValueStorage.save(KEY_LAST_TRANSITION_AT + geofence.getId(), time);
        return true;
    }
}
