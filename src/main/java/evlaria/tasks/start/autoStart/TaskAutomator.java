package evlaria.tasks.start.autoStart;

import androidx.annotation.NonNull;

import evlaria.models.tasks.Task;
import evlaria.models.tasks.TaskComparator;
import evlaria.providers.ConfigProvider;
import evlaria.providers.ShiftStateProvider;
import evlaria.providers.TaskProvider;

import java.util.ArrayList;
import java.util.List;

/** Puts the driver's accepted tasks in the order they are to be done. */
public class TaskAutomator {
    @NonNull
    public final TaskProvider taskProvider;
    @NonNull
    public final ConfigProvider configProvider;
    @NonNull
    public final ShiftStateProvider shiftStateProvider;

    public TaskAutomator(@NonNull TaskProvider taskProvider, @NonNull ConfigProvider configProvider,
                         @NonNull ShiftStateProvider shiftStateProvider) {
        this.taskProvider = taskProvider;
        this.configProvider = configProvider;
        this.shiftStateProvider = shiftStateProvider;
    }

    /** The accepted (and started) tasks, by priority. */
    @NonNull
    public List<Task> getSortedTasks() {
        List<Task> tasks = new ArrayList<>(taskProvider.getAcceptedTasks());
        tasks.sort(TaskComparator::compareByPriority);
        return tasks;
    }
}
