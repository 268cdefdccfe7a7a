/*
 * Turns a configuration JSON object into typed settings. One call builds a dynamic-accept config
 * from two optional arrays, and another builds a list of run configurations. A missing array
 * yields an empty list instead of null.
 */
package evlaria.models.configuration

import evlaria.models.configuration.run.RunConfiguration
import evlaria.util.ext.toJSONObjectList
import evlaria.util.ext.toStringList
import org.json.JSONObject

object ConfigurationParser {

    fun parseDynamicAcceptConfig(configuration: JSONObject) = DynamicAcceptConfig(
        configuration
            .optJSONArray("dynamic_accept")
            ?.toStringList()
            .orEmpty()
            .toMutableList(),
        configuration
            .optJSONArray("dynamic_accept_generic_field")
            ?.toJSONObjectList()
            ?.map {
                DynamicAcceptGenericField.fromJson(it)
            }.orEmpty()
    )

    fun parseRunConfigurations(configuration: JSONObject) =
        configuration
            .optJSONArray("run_configurations")
            ?.toJSONObjectList()
            ?.mapNotNull {
                // Entries for which fromJson returns null are dropped by mapNotNull, so the result
                // can be shorter than the JSON array.
                RunConfiguration.fromJson(it)
            }.orEmpty()
}
