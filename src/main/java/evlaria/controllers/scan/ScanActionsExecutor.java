/*
 * scan matches the scan string to an item of the waypoint in memory, reports it to the server with
 * that item's ids, and lets a ScanReport turn the server's answer into a WaypointScanResult on the
 * main thread. unloadInventory finds the item by its task inventory id across all tasks in memory
 * and reports the unload under that item's task and waypoint. It confirms to the callback at once,
 * on the calling thread. Only a scan waits for the server.
 */
package evlaria.controllers.scan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.account.LoginSupervisor;
import evlaria.connection.http.api.ApiManager;
import evlaria.content.ResultCallback;
import evlaria.content.infrastracture.AsyncDBAccessor;
import evlaria.content.inventory.InventoryActionsExecutor;
import evlaria.content.inventory.InventoryMemoryStorage;
import evlaria.content.tasks.TaskMemoryUpdater;
import evlaria.controllers.InventoryActionsConfigProvider;
import evlaria.logging.BringgLog;
import evlaria.models.InventoryItem;
import evlaria.models.Scan;
import evlaria.models.scan.ScanData;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;
import evlaria.providers.ConfigProvider;
import evlaria.providers.ShiftStateProvider;
import evlaria.providers.TaskProvider;
import evlaria.util.Executors;

/**
 * Scans at a waypoint: each is reported to the server with the waypoint's item it matched, if any,
 * and unloads are reported for the item scanned.
 */
public class ScanActionsExecutor implements ScanActions {
    private static final String TAG = "ScanActionsExecutor";

    @NonNull
    private final TaskProvider taskProvider;
    @NonNull
    private final InventoryMemoryStorage memoryStorage;
    @NonNull
    private final ApiManager scanApi;
    @NonNull
    private final Executors executors;

    public ScanActionsExecutor(@NonNull ShiftStateProvider shiftStateProvider, @NonNull LoginSupervisor loginSupervisor,
                               @NonNull ConfigProvider configProvider, @NonNull TaskProvider taskProvider,
                               @NonNull InventoryMemoryStorage memoryStorage, @NonNull AsyncDBAccessor storageHandler,
                               @NonNull ApiManager scanApi, @NonNull InventoryActionsConfigProvider inventoryActionsConfigProvider,
                               @NonNull Object taskActions, @NonNull Object noteActions,
                               @NonNull InventoryActionsExecutor inventoryActions, @NonNull TaskMemoryUpdater taskMemoryUpdater,
                               @NonNull Executors executors) {
        this.taskProvider = taskProvider;
        this.memoryStorage = memoryStorage;
        this.scanApi = scanApi;
        this.executors = executors;
    }

    @Override
    public void scan(long taskId, long wayPointId, @NonNull ScanData scanData, @NonNull ScanCallback callback) {
        InventoryItem item = memoryStorage.findItemByScan(taskId, wayPointId, scanData.getScanString());
        // A scan with no matching item is still reported, with 0 for both the inventory id and the
        // item id.
        Scan scan = new Scan(taskId, wayPointId, scanData.getScanString(), scanData.isManual(),
                item == null ? 0 : item.getInventoryId(), item == null ? 0 : item.getId(), 0);
        // The result pairs the server's recorded scan with the item matched before sending; the
        // item is not looked up again.
        scanApi.scan(scan, null, new ScanReport(executors,
                recorded -> callback.onResult(ScanReport.toResult(recorded, scan, item))));
    }

    @Override
    public void unloadInventory(long taskInventoryId, @NonNull ScanData scanData, @NonNull ResultCallback<Boolean> callback) {
        // A linear search over every task and waypoint held in memory.
        InventoryItem item = findItem(taskInventoryId);
        if (item == null) {
            BringgLog.warn(TAG, "no task in memory has inventory " + taskInventoryId + ", not unloaded");
            callback.onResult(false);
            return;
        }
        // The unload call takes no callback, so true is reported as soon as the call returns,
        // without waiting for the server.
        scanApi.unload(item.getTaskId(), item.getWayPointId(), scanData.getScanString(), taskInventoryId);
        callback.onResult(true);
    }

    @Nullable
    private InventoryItem findItem(long taskInventoryId) {
        // Searches in task list order, then waypoint order, and the first match wins; a second
        // item with the same id is never reached.
        for (Task task : taskProvider.getTaskList()) {
            for (Waypoint wayPoint : task.getWayPoints()) {
                InventoryItem item = memoryStorage.getInventoryItem(task.getId(), wayPoint.getId(), taskInventoryId);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }
}
