package evlaria.content.inventory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.http.api.ApiManager;
import evlaria.logging.BringgLog;
import evlaria.models.InventoryItem;
import evlaria.providers.TaskProvider;
import evlaria.storage.content.SdkDbStorage;
import evlaria.util.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Inventory changes coming from the server (pushed items, or the task's inventory fetched again):
 * kept in memory and in the stored task, and told to the listeners.
 */
public class InventoryUpdateExecutor {
    private static final String TAG = "InventoryUpdateExecutor";

    @NonNull
    private final InventoryMemoryStorage memoryStorage;
    @NonNull
    private final TaskProvider taskProvider;
    @NonNull
    private final ApiManager inventoryApi;
    @NonNull
    private final SdkDbStorage storage;
    @NonNull
    private final Executors executors;
    @NonNull
    private final List<TaskInventoryChangedListener> listeners = new CopyOnWriteArrayList<>();
    @Nullable
    private InventoryActionsExecutor scanIntegrator;

    public InventoryUpdateExecutor(@NonNull InventoryMemoryStorage memoryStorage, @NonNull TaskProvider taskProvider,
                                   @NonNull ApiManager tasksApi, @NonNull ApiManager inventoryApi,
                                   @NonNull SdkDbStorage storage, @NonNull Executors executors) {
        this.memoryStorage = memoryStorage;
        this.taskProvider = taskProvider;
        this.inventoryApi = inventoryApi;
        this.storage = storage;
        this.executors = executors;
    }

    public void setScanIntegrator(@NonNull InventoryActionsExecutor scanIntegrator) {
        this.scanIntegrator = scanIntegrator;
    }

    public void registerInventoryChangedListener(@NonNull TaskInventoryChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** One item as the server pushed it; items of tasks not in memory are left out. */
    public void onInventoryUpdated(@NonNull JSONObject itemJson) {
        long taskId = itemJson.optLong("task_id");
        if (!taskProvider.containsTask(taskId)) {
            BringgLog.info(TAG, "inventory update of a task not in memory, taskId=" + taskId);
            return;
        }
        memoryStorage.updateInventoryItem(new InventoryItem(itemJson));
        executors.disk().execute(() -> storage.updateTaskInventoryItem(taskId, itemJson));
        executors.mainThread().execute(() -> notifyInventoryChanged(taskId));
    }

    /** Fetches the task's inventory again from the server. */
    public void refreshTaskInventory(long taskId) {
        executors.network().execute(() -> {
            JSONArray items = inventoryApi.getTaskInventories(taskId);
            if (items == null) {
                BringgLog.warn(TAG, "inventory of task " + taskId + " not fetched");
                return;
            }
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    memoryStorage.updateInventoryItem(new InventoryItem(item));
                    storage.updateTaskInventoryItem(taskId, item);
                }
            }
            executors.mainThread().execute(() -> {
                notifyInventoryChanged(taskId);
                if (scanIntegrator != null) {
                    scanIntegrator.onInventoryRefreshed(taskId);
                }
            });
        });
    }

    private void notifyInventoryChanged(long taskId) {
        for (TaskInventoryChangedListener listener : listeners) {
            listener.onTaskInventoryChanged(taskId);
        }
    }
}
