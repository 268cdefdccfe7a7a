package evlaria.content.tasks;

import androidx.annotation.NonNull;

import evlaria.models.tasks.Task;

/**
 * A task that dispatch cancelled or took from the driver while it was in memory.
 */
public class CanceledTask {
    @NonNull
    private final Task task;

    public CanceledTask(@NonNull Task task) {
        this.task = task;
    }

    @NonNull
    public Task getTask() {
        return task;
    }
}
