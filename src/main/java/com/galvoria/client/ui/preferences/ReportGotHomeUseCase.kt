/*
 * Reports the driver's arrival home only when the configuration holds exactly one valid home. That
 * home is passed to the geofence manager as a manual arrival, and the log is sent asynchronously.
 * With zero valid homes, or more than one, it logs an error and returns false without calling the
 * geofence manager.
 */
package com.galvoria.client.ui.preferences

import com.galvoria.client.controllers.BringgApp
import com.galvoria.client.logging.ActionMonitor
import evlaria.location.home.HomeBaseGeofenceManager
import evlaria.providers.ConfigProvider

class ReportGotHomeUseCase(
    private val configProvider: ConfigProvider,
    private val homeBaseGeofenceManager: HomeBaseGeofenceManager,
    private val actionMonitor: ActionMonitor,
) {

    private val logTag = "ReportGotHomeUseCase"

    operator fun invoke(): Boolean {
        val validHomes = configProvider.configuration.homeList.filter { it.isValid }
        val gotValidHome = when {
            validHomes.isEmpty() -> {
                ActionMonitor.getInstance().onError(logTag, "failed to report got home (empty home list)")
                false
            }
            validHomes.size > 1 -> {
                ActionMonitor.getInstance().onError(logTag, "failed to report got home (more than one valid home)")
                false
            }
            else -> true
        }
        if (!gotValidHome) return false

        // After the guard above exactly one element remains, so first() cannot throw here.
        val home = validHomes.first()
        homeBaseGeofenceManager.onGotHomeManuallyByDriver(home)
        actionMonitor.sendLogAsync(BringgApp.getInstance(), null)
        return true
    }
}
