package evlaria.connection.realtime.api;

import androidx.annotation.NonNull;

import evlaria.providers.TaskFetcherProvider;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the extra listeners told of every remote task event. A lean update carries only the
 * task's id, so the listener built here fetches such a task in full.
 */
public class TaskEventHandlerListenerGenerator {
    @NonNull
    public final TaskFetcherProvider taskFetcherProvider;

    public TaskEventHandlerListenerGenerator(@NonNull TaskFetcherProvider taskFetcherProvider) {
        this.taskFetcherProvider = taskFetcherProvider;
    }

    @NonNull
    public List<RemoteTaskEventHandler> generate() {
        List<RemoteTaskEventHandler> listeners = new ArrayList<>();
        listeners.add(new RemoteTaskEventHandler() {
            @Override
            public void onNewTask(@NonNull JSONObject task) {
                fetchIfLean(task);
            }

            @Override
            public void onTaskUpdated(@NonNull JSONObject task) {
                fetchIfLean(task);
            }

            @Override
            public void onTaskRemoved(long taskId) {
                // a removed task has nothing left to fetch
            }
        });
        return listeners;
    }

    /** True for a task event that carries less than the whole task. */
    public static boolean isLean(@NonNull JSONObject task) {
        return !task.has("way_points");
    }

    private void fetchIfLean(@NonNull JSONObject task) {
        if (isLean(task)) {
            taskFetcherProvider.getTaskFetcher().fetchTask(task.optLong("id"));
        }
    }
}
