package evlaria.content.inventory;

/** Told when the inventory of a task changed, locally or on the server. */
public interface TaskInventoryChangedListener {
    void onTaskInventoryChanged(long taskId);
}
