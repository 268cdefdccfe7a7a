/*
 * Handles each geofence PendingIntent on the service's worker thread. It reads the geofence id the
 * provider put in the extras and forwards it to the statically set receiver. Intents lacking the
 * id or the entering flag are reported as errors.
 */
package evlaria.location.geofence;

import android.app.IntentService;
import android.content.Intent;
import android.location.LocationManager;

import androidx.annotation.Nullable;

import evlaria.logging.BringgLog;

/**
 * Receives the device's geofence transitions and hands the geofence id on to the receiver the SDK
 * set.
 */
public class GeofenceTransitionsIntentService extends IntentService {
    public static final String TAG = "GeofenceTransitions";
    public static final String EXTRA_GEOFENCE_ID = "geofence_id";

    /**
     * Static and volatile, so a receiver set from any thread is seen by the instance the system
     * creates.
     */
    @Nullable
    private static volatile GeofenceReceiver geofenceReceiver;

    public static void setGeofenceReceiver(@Nullable GeofenceReceiver receiver) {
        geofenceReceiver = receiver;
    }

    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        GeofenceReceiver receiver = geofenceReceiver;
        // With no receiver set, the event is dropped silently, unlike a malformed intent, which is
        // reported.
        if (intent == null || receiver == null) {
            return;
        }
        String geofenceId = intent.getStringExtra(EXTRA_GEOFENCE_ID);
        // The entering flag only has to be present. Its value is logged but not passed on, so the
        // receiver gets just the id.
        if (geofenceId == null || !intent.hasExtra(LocationManager.KEY_PROXIMITY_ENTERING)) {
            receiver.onGeofenceError("geofence event without a geofence id or transition");
            return;
        }
        BringgLog.info(TAG, "geofence " + geofenceId + (intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false) ? " entered" : " exited"));
        receiver.onGeofence(geofenceId);
    }
}
