/*
 * Returns the driver's accepted tasks sorted by TaskComparator.compareByPriority. The sort runs on
 * a new list, so the provider's own list keeps its order.
 */
package evlaria.tasks.start.autoStart;

import androidx.annotation.NonNull;

import evlaria.models.tasks.Task;
import evlaria.models.tasks.TaskComparator;
import evlaria.providers.ConfigProvider;
import evlaria.providers.TaskProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders the accepted tasks the way the driver does them.
 */
public class TaskAutomator {
    @NonNull
    private final TaskProvider taskProvider;

    public TaskAutomator(@NonNull TaskProvider taskProvider, @NonNull ConfigProvider configProvider,
                         @NonNull StartTaskReporter startTaskReporter) {
        this.taskProvider = taskProvider;
    }

    /** The accepted tasks, highest priority first. */
    @NonNull
    public List<Task> getSortedTasks() {
        List<Task> tasks = new ArrayList<>(taskProvider.getAcceptedTasks());
        // List.sort is stable, so tasks of equal priority keep the provider's order.
        tasks.sort(TaskComparator::compareByPriority);
        return tasks;
    }
}
