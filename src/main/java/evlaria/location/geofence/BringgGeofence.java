package evlaria.location.geofence;

import androidx.annotation.NonNull;

/** A circle around a waypoint (or a home) whose entry and exit the SDK follows. */
public class BringgGeofence {
    @NonNull
    public final String id;
    public final long taskId;
    public final long wayPointId;
    public final double latitude;
    public final double longitude;
    public final float radius;

    public BringgGeofence(@NonNull String id, long taskId, long wayPointId, double latitude, double longitude, float radius) {
        this.id = id;
        this.taskId = taskId;
        this.wayPointId = wayPointId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public long getTaskId() {
        return taskId;
    }

    public long getWayPointId() {
        return wayPointId;
    }

    @NonNull
    @Override
    public String toString() {
        return "BringgGeofence{id=" + id + ", taskId=" + taskId + ", wayPointId=" + wayPointId + ", radius=" + radius + "}";
    }
}
