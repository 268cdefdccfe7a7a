package evlaria.models.configuration

import org.json.JSONObject

/**
 * The keys of outside services the merchant set, from the configuration's "api_keys" object, by
 * service name.
 */
class ApiKeyConfig(json: JSONObject?) {

    private val keys: JSONObject = json ?: JSONObject()

    fun getKey(service: String): String? = keys.optString(service, "").ifEmpty { null }
}
