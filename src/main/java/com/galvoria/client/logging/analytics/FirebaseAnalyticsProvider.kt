/*
 * Sends analytics events and user properties to Firebase, normalising event names and parameter
 * keys before logging.
 */
package com.galvoria.client.logging.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.galvoria.client.logging.analytics.event.AnalyticsEvent
import evlaria.util.ext.putMap
import java.util.Locale

class FirebaseAnalyticsProvider(context: Context) : AnalyticsProvider {
    private val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    // Whitespace, dashes and dots become underscores; the result is cut to 40 chars and lowercased.
    private fun sanitizeKey(key: String): String {
        // For example, Order Placed-v2.1 becomes order_placed_v2_1.
        return key
            .replace("\\s".toRegex(), "_")
            .replace("-", "_")
            .replace(".", "_")
            .take(40).toLowerCase(Locale.ENGLISH)
    }

    override fun log(event: AnalyticsEvent) {
        analytics.logEvent(
            sanitizeKey(event.name), Bundle().apply {
                // Null params give an empty bundle. If two keys sanitise to the same string,
                // mapKeys keeps the later entry's value.
                putMap(event.params?.mapKeys { sanitizeKey(it.key) } ?: emptyMap())
            }
        )
    }

    override fun setUserProperty(name: String, value: String?) {
        // Unlike event names and parameter keys, property names and values are passed through
        // unsanitised.
        analytics.setUserProperty(name, value)
    }
}
