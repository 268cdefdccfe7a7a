package evlaria.models.configuration;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Activity recognition settings: "enabled", "interval_seconds" (how often the device detects),
 * "min_interval_seconds" (the interval while charging, when the configuration asks for it) and
 * "min_confidence" (0 to 100) of an activity that counts.
 */
public class ActivityDetectionConfig {
    public static final long DEFAULT_INTERVAL_SECONDS = 60;
    public static final long DEFAULT_MIN_INTERVAL_SECONDS = 10;
    public static final int DEFAULT_MIN_CONFIDENCE = 70;

    private final boolean enabled;
    private final long initialIntervalMillis;
    private final long minIntervalMillis;
    private final int minConfidence;
    private volatile long intervalMillis;

    public ActivityDetectionConfig(@Nullable JSONObject json) {
        enabled = json == null || json.optBoolean("enabled", true);
        initialIntervalMillis = (json == null ? DEFAULT_INTERVAL_SECONDS : json.optLong("interval_seconds", DEFAULT_INTERVAL_SECONDS)) * 1000L;
        minIntervalMillis = (json == null ? DEFAULT_MIN_INTERVAL_SECONDS : json.optLong("min_interval_seconds", DEFAULT_MIN_INTERVAL_SECONDS)) * 1000L;
        minConfidence = json == null ? DEFAULT_MIN_CONFIDENCE : json.optInt("min_confidence", DEFAULT_MIN_CONFIDENCE);
        intervalMillis = initialIntervalMillis;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getDetectionIntervalMillis() {
        return intervalMillis;
    }

    public int getMinConfidence() {
        return minConfidence;
    }

    public void updateIntervalToMin() {
        intervalMillis = minIntervalMillis;
    }

    public void updateIntervalToInitialValue() {
        intervalMillis = initialIntervalMillis;
    }
}
