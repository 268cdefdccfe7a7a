/*
 * Names an analytics event with optional params; params default to null, not an empty map.
 */
package com.galvoria.client.logging.analytics.event

data class AnalyticsEvent(val name: String, val params: Map<String, Any?>? = null)
