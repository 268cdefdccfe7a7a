package evlaria.models.configuration

import org.json.JSONObject

/**
 * How often activity recognition reports, from the configuration's "activity_detection" object.
 * While charging the interval may drop to its minimum, and back to the configured one after.
 */
class ActivityDetectionConfig(json: JSONObject?) {

    private val config: JSONObject = json ?: JSONObject()

    val initialIntervalMillis: Long = config.optLong("interval_seconds", 60) * 1000L

    val minIntervalMillis: Long = config.optLong("min_interval_seconds", 10) * 1000L

    val updateToMinWhileCharging: Boolean = config.optBoolean("update_interval_to_min_while_charging", false)

    @Volatile
    var intervalMillis: Long = initialIntervalMillis
        private set

    fun useMinInterval() {
        intervalMillis = minIntervalMillis
    }

    fun useInitialInterval() {
        intervalMillis = initialIntervalMillis
    }
}
