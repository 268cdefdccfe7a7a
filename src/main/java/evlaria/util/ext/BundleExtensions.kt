package evlaria.util.ext

import android.os.Bundle

/** Puts each value by its type; any other value goes in as its text. */
fun Bundle.putMap(map: Map<String, Any?>) {
    map.forEach { (key, value) ->
        when (value) {
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            is Double -> putDouble(key, value)
            null -> putString(key, null)
            else -> putString(key, value.toString())
        }
    }
}
