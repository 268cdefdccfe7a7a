package evlaria.location.geofence;

import androidx.annotation.NonNull;

/** Told of the driver's waypoint geofence transitions and of the alerts they give. */
public interface GeofenceStateListener {
    void onEnterTransition(@NonNull WayPointTransitionData wayPointTransitionData);

    void onExitTransition(@NonNull WayPointTransitionData wayPointTransitionData);

    void onTransitionAlertAvailable(@NonNull WayPointTransitionData wayPointTransitionData);
}
