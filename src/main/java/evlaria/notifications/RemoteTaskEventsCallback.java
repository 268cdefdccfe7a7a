package evlaria.notifications;

import androidx.annotation.NonNull;

import evlaria.models.tasks.Task;

/** Told of task changes that came from the server, so the app can notify the driver. */
public interface RemoteTaskEventsCallback {
    void onNewTask(@NonNull Task task);

    void onTaskUpdated(@NonNull Task task);

    void onTaskRemoved(long taskId);
}
