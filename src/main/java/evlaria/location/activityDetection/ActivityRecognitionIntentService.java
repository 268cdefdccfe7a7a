/*
 * Handles each activity recognition intent on the service's worker thread. It reads the listener
 * from a static field the SDK sets and extracts the result. It then stores the detection time in
 * the listener's key-value storage, logs the most probable activity and passes it to the
 * listener's activity-changed callback. Until a listener is set, results are dropped.
 */
package evlaria.location.activityDetection;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.android.gms.location.ActivityRecognitionResult;

import evlaria.logging.BringgLog;

/**
 * Receives the device's activity recognition results and hands the most probable activity on to
 * the listener the SDK set.
 */
public class ActivityRecognitionIntentService extends IntentService {
    public static final String TAG = "ActivityRecognition";
    public static final String KEY_LAST_DETECTION_AT = "last_activity_detection_at";

    /**
     * Static and volatile, so a listener set from any thread is seen by the service instance the
     * system creates.
     */
    @Nullable
    private static volatile ActivityRecognitionListener activityRecognitionListener;

    public static void setActivityRecognitionListener(@Nullable ActivityRecognitionListener listener) {
        activityRecognitionListener = listener;
    }

    public ActivityRecognitionIntentService() {
        super("ActivityRecognitionIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Read once, so the null check and the calls below use the same listener even if it is
        // replaced meanwhile.
        ActivityRecognitionListener listener = activityRecognitionListener;
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        // Intents with no recognition result give a null result and are ignored.
        if (listener == null || result == null) {
            return;
        }
        // The stored value is the result's own time, not the current time, and it is saved before
        // the callback runs.
        listener.getKeyValueStorage().save(KEY_LAST_DETECTION_AT, result.getTime());
        BringgLog.info(TAG, "activity detected " + result.getMostProbableActivity().getType()
                + ", confidence=" + result.getMostProbableActivity().getConfidence());
        listener.getActivityChangedListener().onActivityChanged(result.getMostProbableActivity());
    }
}
