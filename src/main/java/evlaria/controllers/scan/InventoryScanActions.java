/*
 * Counts one scanned item toward a waypoint's inventory; the outcome reaches the callback as an
 * InventoryScanResult.
 */
package evlaria.controllers.scan;

import androidx.annotation.NonNull;

import evlaria.content.ResultCallback;
import evlaria.driver.model.result.InventoryScanResult;
import evlaria.models.scan.ScanData;

/** Counting a waypoint's inventory by scanning the items. */
public interface InventoryScanActions {
    void scanInventory(long taskId, long wayPointId, @NonNull ScanData scanData,
                       @NonNull ResultCallback<InventoryScanResult> callback);
}
