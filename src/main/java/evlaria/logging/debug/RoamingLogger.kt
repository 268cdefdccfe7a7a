package evlaria.logging.debug

import android.location.Location
import com.google.android.gms.location.LocationListener
import evlaria.logging.BringgLog

/**
 * Logs every location fix in full while the "enable_roaming_debug_logs" feature flag is on.
 */
object RoamingLogger : LocationListener {
    private const val TAG = "RoamingLogger"

    override fun onLocationChanged(location: Location) {
        BringgLog.debug(TAG, "location ${location.latitude},${location.longitude} accuracy=${location.accuracy} " +
                "speed=${location.speed} provider=${location.provider} time=${location.time}")
    }
}
