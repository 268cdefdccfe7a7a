package evlaria.util.ext

import org.json.JSONArray
import org.json.JSONObject

/** Every item as text; JSON null items are left out. */
fun JSONArray.toStringList(): List<String> =
    (0 until length()).filter { !isNull(it) }.map { getString(it) }

/** The object items of the array; items that are not objects are left out. */
fun JSONArray.toJSONObjectList(): List<JSONObject> =
    (0 until length()).mapNotNull { optJSONObject(it) }
