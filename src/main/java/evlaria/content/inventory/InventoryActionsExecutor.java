/*
 * Runs each inventory call on the network executor and hands its outcome back on the main thread,
 * either to a ResultCallback or as the value of a fresh LiveData. Items the server returns are
 * kept in the shared InventoryMemoryStorage before anyone is told, so listeners and callers
 * reading the storage see the new state. Registered TaskInventoryChangedListener instances are
 * notified on the main thread, with the task id, after every stored server item. Checks against
 * the in-memory tasks happen first, on the caller's thread, and end the call without a request
 * when they fail.
 */
package evlaria.content.inventory;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import evlaria.connection.http.api.ApiManager;
import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.content.ResultCallback;
import evlaria.content.floating_inventory.FloatingInventoryData;
import evlaria.content.infrastracture.AsyncDBAccessor;
import evlaria.controllers.InventoryItemActionsProvider;
import evlaria.logging.BringgLog;
import evlaria.models.InventoryBuilder;
import evlaria.models.InventoryItem;
import evlaria.providers.ConfigProvider;
import evlaria.providers.ShiftStateProvider;
import evlaria.providers.TaskProvider;
import evlaria.util.Executors;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends the driver's inventory changes to the server and keeps the updated items in memory.
 */
public class InventoryActionsExecutor implements InventoryActions {
    private static final String TAG = "InventoryActionsExecutor";

    /**
     * The values of one quantity change, captured together so the network task sends exactly what
     * the caller asked for.
     */
    private static final class PendingUpdate {
        final long taskId;
        final long wayPointId;
        final long taskInventoryId;
        final int quantity;
        final int rejectedQuantity;

        PendingUpdate(long taskId, long wayPointId, long taskInventoryId, int quantity, int rejectedQuantity) {
            this.taskId = taskId;
            this.wayPointId = wayPointId;
            this.taskInventoryId = taskInventoryId;
            this.quantity = quantity;
            this.rejectedQuantity = rejectedQuantity;
        }
    }

    @NonNull
    private final InventoryMemoryStorage memoryStorage;
    @NonNull
    private final TaskProvider taskProvider;
    @NonNull
    private final ApiManager inventoryApi;
    @NonNull
    private final Executors executors;
    /**
     * Copy-on-write, so notifying on the main thread can iterate while listeners register from
     * another thread; listeners are notified in the order they registered.
     */
    @NonNull
    private final List<TaskInventoryChangedListener> listeners = new CopyOnWriteArrayList<>();

    public InventoryActionsExecutor(@NonNull ShiftStateProvider shiftStateProvider,
                                    @NonNull InventoryMemoryStorage memoryStorage,
                                    @NonNull ConfigProvider configProvider,
                                    @NonNull TaskProvider taskProvider,
                                    @NonNull Object taskActions,
                                    @NonNull AsyncDBAccessor storageHandler,
                                    @NonNull ApiManager tasksApi,
                                    @NonNull ApiManager scanApi,
                                    @NonNull ApiManager inventoryApi,
                                    @NonNull InventoryItemActionsProvider inventoryItemActionsProvider,
                                    @NonNull FloatingInventoryData floatingInventoryData,
                                    @NonNull Executors executors) {
        this.memoryStorage = memoryStorage;
        this.taskProvider = taskProvider;
        this.inventoryApi = inventoryApi;
        this.executors = executors;
    }

