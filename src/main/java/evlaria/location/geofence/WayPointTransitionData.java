/*
 * Carries one geofence transition as a value: the fence, the transition code, whether the fence
 * belongs to a home, and the time. The task and waypoint ids are read from the fence. The enter
 * and exit checks compare the code with the two constants, so a code other than 1 or 2 is neither.
 */
package evlaria.location.geofence;

import androidx.annotation.NonNull;

/** The driver entered or left the geofence of a waypoint or a home. */
public class WayPointTransitionData {
    public static final int TRANSITION_ENTER = 1;
    public static final int TRANSITION_EXIT = 2;

    @NonNull
    public final BringgGeofence geofence;
    public final int transition;
    public final boolean homeTransition;
    public final long time;

    public WayPointTransitionData(@NonNull BringgGeofence geofence, int transition, boolean homeTransition, long time) {
        this.geofence = geofence;
        this.transition = transition;
        this.homeTransition = homeTransition;
        this.time = time;
    }

    public long getTaskId() {
        return geofence.getTaskId();
    }

    public long getTransitionWayPointId() {
        return geofence.getWayPointId();
    }

    public boolean isEnterTransition() {
        return transition == TRANSITION_ENTER;
    }

    public boolean isExitTransition() {
        return transition == TRANSITION_EXIT;
    }

    public boolean isHomeTransition() {
        return homeTransition;
    }

    @NonNull
    @Override
    public String toString() {
        // Shows only the fence id, not the task, the waypoint or the time.
        return "WayPointTransitionData{geofence=" + geofence.getId() + ", transition=" + transition + ", home=" + homeTransition + "}";
    }
}
