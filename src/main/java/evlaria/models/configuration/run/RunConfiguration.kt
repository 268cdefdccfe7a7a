/*
 * Holds a run's id and name. fromJson returns null for an entry that has no "id" key; a missing
 * name becomes an empty string.
 */
package evlaria.models.configuration.run

import org.json.JSONObject

data class RunConfiguration(
    val id: Long,
    val name: String,
) {
    companion object {
        /**
         * Null when the entry has no id.
         */
        @JvmStatic
        fun fromJson(json: JSONObject): RunConfiguration? {
            if (!json.has("id")) {
                return null
            }
            return RunConfiguration(json.optLong("id"), json.optString("name"))
        }
    }
}
