package evlaria.controllers.cluster.rules;

import androidx.annotation.NonNull;

import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;

/**
 * Decides whether two waypoints of two tasks may share a cluster.
 */
public interface ClusterSplitRule {
    boolean isValidForClustering(@NonNull Task task, @NonNull Waypoint waypoint,
                                 @NonNull Task otherTask, @NonNull Waypoint otherWaypoint);
}
