package evlaria.content.infrastracture;

/**
 * Task writes to the SDK database, done off the caller's thread in the order they were asked for.
 */
public interface AsyncDBAccessor {

    void addTaskAlert(long taskId, int alertType, long timeStamp);

    void removeTask(long taskId);

    void updateCashCollected(long wayPointId, long inventoryId);

    void updateTaskStatus(long taskId, int taskStatus);

    /** Drops the writes not yet done. */
    void stopAll();
}
