package evlaria.models.configuration

import org.json.JSONObject

/** The SOS button: the number it dials and how long it waits before reporting again. */
class RapidSosConfig(json: JSONObject?) {
    val sosButtonPressDurationSeconds = json?.optInt("sos_button_press_duration_seconds", 0) ?: 0

    val phoneNumber: String = json?.optString("phone_number", "") ?: ""
}
