/*
 * Turns a failed geofencing request's exception into a readable message. Play services
 * ApiExceptions are matched by status code, and any other exception uses its toString.
 */
package evlaria.location.geofence

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.GeofenceStatusCodes

/** Describes why the geofencing service refused a request. */
object GeofenceErrorMessages {
    /**
     * Only four status codes have their own text. Any other code falls through to the generic
     * message with the number appended.
     */
    fun getErrorString(e: Exception): String {
        if (e !is ApiException) {
            return e.toString()
        }
        return when (e.statusCode) {
            GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE -> "geofence service is not available now"
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES -> "the app has registered too many geofences"
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS -> "the app has provided too many PendingIntents to addGeofences"
            GeofenceStatusCodes.GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION -> "the app has no location permission"
            else -> "unknown geofence error: " + e.statusCode
        }
    }
}
