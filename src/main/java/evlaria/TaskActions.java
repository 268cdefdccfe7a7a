package evlaria;

import androidx.annotation.NonNull;

import evlaria.content.ResultCallback;
import evlaria.models.tasks.Task;

/** What the driver does with a whole task; a null result means the server refused or was not reached. */
public interface TaskActions {
    void acceptTask(long taskId, @NonNull ResultCallback<Task> callback);

    void startTask(long taskId, @NonNull ResultCallback<Task> callback);
}
