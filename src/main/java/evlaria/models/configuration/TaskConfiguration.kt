package evlaria.models.configuration

import org.json.JSONObject

/** One of the merchant's task configurations: the actions the waypoints of its tasks ask for. */
class TaskConfiguration(json: JSONObject) : ModelConfig(json, "id")
