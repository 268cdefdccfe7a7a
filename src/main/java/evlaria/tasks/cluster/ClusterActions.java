package evlaria.tasks.cluster;

import androidx.annotation.NonNull;

import evlaria.content.ResultCallback;
import evlaria.models.tasks.Task;

import java.util.List;

/** Check-in and check-out at a cluster: every clustered task's waypoint at once. */
public interface ClusterActions {
    /** The clustered tasks that took the change; empty when none did. */
    void checkInCluster(long clusterTaskId, @NonNull ResultCallback<List<Task>> callback);

    void checkOutCluster(long clusterTaskId, @NonNull ResultCallback<List<Task>> callback);
}
