/*
 * Gathers user properties for analytics from the current configuration and a region, and decides
 * whether reporting is on.
 */
package com.galvoria.client.logging.analytics

import evlaria.providers.ConfigProvider

class AnalyticsUser(configProvider: ConfigProvider, region: String) {
    val properties: Map<String, Any?>
    val shouldReportToAnalytics: Boolean

    init {
        val merchant = configProvider.configuration.merchant
        properties = mapOf(
            "version" to "1.17.0",
            "merchant_id" to merchant?.id,
            "region" to region,
            "team_ids" to configProvider.configuration.teamIds.joinToString(),
        )
        // Reporting is off for the local region, when there is no merchant, or when the merchant
        // name contains any listed word, ignoring case. For example, Demo Store is excluded.
        shouldReportToAnalytics = region != "local" && merchant != null && !listOf(
            "bringg",
            "demo",
            "test"
        ).any { merchant.name.contains(it, true) }

    }
}
