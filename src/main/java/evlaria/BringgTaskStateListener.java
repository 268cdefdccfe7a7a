package evlaria;

import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;

/**
 * Told when the task list in memory changes, so geofences and location reports follow it.
 */
public interface BringgTaskStateListener {

    void onTaskListSet();

    void onTaskRemoved(long taskId);

    /** The task is no longer the driver's active one; 0 when none was. */
    void onActiveTaskCleared(long taskId);

    void onTaskStarted(Task task);

    void onCurrentTaskResume(Task currentTask);

    void onWayPointCheckIn(Waypoint waypoint);

    /** A waypoint was left while the task still has others. */
    void onTaskCheckOutAndNotDone(Task task, long wayPointId, long taskId);
}
