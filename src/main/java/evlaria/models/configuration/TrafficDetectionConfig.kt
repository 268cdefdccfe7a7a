package evlaria.models.configuration

import org.json.JSONObject

/**
 * When slow driving counts as traffic, from the configuration's "traffic_detection" object: below
 * the speed for at least the duration, while detection is enabled.
 */
class TrafficDetectionConfig(json: JSONObject?) {

    private val config: JSONObject = json ?: JSONObject()

    val isEnabled: Boolean = config.optBoolean("enabled", false)

    val speedThresholdKmh: Double = config.optDouble("speed_threshold_kmh", 10.0)

    val minDurationMillis: Long = config.optLong("min_duration_seconds", 120) * 1000L
}
