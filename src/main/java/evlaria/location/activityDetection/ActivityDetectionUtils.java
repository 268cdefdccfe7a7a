/*
 * Maps a recognition confidence percentage to one of three levels.
 */
package evlaria.location.activityDetection;

import com.google.android.gms.location.DetectedActivity;

/** Grades the confidence in a detected activity, and tells driving activities. */
public class ActivityDetectionUtils {
    public static final int CONFIDENCE_LEVEL_LOW = 0;
    public static final int CONFIDENCE_LEVEL_MEDIUM = 1;
    public static final int CONFIDENCE_LEVEL_HIGH = 2;
    public static final int HIGH_CONFIDENCE = 75;
    public static final int MEDIUM_CONFIDENCE = 50;

    /**
     * Thresholds are inclusive. 75 or more gives HIGH (2), 50 to 74 gives MEDIUM (1), and anything
     * lower, negatives included, gives LOW (0). For example, 74 yields MEDIUM.
     */
    public int getConfidenceLevel(int confidence) {
        if (confidence >= HIGH_CONFIDENCE) {
            return CONFIDENCE_LEVEL_HIGH;
        }
        return confidence >= MEDIUM_CONFIDENCE ? CONFIDENCE_LEVEL_MEDIUM : CONFIDENCE_LEVEL_LOW;
    }
}
