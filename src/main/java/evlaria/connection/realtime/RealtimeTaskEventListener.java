/*
 * Handles task events from realtime dispatch. A new or updated task payload is put into task
 * memory only when it is a whole task, meaning it has a "way_points" key. The same payload then
 * goes to each injected listener in list order; the listener from
 * TaskEventHandlerListenerGenerator fetches lean payloads in full. A removal is posted to the
 * main-thread executor for the removal handler, and the listeners are then told on the calling
 * thread. The shift state, task provider and several other constructor arguments are not used by
 * the event methods.
 */
package evlaria.connection.realtime;

import androidx.annotation.NonNull;

import evlaria.SDKExecutors;
import evlaria.connection.http.api.ApiManager;
import evlaria.connection.realtime.api.RemoteTaskEventHandler;
import evlaria.connection.realtime.api.TaskEventHandlerListenerGenerator;
import evlaria.content.tasks.TaskMemoryUpdater;
import evlaria.content.tasks.TaskRemovedEventHandler;
import evlaria.logging.BringgLog;
import evlaria.providers.ShiftStateProvider;
import evlaria.providers.TaskProvider;
import evlaria.storage.content.SdkDbStorage;

import org.json.JSONObject;

import java.util.List;

/**
 * Task events from the server: a whole task goes into the task memory, a removed one through the
 * removal handler; then the generated listeners are told.
 */
public class RealtimeTaskEventListener implements RemoteTaskEventHandler {
    public static final String TAG = "RealtimeTaskEventListener";

    @NonNull
    public final ShiftStateProvider shiftStateProvider;
    @NonNull
    public final TaskProvider taskProvider;
    @NonNull
    public final TaskMemoryUpdater taskMemoryUpdater;
    @NonNull
    public final List<RemoteTaskEventHandler> listeners;
    @NonNull
    public final TaskRemovedEventHandler taskRemovedEventHandler;
    @NonNull
    public final SDKExecutors executors;

    public RealtimeTaskEventListener(@NonNull ShiftStateProvider shiftStateProvider,
                                     @NonNull Object taskStateListener,
                                     @NonNull TaskProvider taskProvider,
                                     @NonNull SdkDbStorage sdkDbStorage,
                                     @NonNull TaskMemoryUpdater taskMemoryUpdater,
                                     @NonNull Object configProvider,
                                     @NonNull Object geofenceRegistrationProvider,
                                     @NonNull Object taskGeofenceGenerator,
                                     @NonNull Object taskFetcherProvider,
                                     @NonNull ApiManager apiManager,
                                     @NonNull List<RemoteTaskEventHandler> listeners,
                                     @NonNull Object inventoryUpdateExecutor,
                                     @NonNull TaskRemovedEventHandler taskRemovedEventHandler,
                                     @NonNull SDKExecutors executors) {
        this.shiftStateProvider = shiftStateProvider;
        this.taskProvider = taskProvider;
        this.taskMemoryUpdater = taskMemoryUpdater;
        this.listeners = listeners;
        this.taskRemovedEventHandler = taskRemovedEventHandler;
        this.executors = executors;
    }

    @Override
    public void onNewTask(@NonNull JSONObject task) {
        // optLong returns 0 when "id" is missing or not numeric, so such an event logs as id=0.
        BringgLog.info(TAG, "new task from remote, id=" + task.optLong("id"));
        // The whole task is stored before the listeners run, so a listener that reads task memory
        // finds the new version.
        storeIfWhole(task);
        // Listeners run in list order on this thread; an exception from one stops the loop, and
        // the listeners after it are not told.
        for (RemoteTaskEventHandler listener : listeners) {
            listener.onNewTask(task);
        }
    }

    @Override
    public void onTaskUpdated(@NonNull JSONObject task) {
        BringgLog.info(TAG, "task updated from remote, id=" + task.optLong("id"));
        storeIfWhole(task);
        for (RemoteTaskEventHandler listener : listeners) {
            listener.onTaskUpdated(task);
        }
    }

    @Override
    public void onTaskRemoved(long taskId) {
        BringgLog.info(TAG, "task removed from remote, id=" + taskId);
        // The removal handler goes through the main-thread executor, and the listeners below are
        // called right after it is posted.
        executors.mainThread().execute(() -> taskRemovedEventHandler.onTaskRemoved(taskId));
        for (RemoteTaskEventHandler listener : listeners) {
            listener.onTaskRemoved(taskId);
        }
    }

    private void storeIfWhole(@NonNull JSONObject task) {
        // For example, {"id": 7} counts as lean and is not stored, since the generated listener
        // fetches it. {"id": 7, "way_points": [...]} is stored as it is.
        if (!TaskEventHandlerListenerGenerator.isLean(task)) {
            taskMemoryUpdater.onTaskFetched(task);
        }
    }
}
