package evlaria.controllers.scan;

import androidx.annotation.NonNull;

import evlaria.account.LoginSupervisor;
import evlaria.connection.http.api.ApiManager;
import evlaria.content.inventory.InventoryActionsExecutor;
import evlaria.content.tasks.TaskMemoryUpdater;
import evlaria.logging.BringgLog;
import evlaria.models.Scan;
import evlaria.models.scan.ScanData;
import evlaria.providers.ConfigProvider;
import evlaria.providers.TaskProvider;
import evlaria.storage.content.SdkDbStorage;
import evlaria.util.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Scans of a task's own code: reported to the server, then added to the task's scans. */
public class TaskScansExecutor implements TaskScanActions {
    private static final String TAG = "TaskScansExecutor";
    static final String SCAN_TYPE_TASK = "task";

    @NonNull
    private final TaskProvider taskProvider;
    @NonNull
    private final SdkDbStorage storage;
    @NonNull
    private final ApiManager scanApi;
    @NonNull
    private final TaskMemoryUpdater taskMemoryUpdater;
    @NonNull
    private final Executors executors;

    public TaskScansExecutor(@NonNull LoginSupervisor loginSupervisor, @NonNull ConfigProvider configProvider,
                             @NonNull TaskProvider taskProvider, @NonNull SdkDbStorage storage, @NonNull ApiManager scanApi,
                             @NonNull InventoryActionsExecutor inventoryActions, @NonNull TaskMemoryUpdater taskMemoryUpdater,
                             @NonNull Executors executors) {
        this.taskProvider = taskProvider;
        this.storage = storage;
        this.scanApi = scanApi;
        this.taskMemoryUpdater = taskMemoryUpdater;
        this.executors = executors;
    }

    @Override
    public void scanTask(long taskId, long wayPointId, @NonNull ScanData scanData, @NonNull ScanCallback callback) {
        if (!taskProvider.containsTask(taskId)) {
            callback.onResult(new WaypointScanResult.Failure("task " + taskId + " is not the driver's"));
            return;
        }
        Scan scan = new Scan(taskId, wayPointId, scanData.getScanString(), scanData.isManual(), 0, 0, 0);
        scanApi.scan(scan, SCAN_TYPE_TASK, new ScanReport(executors, recorded -> {
            if (recorded != null) {
                executors.disk().execute(() -> addToTask(taskId, recorded));
            }
            callback.onResult(ScanReport.toResult(recorded, scan, null));
        }));
    }

    private void addToTask(long taskId, @NonNull JSONObject scan) {
        JSONObject task = storage.getTaskJson(taskId);
        if (task == null) {
            BringgLog.warn(TAG, "scanned task " + taskId + " is not stored");
            return;
        }
        try {
            JSONArray scans = task.optJSONArray("scans");
            task.put("scans", (scans == null ? new JSONArray() : scans).put(scan));
            taskMemoryUpdater.onTaskFetched(task);
        } catch (JSONException e) {
            BringgLog.error(TAG, "failed adding scan to task " + taskId + ", " + e);
        }
    }
}
