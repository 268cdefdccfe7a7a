/*
 * Overlays server-updated items on the tasks TaskProvider holds: every read starts from the
 * waypoint's loaded inventory and swaps in the newest kept copy with the same id. Kept items live
 * only in the per-task map and nothing here removes them, so they go on overriding the loaded
 * data.
 */
package evlaria.content.inventory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.InventoryItem;
import evlaria.models.tasks.Waypoint;
import evlaria.providers.TaskProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the inventory from the tasks in memory, and keeps the items updated since the task was
 * loaded in their place.
 */
public class SdkInventoryMemoryStorage implements InventoryMemoryStorage {
    @NonNull
    private final TaskProvider taskProvider;
    /** Updated items by task id, then by task inventory id. */
    @NonNull
    private final Map<Long, Map<Long, InventoryItem>> updatedItems = new ConcurrentHashMap<>();

    public SdkInventoryMemoryStorage(@NonNull TaskProvider taskProvider) {
        this.taskProvider = taskProvider;
    }

    @NonNull
    @Override
    public List<InventoryItem> getInventories(long taskId, long wayPointId) {
        List<InventoryItem> items = new ArrayList<>();
        Waypoint wayPoint = taskProvider.getWayPoint(taskId, wayPointId);
        // An unknown waypoint gives an empty list rather than null.
        if (wayPoint == null) {
            return items;
        }
        Map<Long, InventoryItem> updated = updatedItems.get(taskId);
        Set<Long> ids = new HashSet<>();
        // Keeps the loaded order; ids collects only top-level ids, used below to skip items
        // already listed.
        for (InventoryItem item : wayPoint.getInventories()) {
            InventoryItem latest = updated == null ? null : updated.get(item.getId());
            items.add(latest != null ? latest : item);
            ids.add(item.getId());
        }
        // Items added since the task was loaded.
        for (InventoryItem item : updated == null ? new ArrayList<InventoryItem>() : updated.values()) {
            // Example: loaded items 1 and 2, kept copies of 2 and of a new root item 5 on this
            // waypoint, give 1, the kept 2, then 5. Kept sub items and items of other waypoints
            // are left out.
            if (item.getWayPointId() == wayPointId && item.isRoot() && !ids.contains(item.getId())) {
                items.add(item);
            }
        }
        return items;
    }

    @Nullable
    @Override
    public InventoryItem getInventoryItem(long taskId, long wayPointId, long taskInventoryId) {
        Map<Long, InventoryItem> updated = updatedItems.get(taskId);
        // Kept copies win without checking the waypoint, so a kept item of the task is found by id
        // even if wayPointId names another waypoint.
        if (updated != null && updated.containsKey(taskInventoryId)) {
            return updated.get(taskInventoryId);
        }
        for (InventoryItem item : flatten(taskId, wayPointId)) {
            if (item.getId() == taskInventoryId) {
                return item;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public InventoryItem findItemByScan(long taskId, long wayPointId, @NonNull String scanString) {
        for (InventoryItem item : flatten(taskId, wayPointId)) {
            // Either the item's own scan string or its assigned one matches; the first hit in
            // flattened order wins.
            if (scanString.equals(item.getScanString()) || scanString.equals(item.getAssignedScanString())) {
                return item;
            }
        }
        return null;
    }

    @NonNull
    private List<InventoryItem> flatten(long taskId, long wayPointId) {
        List<InventoryItem> items = new ArrayList<>();
        // Each top-level item is expanded with its sub items, then every entry is swapped for its
        // kept copy, so a sub item updated on its own comes back in its new state.
        for (InventoryItem item : getInventories(taskId, wayPointId)) {
            items.addAll(item.flatten());
        }
        List<InventoryItem> latest = new ArrayList<>();
        Map<Long, InventoryItem> updated = updatedItems.get(taskId);
        for (InventoryItem item : items) {
            InventoryItem kept = updated == null ? null : updated.get(item.getId());
            latest.add(kept != null ? kept : item);
        }
        return latest;
    }

    @Override
    public void updateInventoryItem(@NonNull InventoryItem item) {
        // computeIfAbsent makes the per-task map atomically, so concurrent first updates of one
        // task don't lose each other; a later item with the same id replaces the earlier one.
        updatedItems.computeIfAbsent(item.getTaskId(), id -> new ConcurrentHashMap<>()).put(item.getId(), item);
    }
}
