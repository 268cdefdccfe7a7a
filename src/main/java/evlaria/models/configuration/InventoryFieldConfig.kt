package evlaria.models.configuration

import org.json.JSONObject

/**
 * Which fields an inventory row shows as its title and subtitle, from the configuration's
 * "inventory_field_config" object. Types: 1 inventory title, 2 address, 3 external id,
 * 4 customer name, 5 order title.
 */
class InventoryFieldConfig(json: JSONObject?) {

    private val config: JSONObject = json ?: JSONObject()

    val isEnabled: Boolean = config.optBoolean("enabled", false)

    val inventoryTitle: Int = config.optInt("inventory_title", 1)

    val inventorySubtitle: Int = config.optInt("inventory_subtitle", 0)
}
