package evlaria.contents

import android.os.SystemClock
import evlaria.connection.http.models.RapidSOSParams
import evlaria.logging.BringgLog

/** Sends one emergency report and, when the server accepts it, starts the client's quiet period. */
internal class EmergencyCallTask(
    private val client: EmergencyClient,
    private val params: RapidSOSParams?
) : Runnable {
    override fun run() {
        if (client.api.sendEmergency(params)) {
            client.lastSuccessfulApiCallTime = SystemClock.elapsedRealtime()
        } else {
            BringgLog.error(EmergencyClient.TAG, "callEmergencyApi: request failed")
        }
    }
}
