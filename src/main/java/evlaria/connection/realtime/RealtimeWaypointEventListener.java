/*
 * Handles a pushed waypoint change by asking the task fetcher to load the waypoint's whole task
 * again, but only for a task the task provider already has. The waypoint payload itself is not
 * stored here, and the extra constructor arguments are not kept.
 */
package evlaria.connection.realtime;

import androidx.annotation.NonNull;

import evlaria.connection.realtime.api.RemoteWaypointEventHandler;
import evlaria.content.tasks.TaskMemoryUpdater;
import evlaria.logging.BringgLog;
import evlaria.providers.TaskFetcherProvider;
import evlaria.providers.TaskProvider;

import org.json.JSONObject;

/**
 * Waypoint events from the server: the waypoint's task, when the driver has it, is fetched again
 * so memory holds the changed waypoint.
 */
public class RealtimeWaypointEventListener implements RemoteWaypointEventHandler {
    public static final String TAG = "RealtimeWaypointEventListener";

    @NonNull
    public final TaskFetcherProvider taskFetcherProvider;
    @NonNull
    public final TaskProvider taskProvider;
    @NonNull
    public final TaskMemoryUpdater taskMemoryUpdater;

    public RealtimeWaypointEventListener(@NonNull TaskFetcherProvider taskFetcherProvider,
                                         @NonNull Object shiftStateProvider,
                                         @NonNull Object loginSupervisor,
                                         @NonNull TaskProvider taskProvider,
                                         @NonNull Object taskStateListener,
                                         @NonNull Object storageHandler,
                                         @NonNull TaskMemoryUpdater taskMemoryUpdater) {
        this.taskFetcherProvider = taskFetcherProvider;
        this.taskProvider = taskProvider;
        this.taskMemoryUpdater = taskMemoryUpdater;
    }

    @Override
    public void onWaypointUpdated(long taskId, @NonNull JSONObject waypoint) {
        // The task id comes from the event's "task_id" through optLong, so an event without it is
        // looked up as task 0. An unknown task is logged and the event is dropped.
        if (taskProvider.getTaskById(taskId) == null) {
            BringgLog.info(TAG, "waypoint update for unknown task " + taskId);
            return;
        }
        // The fetcher is taken from the provider on each call, and only the task id is passed to
        // it.
        taskFetcherProvider.getTaskFetcher().fetchTask(taskId);
    }
}
