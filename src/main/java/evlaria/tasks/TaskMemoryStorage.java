package evlaria.tasks;

import androidx.annotation.NonNull;

import evlaria.models.tasks.Task;

import java.util.List;

/**
 * The app's task list in memory, written by the SDK; the app reads it back through TaskProvider.
 */
public interface TaskMemoryStorage {

    void setTasks(@NonNull List<Task> tasks);

    /** Adds the task, or puts it in place of the one with its id. */
    void addTask(@NonNull Task task);

    void removeTask(long taskId);

    void clearTasks();
}
