package evlaria.models.configuration

import org.json.JSONObject

/**
 * Location update interval, in seconds, per task status: the keys of the JSON are task statuses.
 */
class LocationUpdateConfiguration(json: JSONObject?) {

    private val intervalSecondsByStatus: Map<Int, Long> = json?.keys()?.asSequence()
        ?.mapNotNull { key -> key.toIntOrNull()?.let { it to json.optLong(key) } }
        ?.toMap()
        .orEmpty()

    /**
     * Null when no interval is configured for the status.
     */
    fun getUpdateIntervalMillisForStatus(taskStatus: Int): Long? =
        intervalSecondsByStatus[taskStatus]?.times(1000)
}
