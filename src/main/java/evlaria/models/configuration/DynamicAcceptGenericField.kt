/*
 * Pairs a title with a path; fromJson turns a missing key into an empty string.
 */
package evlaria.models.configuration

import org.json.JSONObject

data class DynamicAcceptGenericField(
    val title: String,
    val path: String,
) {
    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject) = DynamicAcceptGenericField(
            json.optString("title"),
            json.optString("path"),
        )
    }
}
