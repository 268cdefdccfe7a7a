package evlaria.tasks.start.autoStart;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.logging.BringgLog;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.TaskComparator;
import evlaria.providers.ConfigProvider;
import evlaria.providers.TaskProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders the accepted tasks the way the driver does them, and in route mode starts the next one
 * by itself when none is started.
 */
public class TaskAutomator {
    private static final String TAG = "TaskAutomator";

    @NonNull
    private final TaskProvider taskProvider;
    @NonNull
    private final ConfigProvider configProvider;
    @NonNull
    private final StartTaskReporter startTaskReporter;

    public TaskAutomator(@NonNull TaskProvider taskProvider, @NonNull ConfigProvider configProvider,
                         @NonNull StartTaskReporter startTaskReporter) {
        this.taskProvider = taskProvider;
        this.configProvider = configProvider;
        this.startTaskReporter = startTaskReporter;
    }

    /** The accepted tasks, highest priority first. */
    @NonNull
    public List<Task> getSortedTasks() {
        List<Task> tasks = new ArrayList<>(taskProvider.getAcceptedTasks());
        tasks.sort(TaskComparator::compareByPriority);
        return tasks;
    }

    /** In route mode with no started task, reports the first sorted task as started; returns it. */
    @Nullable
    public Task startNextTaskIfNeeded() {
        if (!configProvider.getConfiguration().isRouteMode()) {
            return null;
        }
        List<Task> tasks = getSortedTasks();
        for (Task task : tasks) {
            if (task.isStarted()) {
                return null;
            }
        }
        if (tasks.isEmpty()) {
            return null;
        }
        Task next = tasks.get(0);
        BringgLog.info(TAG, "auto starting task " + next.getId());
        next.setStatus(Task.STATUS_STARTED);
        startTaskReporter.reportSilentStartTask(next);
        return next;
    }
}
