/*
 * Handles a task the server took away from the driver. It records a snapshot of the task in memory
 * as a CanceledTask, publishes the cancelled list as LiveData, and then asks TaskMemoryUpdater to
 * remove the task. An entry stays until removeFromCancelledTasksMap drops it. A lock on the map
 * guards it, because postValue lets callers run off the main thread.
 */
package evlaria.content.tasks;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import evlaria.logging.BringgLog;
import evlaria.models.tasks.Task;
import evlaria.providers.TaskProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Takes a task that the server removed from the driver out of memory and the database, and keeps it
 * among the cancelled tasks until it comes back or the driver has seen it.
 */
public class TaskRemovedEventHandler {
    private static final String TAG = "TaskRemovedEventHandler";

    @NonNull
    private final TaskProvider taskProvider;
    @NonNull
    private final TaskMemoryUpdater taskMemoryUpdater;
    /**
     * Insertion order keeps the published list in the order of removal; a second removal of the
     * same id replaces the entry but keeps its place.
     */
    @NonNull
    private final Map<Long, CanceledTask> cancelledTasks = new LinkedHashMap<>();
    @NonNull
    private final MutableLiveData<java.util.List<CanceledTask>> cancelledTasksLiveData = new MutableLiveData<>(new ArrayList<>());

    public TaskRemovedEventHandler(@NonNull TaskProvider taskProvider, @NonNull TaskMemoryUpdater taskMemoryUpdater) {
        this.taskProvider = taskProvider;
        this.taskMemoryUpdater = taskMemoryUpdater;
    }

    public void onTaskRemoved(long taskId) {
        Task task = taskProvider.getTaskById(taskId);
        // The task must still be in memory, since the snapshot comes from there; an unknown id
        // records nothing.
        if (task == null) {
            BringgLog.info(TAG, "task " + taskId + " is not in memory, nothing to remove");
            return;
        }
        synchronized (cancelledTasks) {
            cancelledTasks.put(taskId, new CanceledTask(task));
        }
        // The entry is published before removal, while the Task snapshot is already held, so
        // removing it from memory cannot empty the entry.
        publish();
        taskMemoryUpdater.removeTask(taskId);
    }

    public void removeFromCancelledTasksMap(long taskId) {
        boolean removed;
        synchronized (cancelledTasks) {
            removed = cancelledTasks.remove(taskId) != null;
        }
        // The list is published again only when an entry really left, so unknown ids cause no
        // emission.
        if (removed) {
            publish();
        }
    }

    @NonNull
    public LiveData<java.util.List<CanceledTask>> getCancelledTasks() {
        return cancelledTasksLiveData;
    }

    private void publish() {
        synchronized (cancelledTasks) {
            // A copy is posted, so later map changes do not alter a list observers already hold;
            // postValue works from any thread.
            cancelledTasksLiveData.postValue(new ArrayList<>(cancelledTasks.values()));
        }
    }
}
