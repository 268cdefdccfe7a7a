/*
 * Implements TaskScanActions, which declares no methods. The constructor takes the login
 * supervisor, the configuration and task providers, the SDK database storage, the API manager, the
 * inventory actions, the task memory updater and the executors, all non-null, and defines no other
 * members.
 */
package evlaria.controllers.scan;

import androidx.annotation.NonNull;

import evlaria.account.LoginSupervisor;
import evlaria.connection.http.api.ApiManager;
import evlaria.content.inventory.InventoryActionsExecutor;
import evlaria.content.tasks.TaskMemoryUpdater;
import evlaria.providers.ConfigProvider;
import evlaria.providers.TaskProvider;
import evlaria.storage.content.SdkDbStorage;
import evlaria.util.Executors;

/** Scans of a task's own code, kept with the task. */
public class TaskScansExecutor implements TaskScanActions {
    public TaskScansExecutor(@NonNull LoginSupervisor loginSupervisor, @NonNull ConfigProvider configProvider,
                             @NonNull TaskProvider taskProvider, @NonNull SdkDbStorage storage, @NonNull ApiManager scanApi,
                             @NonNull InventoryActionsExecutor inventoryActions, @NonNull TaskMemoryUpdater taskMemoryUpdater,
                             @NonNull Executors executors) {
    }
}
