/*
 * Holds a set of TaskInventoryChangedListener instances and a link to the
 * InventoryActionsExecutor, which arrives through a setter after construction. The constructor
 * keeps none of its arguments, so the listener list and that link make up all the state.
 */
package evlaria.content.inventory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.http.api.ApiManager;
import evlaria.providers.TaskProvider;
import evlaria.storage.content.SdkDbStorage;
import evlaria.util.Executors;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Inventory changes coming from the server: the listeners told of them, and the executor whose
 * kept changes follow them.
 */
public class InventoryUpdateExecutor {
    @NonNull
    private final List<TaskInventoryChangedListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Null until setInventoryActionsExecutor runs; anything using it has to allow for that.
     */
    @Nullable
    private InventoryActionsExecutor inventoryActionsExecutor;

    public InventoryUpdateExecutor(@NonNull InventoryMemoryStorage memoryStorage, @NonNull TaskProvider taskProvider,
                                   @NonNull ApiManager tasksApi, @NonNull ApiManager inventoryApi,
                                   @NonNull SdkDbStorage storage, @NonNull Executors executors) {
    }

    public void setInventoryActionsExecutor(@NonNull InventoryActionsExecutor inventoryActionsExecutor) {
        this.inventoryActionsExecutor = inventoryActionsExecutor;
    }

    public void registerInventoryChangedListener(@NonNull TaskInventoryChangedListener listener) {
        // A listener already registered, by equals, is not added again, so each is held once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
