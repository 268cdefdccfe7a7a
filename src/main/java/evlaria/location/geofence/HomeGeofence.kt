package evlaria.location.geofence

/**
 * A transition of a geofence around a home base. Its request id is "home_{homeId}_enter" or
 * "home_{homeId}_exit", with "_beacon" added for the fences that start and stop the beacon scan.
 */
class HomeGeofence(
    val requestId: String,
    val homeId: Long,
    val transition: Int,
    val latitude: Double,
    val longitude: Double,
    val radius: Float
) {
    val isEnterTransition: Boolean
        get() = transition == TRANSITION_ENTER
    val isExitTransition: Boolean
        get() = transition == TRANSITION_EXIT

    override fun toString(): String = "HomeGeofence{requestId=$requestId, homeId=$homeId, transition=$transition}"

    companion object {
        const val TRANSITION_ENTER = 1
        const val TRANSITION_EXIT = 2
    }
}
