package evlaria;

/**
 * Told when the task list in memory changes, so geofences and location reports follow it.
 */
public interface BringgTaskStateListener {

    void onTaskListSet();

    void onTaskRemoved(long taskId);

    /** The task is no longer the driver's active one; 0 when none was. */
    void onActiveTaskCleared(long taskId);
}
