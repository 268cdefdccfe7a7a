package com.galvoria.client.logging.analytics

import com.galvoria.client.logging.analytics.event.AnalyticsEvent

/** Where the app's analytics events and user properties go. */
interface AnalyticsProvider {
    fun log(event: AnalyticsEvent)

    fun setUserProperty(name: String, value: String?)
}
