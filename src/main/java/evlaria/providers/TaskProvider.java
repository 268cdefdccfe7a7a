package evlaria.providers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;

import java.util.Collection;
import java.util.List;

/**
 * The driver's tasks as the app holds them in memory.
 */
public interface TaskProvider extends TaskByIdProvider {

    boolean containsTask(long taskId);

    @NonNull
    List<Task> getAcceptedTasks();

    int getCurrentStatus();

    @Nullable
    Task getHighestPriorityTask();

    /**
     * Started task ids, each with the id of its current waypoint.
     */
    @NonNull
    LongSparseArray<Long> getStartedTasksIds();

    @Nullable
    Task getTaskById(long taskId);

    int getTaskCount();

    @NonNull
    Collection<Long> getTaskIds();

    @NonNull
    Collection<Task> getTaskList();

    @NonNull
    List<? extends Task> getTasksByStatus(int... statuses);

    @NonNull
    List<Task> getUnStartedTasksWithoutPickups();

    @Nullable
    Waypoint getWayPoint(long taskId, long wayPointId);

    boolean hasStartedTasks();

    boolean isCheckedIn();
}
