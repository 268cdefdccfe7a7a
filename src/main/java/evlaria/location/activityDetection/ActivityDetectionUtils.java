package evlaria.location.activityDetection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

/** Picks the activity of a detection that counts, and grades the confidence in it. */
public class ActivityDetectionUtils {
    public static final int CONFIDENCE_LEVEL_LOW = 0;
    public static final int CONFIDENCE_LEVEL_MEDIUM = 1;
    public static final int CONFIDENCE_LEVEL_HIGH = 2;
    public static final int HIGH_CONFIDENCE = 75;
    public static final int MEDIUM_CONFIDENCE = 50;

    /** The most probable activity of the result, or null when it is unknown, tilting or below minConfidence. */
    @Nullable
    public DetectedActivity getRelevantActivity(@NonNull ActivityRecognitionResult result, int minConfidence) {
        DetectedActivity activity = result.getMostProbableActivity();
        if (activity.getType() == DetectedActivity.UNKNOWN || activity.getType() == DetectedActivity.TILTING
                || activity.getConfidence() < minConfidence) {
            return null;
        }
        return activity;
    }

    public int getConfidenceLevel(int confidence) {
        if (confidence >= HIGH_CONFIDENCE) {
            return CONFIDENCE_LEVEL_HIGH;
        }
        return confidence >= MEDIUM_CONFIDENCE ? CONFIDENCE_LEVEL_MEDIUM : CONFIDENCE_LEVEL_LOW;
    }

    public boolean isDriving(int activityType) {
        return activityType == DetectedActivity.IN_VEHICLE;
    }

    public boolean isOnFoot(int activityType) {
        return activityType == DetectedActivity.ON_FOOT || activityType == DetectedActivity.WALKING
                || activityType == DetectedActivity.RUNNING || activityType == DetectedActivity.STILL;
    }
}
