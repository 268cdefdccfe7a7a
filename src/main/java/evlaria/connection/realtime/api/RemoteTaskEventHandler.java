package evlaria.connection.realtime.api;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/** Task changes the server pushes. A lean update carries the task's id only. */
public interface RemoteTaskEventHandler {
    void onNewTask(@NonNull JSONObject task);

    void onTaskUpdated(@NonNull JSONObject task);

    void onTaskRemoved(long taskId);
}
