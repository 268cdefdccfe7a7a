package evlaria.controllers.geofence;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.tasks.Waypoint;

/** The driver arrived at or left a waypoint (or a home), or an arrival alert is to be shown. */
public class WayPointGeofenceEvent {
    public static final int TYPE_ENTER = 1;
    public static final int TYPE_EXIT = 2;
    public static final int TYPE_ALERT = 3;

    public final int type;
    public final long taskId;
    public final long wayPointId;
    public final boolean home;
    /** The waypoint as the task list holds it; null for a home. */
    @Nullable
    public final Waypoint waypoint;
    /** The driver's last fix at the time, if any. */
    @Nullable
    public final Location location;

    public WayPointGeofenceEvent(int type, long taskId, long wayPointId, boolean home,
                                 @Nullable Waypoint waypoint, @Nullable Location location) {
        this.type = type;
        this.taskId = taskId;
        this.wayPointId = wayPointId;
        this.home = home;
        this.waypoint = waypoint;
        this.location = location;
    }

    @NonNull
    @Override
    public String toString() {
        return "WayPointGeofenceEvent{type=" + type + ", taskId=" + taskId + ", wayPointId=" + wayPointId + ", home=" + home + "}";
    }
}
