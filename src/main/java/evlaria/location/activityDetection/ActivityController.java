/*
 * Keeps the driver's latest detected activity and the last one accepted as a change.
 * startActivityUpdate and stopActivityUpdate ask activity recognition to deliver to, or stop
 * delivering to, the same service PendingIntent, and updateConfig requests again when the
 * configured interval has changed. Each report reaching onActivityChanged updates the raw
 * activity. An accepted change is saved, passed to the smart alert listener and the traffic
 * detector, and sent to the server only while on shift. The synchronized methods share
 * updatesRequested and the interval, while the activity fields are volatile and read without
 * locking.
 */
package evlaria.location.activityDetection;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;

import evlaria.configuration.ParkingDetectorConfigProvider;
import evlaria.contents.ActivityEventReporter;
import evlaria.location.GoogleApiTaskErrorListener;
import evlaria.location.trafficDetection.TrafficDetector;
import evlaria.logging.BringgLog;
import evlaria.models.configuration.Configuration;
import evlaria.providers.ShiftStateProvider;
import evlaria.storage.kvs.KeyValueStorage;

/**
 * Requests activity recognition updates while on shift, keeps the driver's current activity and
 * hands each change on to the smart alerts, the traffic detector and the server.
 */
public class ActivityController implements ActivityChangedListener {
    public static final String TAG = "ActivityController";
    /**
     * Together with the key below, this keeps the last accepted activity and its time in key-value
     * storage, beyond this object's fields.
     */
    public static final String KEY_LAST_ACTIVITY_TYPE = "last_activity_type";
    public static final String KEY_LAST_ACTIVITY_CHANGED_AT = "last_activity_changed_at";
    /** An activity detected with less confidence does not change the driver's activity. */
    public static final int MIN_ACTIVITY_CONFIDENCE = ActivityDetectionUtils.MEDIUM_CONFIDENCE;

    @NonNull
    public final Context context;
    @NonNull
    public final ParkingDetectorConfigProvider configProvider;
    @NonNull
    public final KeyValueStorage keyValueStorage;
    @NonNull
    public final UserProvider userProvider;
    @NonNull
    public final ActivityChangedListener smartAlertListener;
    @NonNull
    public final TrafficDetector trafficDetector;
    @NonNull
    public final ActivityEventReporter activityEventReporter;
    @NonNull
    public final ShiftStateProvider shiftStateProvider;
    public final ActivityDetectionUtils activityDetectionUtils = new ActivityDetectionUtils();
    /**
     * Volatile so that onRequestFailed, which runs on a task callback, sees a listener set from
     * another thread.
     */
    @Nullable
    public volatile GoogleApiTaskErrorListener googleApiTaskErrorListener;

    /**
     * The latest reported type, recorded even when the report is then ignored.
     */
    private volatile int currentActivity = DetectedActivity.UNKNOWN;
    private volatile int currentActivityConfidence;
    /**
     * The last accepted activity. A report of the same type is not a change.
     */
    private volatile int currentUserActivity = DetectedActivity.UNKNOWN;
    /**
     * Guarded by the synchronized methods. stop does nothing unless start ran since the last stop.
     */
    private boolean updatesRequested;
    /**
     * The interval of the last request, compared in updateConfig to tell whether the configuration
     * changed it.
     */
    private long requestedIntervalMillis;

    public ActivityController(@NonNull Context context, @NonNull ParkingDetectorConfigProvider configProvider,
                              @NonNull KeyValueStorage keyValueStorage, @NonNull UserProvider userProvider,
                              @NonNull ActivityChangedListener smartAlertListener, @NonNull TrafficDetector trafficDetector,
                              @NonNull ActivityEventReporter activityEventReporter, @NonNull ShiftStateProvider shiftStateProvider) {
        // The application context is kept, so the long-lived controller does not hold a
        // shorter-lived context.
        this.context = context.getApplicationContext();
        this.configProvider = configProvider;
        this.keyValueStorage = keyValueStorage;
        this.userProvider = userProvider;
        this.smartAlertListener = smartAlertListener;
        this.trafficDetector = trafficDetector;
        this.activityEventReporter = activityEventReporter;
        this.shiftStateProvider = shiftStateProvider;
    }

    @NonNull
    public ActivityDetectionUtils getActivityDetectionUtils() {
        return activityDetectionUtils;
    }

