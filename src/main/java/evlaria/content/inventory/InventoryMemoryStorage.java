package evlaria.content.inventory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.InventoryItem;

import java.util.List;

/** The inventory of the tasks in memory, each item in its latest known state. */
public interface InventoryMemoryStorage {
    /** The waypoint's items, top level ones with their sub items. */
    @NonNull
    List<InventoryItem> getInventories(long taskId, long wayPointId);

    /** The item with this task inventory id, at any level. */
    @Nullable
    InventoryItem getInventoryItem(long taskId, long wayPointId, long taskInventoryId);

    /** The waypoint's item, at any level, whose scan string or assigned scan string is the one scanned. */
    @Nullable
    InventoryItem findItemByScan(long taskId, long wayPointId, @NonNull String scanString);

    /** Keeps the item in place of the task's copy. */
    void updateInventoryItem(@NonNull InventoryItem item);
}
