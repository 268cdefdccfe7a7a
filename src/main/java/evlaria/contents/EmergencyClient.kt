/*
 * Handles an SOS press by sending the last known location to the emergency API on a network
 * thread, then dialing the configured emergency number. The API request is skipped when a
 * successful call happened within the configured window, but the dial happens regardless.
 */
package evlaria.contents

import android.content.Context
import android.os.SystemClock
import evlaria.connection.http.api.EmergencyApi
import evlaria.connection.http.models.RapidSOSParams
import evlaria.controllers.LastLocationProvider
import evlaria.logging.BringgLog
import evlaria.providers.ConfigProvider
import evlaria.util.Executors
import evlaria.util.ext.dialEmergency
import java.util.concurrent.TimeUnit

internal class EmergencyClient(
    private val context: Context,
    val api: EmergencyApi,
    private val lastLocationProvider: LastLocationProvider,
    private val configProvider: ConfigProvider,
    private val executors: Executors
) {

    /**
     * Read once at construction, so later config changes do not alter the window. For example, 5
     * seconds becomes 5000 ms.
     */
    private val sosPressDurationMillis = TimeUnit.SECONDS.toMillis(
        configProvider.configuration.rapidSosConfig.sosButtonPressDurationSeconds.toLong()
    )

    // Read by the emergency call task to suppress repeated requests.
    var lastSuccessfulApiCallTime: Long = 0

    fun onEmergency() {
        val lastLocation = lastLocationProvider.lastLocation
        // This is null when no location is known, and the task is still submitted with null
        // params.
        val params = lastLocation?.let {
            RapidSOSParams(
                it.latitude,
                it.longitude,
                it.accuracy,
                it.time
            )
        }
        // Zero means no successful call yet. The value is compared with elapsedRealtime, so it
        // must use that clock. With a 5000 ms window, a success 3000 ms ago skips the request.
        if (lastSuccessfulApiCallTime <= 0 || SystemClock.elapsedRealtime() - lastSuccessfulApiCallTime >= sosPressDurationMillis) {
            executors.network().execute(
                EmergencyCallTask(
                    this,
                    params
                )
            )
        } else {
            BringgLog.info(TAG, "callEmergencyApi: duplicate request")
        }
        val phoneNumber = configProvider.configuration.rapidSosConfig.phoneNumber
        context.dialEmergency(phoneNumber)
    }

    companion object {
        const val TAG = "EmergencyClient"

    }
}
