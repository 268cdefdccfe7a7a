/*
 * scanInventory resolves the scan string to an item of the given task and waypoint through the
 * in-memory inventory. It stops with NotFound or AlreadyScanned before anything is sent. Otherwise
 * it reports the scan to the server and asks the inventory executor to raise the counted quantity
 * by one. The callback learns the outcome from that update alone. The order is fixed: report
 * first, update second.
 */
package evlaria.controllers.scan;

import androidx.annotation.NonNull;

import evlaria.account.LoginSupervisor;
import evlaria.connection.http.api.ApiManager;
import evlaria.content.ResultCallback;
import evlaria.content.inventory.InventoryActionsExecutor;
import evlaria.content.inventory.InventoryMemoryStorage;
import evlaria.content.tasks.TaskMemoryUpdater;
import evlaria.driver.model.result.InventoryScanResult;
import evlaria.models.InventoryItem;
import evlaria.models.Scan;
import evlaria.models.scan.ScanData;
import evlaria.providers.ConfigProvider;
import evlaria.providers.TaskProvider;
import evlaria.storage.content.SdkDbStorage;
import evlaria.util.Executors;

/**
 * Counting a waypoint's inventory by scan: the item with the scanned code gets one more unit
 * counted, and the scan is reported with the item.
 */
public class InventoryScansExecutor implements InventoryScanActions {
    @NonNull
    private final InventoryMemoryStorage memoryStorage;
    @NonNull
    private final ApiManager scanApi;
    @NonNull
    private final InventoryActionsExecutor inventoryActions;

    public InventoryScansExecutor(@NonNull LoginSupervisor loginSupervisor, @NonNull ConfigProvider configProvider,
                                  @NonNull TaskProvider taskProvider, @NonNull InventoryMemoryStorage memoryStorage,
                                  @NonNull SdkDbStorage storage, @NonNull ApiManager scanApi,
                                  @NonNull InventoryActionsExecutor inventoryActions,
                                  @NonNull TaskMemoryUpdater taskMemoryUpdater, @NonNull Executors executors) {
        this.memoryStorage = memoryStorage;
        this.scanApi = scanApi;
        this.inventoryActions = inventoryActions;
    }

    @Override
    public void scanInventory(long taskId, long wayPointId, @NonNull ScanData scanData,
                              @NonNull ResultCallback<InventoryScanResult> callback) {
        String scanString = scanData.getScanString();
        InventoryItem item = memoryStorage.findItemByScan(taskId, wayPointId, scanString);
        if (item == null) {
            callback.onResult(new InventoryScanResult.NotFound(scanString));
            return;
        }
        // An item with nothing left to count is neither reported nor updated.
        if (!item.hasRemainingQty()) {
            callback.onResult(new InventoryScanResult.AlreadyScanned(item));
            return;
        }
        // Sent with no callbacks and before the update, so the scan is reported even when the
        // quantity update then fails.
        scanApi.scan(new Scan(taskId, wayPointId, scanString, scanData.isManual(), item.getInventoryId(), item.getId(), 0),
                null, null);
        // Current quantity goes up by one, e.g. 2 becomes 3, while the rejected quantity is passed
        // back unchanged. A null updated item becomes Failure, and anything else becomes Success.
        inventoryActions.updateQuantity(taskId, wayPointId, item.getId(), item.getCurrentQuantity() + 1,
                item.getRejectedQuantity(), updated -> callback.onResult(updated == null
                        ? new InventoryScanResult.Failure(scanString) : new InventoryScanResult.Success(updated)));
    }
}
