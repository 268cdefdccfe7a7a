/*
 * Reads strings through BringgApp.getInstance, so calls only work once the application's onCreate
 * has stored the instance. StringFormat fills the placeholders one key at a time, in the order the
 * keys were first added.
 */
package com.galvoria.client.content.res

import androidx.annotation.StringRes
import com.galvoria.client.controllers.BringgApp

/**
 * The app's strings, read from the running [BringgApp]. Texts with `{name}` placeholders are
 * filled through [getStringFormat].
 */
object BringgResources {

    @JvmStatic
    fun getString(@StringRes id: Int): String = BringgApp.getInstance().getString(id)

    @JvmStatic
    fun getStringFormat(@StringRes id: Int): StringFormat = StringFormat(getString(id))

    class StringFormat(private val template: String) {
        // A LinkedHashMap keeps insertion order, and a repeated key replaces its value but keeps
        // its first position.
        private val values = LinkedHashMap<String, Any?>()

        fun with(key: String, value: Any?): StringFormat {
            values[key] = value
            return this
        }

        fun format(): String {
            var text = template
            for ((key, value) in values) {
                // With the template "Hi {name}", calling with("name", "Ann") gives "Hi Ann". A
                // null value is written as "null", and a placeholder with no value stays as typed.
                // Replacements run in sequence, so a value that itself contains "{other}" is
                // filled by a later key.
                text = text.replace("{$key}", value.toString())
            }
            return text
        }
    }
}