    /**
     * Registering the same listener twice keeps one entry, so it is notified once per change;
     * sameness is decided by the listener's own equals.
     */
    public void registerInventoryChangedListener(@NonNull TaskInventoryChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void updateQuantity(long taskId, long wayPointId, long taskInventoryId, int quantity, int rejectedQuantity,
                               @NonNull ResultCallback<InventoryItem> callback) {
        // A task the provider does not hold gets a null result straight away, on the caller's
        // thread, and nothing is sent.
        if (!taskProvider.containsTask(taskId)) {
            BringgLog.warn(TAG, "inventory of a task not in memory not updated, taskId=" + taskId);
            callback.onResult(null);
            return;
        }
        send(new PendingUpdate(taskId, wayPointId, taskInventoryId, quantity, rejectedQuantity), callback);
    }

    private void send(@NonNull PendingUpdate update, @NonNull ResultCallback<InventoryItem> callback) {
        executors.network().execute(() -> {
            JSONObject json = inventoryApi.updateTaskInventory(update.taskId, update.wayPointId, update.taskInventoryId,
                    update.quantity, update.rejectedQuantity);
            // A null response means the server did not take the change; memory stays untouched and
            // the caller gets null on the main thread.
            if (json == null) {
                BringgLog.warn(TAG, "inventory update not taken, taskInventoryId=" + update.taskInventoryId);
                executors.mainThread().execute(() -> callback.onResult(null));
                return;
            }
            InventoryItem item = new InventoryItem(json);
            // Stored before the main-thread task is queued, so listeners reading the storage
            // already see the new quantity.
            memoryStorage.updateInventoryItem(item);
            executors.mainThread().execute(() -> {
                // Listeners are told before the callback, inside the same main-thread task.
                notifyInventoryChanged(update.taskId);
                callback.onResult(item);
            });
        });
    }

    @NonNull
    @Override
    public LiveData<CreateInventoryResult> createInventory(@NonNull InventoryBuilder inventory) {
        MutableLiveData<CreateInventoryResult> result = new MutableLiveData<>();
        long taskId = inventory.getTaskId();
        // Checked in this order, so a missing task reports TASK_NOT_FOUND even if the waypoint is
        // unknown too. These early results use setValue, so this method has to be called on the
        // main thread.
        if (!taskProvider.containsTask(taskId)) {
            result.setValue(new CreateInventoryResult.Error(CreateInventoryResult.ErrorCode.TASK_NOT_FOUND));
        } else if (taskProvider.getWayPoint(taskId, inventory.getWayPointId()) == null) {
            result.setValue(new CreateInventoryResult.Error(CreateInventoryResult.ErrorCode.WAYPOINT_NOT_FOUND));
        } else {
            // The request runs on the network executor and its result is set later through the
            // main-thread executor, so observers get one value per call.
            executors.network().execute(() -> inventoryApi.createTaskInventory(taskId, inventory.toJson(), new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    InventoryItem item = onItemFromServer(taskId, response.optJSONObject("task_inventory"));
                    executors.mainThread().execute(() -> result.setValue(new CreateInventoryResult.RemoteInventoryCreated(item)));
                }

                @Override
                public void onError(int statusCode, int responseCode, String message) {
                    BringgLog.warn(TAG, "inventory not added to task " + taskId + ", status=" + statusCode + ", " + message);
                    // Status 0 is taken as no connection; any other status, say 500 or 422,
                    // becomes REMOTE_ERROR.
                    CreateInventoryResult.ErrorCode error = statusCode == 0 ? CreateInventoryResult.ErrorCode.NOT_ONLINE
                            : CreateInventoryResult.ErrorCode.REMOTE_ERROR;
                    executors.mainThread().execute(() -> result.setValue(new CreateInventoryResult.Error(error)));
                }
            }));
        }
        return result;
    }

    @NonNull
    @Override
    public LiveData<UpdateInventoryResult> updateInventory(@NonNull InventoryBuilder inventory) {
        MutableLiveData<UpdateInventoryResult> result = new MutableLiveData<>();
        long taskId = inventory.getTaskId();
        // Only an item already known in memory, at any level of the waypoint, can be edited;
        // otherwise INVENTORY_NOT_FOUND is set at once, again by setValue on the caller's thread.
        if (memoryStorage.getInventoryItem(taskId, inventory.getWayPointId(), inventory.getId()) == null) {
            result.setValue(new UpdateInventoryResult.Error(UpdateInventoryResult.ErrorCode.INVENTORY_NOT_FOUND));
            return result;
        }
        executors.network().execute(() -> inventoryApi.updateTaskInventoryDetails(taskId, inventory.getId(), inventory.toJson(),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        InventoryItem item = onItemFromServer(taskId, response.optJSONObject("task_inventory"));
                        // A response without "changed" counts as Updated; only an explicit false
                        // gives Unchanged, which still carries the stored server item.
                        UpdateInventoryResult updated = response.optBoolean("changed", true)
                                ? new UpdateInventoryResult.Updated(item) : new UpdateInventoryResult.Unchanged(item);
                        executors.mainThread().execute(() -> result.setValue(updated));
                    }

                    @Override
                    public void onError(int statusCode, int responseCode, String message) {
                        BringgLog.warn(TAG, "inventory " + inventory.getId() + " not updated, status=" + statusCode + ", " + message);
                        // Unlike creation, every non-zero status, for instance 500, is reported as
                        // INVENTORY_NOT_FOUND.
                        UpdateInventoryResult.ErrorCode error = statusCode == 0 ? UpdateInventoryResult.ErrorCode.NOT_ONLINE
                                : UpdateInventoryResult.ErrorCode.INVENTORY_NOT_FOUND;
                        executors.mainThread().execute(() -> result.setValue(new UpdateInventoryResult.Error(error)));
                    }
                }));
        return result;
    }

    @NonNull
    private InventoryItem onItemFromServer(long taskId, @NonNull JSONObject json) {
        InventoryItem item = new InventoryItem(json);
        memoryStorage.updateInventoryItem(item);
        executors.mainThread().execute(() -> notifyInventoryChanged(taskId));
        return item;
    }

    @Override
    public void getInventoryActionsConfiguration(long actionsConfigurationId, @NonNull ResultCallback<JSONObject> callback) {
        // The configuration, null included, is passed through untouched; nothing is stored or
        // cached.
        executors.network().execute(() -> {
            JSONObject configuration = inventoryApi.getInventoryActionsConfiguration(actionsConfigurationId);
            executors.mainThread().execute(() -> callback.onResult(configuration));
        });
    }

    /**
     * Runs on the main thread; every caller here reaches it through the main-thread executor.
     */
    private void notifyInventoryChanged(long taskId) {
        for (TaskInventoryChangedListener listener : listeners) {
            listener.onTaskInventoryChanged(taskId);
        }
    }
}
