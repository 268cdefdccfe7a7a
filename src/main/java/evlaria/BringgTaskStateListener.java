package evlaria;

/**
 * Told when the task list in memory changes, so geofences and location reports follow it.
 */
public interface BringgTaskStateListener {

    void onTaskListSet();

    void onTaskRemoved(long taskId);
}