    public void setGoogleApiTaskErrorListener(@Nullable GoogleApiTaskErrorListener listener) {
        this.googleApiTaskErrorListener = listener;
    }

    /**
     * Each call makes a new request, even when one is running. The interval is read fresh from the
     * configuration provider.
     */
    public synchronized void startActivityUpdate() {
        requestedIntervalMillis = configProvider.getActivityDetectionConfig().getIntervalMillis();
        updatesRequested = true;
        ActivityRecognition.getClient(context).requestActivityUpdates(requestedIntervalMillis, pendingIntent())
                .addOnFailureListener(this::onRequestFailed);
    }

    public synchronized void stopActivityUpdate() {
        if (!updatesRequested) {
            return;
        }
        updatesRequested = false;
        ActivityRecognition.getClient(context).removeActivityUpdates(pendingIntent())
                .addOnFailureListener(this::onRequestFailed);
    }

    /** A new configuration: running updates are requested again when the interval changed. */
    public synchronized void updateConfig(@NonNull Configuration configuration) {
        // The passed configuration is not read. The interval comes from configProvider. Example: a
        // request running at 10000 ms with the configuration now giving 30000 means a new request.
        // While stopped, nothing is requested.
        if (updatesRequested && configProvider.getActivityDetectionConfig().getIntervalMillis() != requestedIntervalMillis) {
            startActivityUpdate();
        }
    }

    @Override
    public void onActivityChanged(@NonNull DetectedActivity activity) {
        // Raw type and confidence are stored before filtering, so the getters show the newest
        // report even when it changes nothing.
        currentActivity = activity.getType();
        currentActivityConfidence = activity.getConfidence();
        // UNKNOWN, TILTING, low-confidence reports and repeats of the current activity are
        // ignored. Example: WALKING reported again while currentUserActivity is WALKING notifies
        // no one.
        if (activity.getType() == DetectedActivity.UNKNOWN || activity.getType() == DetectedActivity.TILTING
                || activity.getConfidence() < MIN_ACTIVITY_CONFIDENCE
                || activity.getType() == currentUserActivity) {
            return;
        }
        currentUserActivity = activity.getType();
        // One timestamp is shared by the stored time and the server report, so both agree.
        long now = System.currentTimeMillis();
        keyValueStorage.save(KEY_LAST_ACTIVITY_TYPE, activity.getType());
        keyValueStorage.save(KEY_LAST_ACTIVITY_CHANGED_AT, now);
        BringgLog.info(TAG, "user " + userProvider.getUserId() + " activity changed to " + activity.getType());
        smartAlertListener.onActivityChanged(activity);
        trafficDetector.onActivityChanged(activity);
        // Off shift, the change is still stored and passed on locally but is not sent to the
        // server.
        if (shiftStateProvider.isOnShift()) {
            activityEventReporter.reportActivityChanged(activity, now);
        }
    }

    public int getCurrentActivity() {
        return currentActivity;
    }

    public int getCurrentActivityConfidence() {
        return currentActivityConfidence;
    }

    public int getCurrentActivityConfidenceLevel() {
        return activityDetectionUtils.getConfidenceLevel(currentActivityConfidence);
    }

    public int getCurrentUserActivity() {
        return currentUserActivity;
    }

    /**
     * Read from storage, so it reflects the last accepted change that was saved.
     */
    public long getLastTimeActivityChanged() {
        return keyValueStorage.getLong(KEY_LAST_ACTIVITY_CHANGED_AT);
    }

    private void onRequestFailed(@NonNull Exception e) {
        BringgLog.error(TAG, "activity recognition request failed: " + e.getMessage());
        // The volatile field is read once into a local, so a concurrent set to null between the
        // check and the call cannot cause a NullPointerException.
        GoogleApiTaskErrorListener listener = googleApiTaskErrorListener;
        if (listener != null) {
            listener.onGoogleApiTaskError(e);
        }
    }

    @NonNull
    private PendingIntent pendingIntent() {
        Intent intent = new Intent(context, ActivityRecognitionIntentService.class);
        // Request code 0 with the same intent yields the matching PendingIntent each time, so
        // removeActivityUpdates targets the one that was requested. FLAG_MUTABLE lets the system
        // add the recognition result to the intent.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
