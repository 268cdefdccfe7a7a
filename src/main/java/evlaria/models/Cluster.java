package evlaria.models;

import androidx.annotation.NonNull;

import evlaria.models.tasks.Waypoint;

/**
 * Several tasks handled as one pickup or drop-off stop.
 */
public interface Cluster {

    boolean isPickup();

    @NonNull
    Waypoint[] getWayPoints();
}
