package evlaria.controllers.scan;

import androidx.annotation.NonNull;

import evlaria.content.ResultCallback;
import evlaria.models.scan.ScanData;

/** Scans at a waypoint, and unloading an item by scan. */
public interface ScanActions {
    void scan(long taskId, long wayPointId, @NonNull ScanData scanData, @NonNull ScanCallback callback);

    /** Reports the item unloaded; false to the callback when no task in memory has it. */
    void unloadInventory(long taskInventoryId, @NonNull ScanData scanData, @NonNull ResultCallback<Boolean> callback);
}
