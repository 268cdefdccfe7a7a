package evlaria.location.trafficDetection;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Traffic detection settings: "enabled", "speed_threshold_kmh" (below it while in a vehicle the
 * driver is in traffic) and "min_duration_seconds" (how long the slow speed must last).
 */
public class TrafficDetectionConfig {
    public static final double DEFAULT_SPEED_THRESHOLD_KMH = 15;
    public static final long DEFAULT_MIN_DURATION_SECONDS = 120;

    private final boolean enabled;
    private final float speedThresholdMps;
    private final long minDurationMillis;

    public TrafficDetectionConfig(@Nullable JSONObject json) {
        enabled = json != null && json.optBoolean("enabled", false);
        speedThresholdMps = (float) ((json == null ? DEFAULT_SPEED_THRESHOLD_KMH : json.optDouble("speed_threshold_kmh", DEFAULT_SPEED_THRESHOLD_KMH)) / 3.6);
        minDurationMillis = (json == null ? DEFAULT_MIN_DURATION_SECONDS : json.optLong("min_duration_seconds", DEFAULT_MIN_DURATION_SECONDS)) * 1000L;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float getSpeedThresholdMps() {
        return speedThresholdMps;
    }

    public long getMinDurationMillis() {
        return minDurationMillis;
    }
}
