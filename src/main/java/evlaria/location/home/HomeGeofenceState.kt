package evlaria.location.home

/**
 * What the home geofences tell: which fence a request id is, the homes the driver is in (the home's
 * own radius) or near (its area, where the beacons are scanned), and the homes left by the location
 * fallback before their exit fence confirmed it.
 */
class HomeGeofenceState {
    val homesIn: MutableSet<Long> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    val homeAreas: MutableSet<Long> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    val pendingFallbackHomes: MutableSet<Long> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    fun isEnteredHomeGeofence(requestId: String) = requestId.endsWith("_enter")
    fun isExitHomeGeofence(requestId: String) = requestId.endsWith("_exit")
    fun isEnteredHomeGeofenceForBeaconService(requestId: String) = requestId.endsWith("_enter_beacon")
    fun isExitHomeGeofenceForBeaconService(requestId: String) = requestId.endsWith("_exit_beacon")
    fun isInHome(homeId: Long) = homeId in homesIn
    fun isAtHomeArea(homeId: Long) = homeId in homeAreas
    fun hasPendingFallbackItemFromHome(homeId: Long) = homeId in pendingFallbackHomes
}
