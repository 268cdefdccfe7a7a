package evlaria.location.geofence

/** A circle around a waypoint (or a home) whose entry and exit the SDK follows. */
class BringgGeofence(
    val id: String,
    val taskId: Long,
    val wayPointId: Long,
    val latitude: Double,
    val longitude: Double,
    val radius: Float
) {
    override fun toString(): String =
        "BringgGeofence{id=$id, taskId=$taskId, wayPointId=$wayPointId, radius=$radius}"

    companion object {
        /** A home geofence as a location geofence of no task. */
        fun gpsGeofence(home: HomeGeofence) = BringgGeofence(home.requestId, 0, 0, home.latitude, home.longitude, home.radius)
    }
}
