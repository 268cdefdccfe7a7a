/*
 * Base for models read from JSON. The constructor reads an id under a key chosen by the subclass,
 * then parses the action list, the GPS update intervals and the ad-hoc scan patterns once each. It
 * exposes the results as properties.
 */
package evlaria.models.configuration

import evlaria.models.parsers.TaskActionsParser
import evlaria.util.ext.isValidRegex
import evlaria.util.ext.nonEmpty
import evlaria.util.ext.toStringList
import org.json.JSONObject

abstract class ModelConfig(json: JSONObject, paramNameID: String) {
    companion object {
        const val PARAM_NAME_AD_HOC_SCAN_REGEX_MATCH = "ad_hoc_scan_regex_match"
        const val PARAM_NAME_LOCATION_FREQUENCY_UPDATE_INTERVALS_DATA = "gps_configuration"
        const val PARAM_NAME_ACTION_DATA = "action_data"
    }

    var id: Long = json.optLong(paramNameID)

    open val taskActionsList: Collection<TaskActionItem> =
        TaskActionsParser.parseActions(json.optJSONArray(PARAM_NAME_ACTION_DATA))

    private val locationUpdateIntervals: LocationUpdateConfiguration =
        LocationUpdateConfiguration(json.optJSONObject(PARAM_NAME_LOCATION_FREQUENCY_UPDATE_INTERVALS_DATA))

    /**
     * Delegates to the parsed location-update configuration, so the result is null whenever that
     * lookup has no interval for the given status.
     */
    fun getLocationUpdateIntervals(taskStatus: Int): Long? =
        locationUpdateIntervals.getUpdateIntervalMillisForStatus(taskStatus)

    val adHocScanRegexMatchSet: Set<String> = json
        .optJSONArray(PARAM_NAME_AD_HOC_SCAN_REGEX_MATCH)
        ?.toStringList()
        ?.filter { regex ->
            regex.nonEmpty() && regex.isValidRegex()
        }?.toSet() ?: emptySet()
}
