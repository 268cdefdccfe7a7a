package com.galvoria.client.content;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import evlaria.models.tasks.SortType;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.TaskComparator;
import evlaria.tasks.TaskMemoryStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's tasks: the SDK writes them here (as its {@link TaskMemoryStorage}) and the screens and
 * the SDK read them back, all through the task content manager and its memory.
 */
public class ContentManager implements TaskMemoryStorage {

    @NonNull
    public final TasksContentManager tasksContentManager;

    /** What the task lists are ordered by. */
    @NonNull
    public SortType sortType = SortType.TIME;

    public ContentManager(@NonNull TasksContentManager tasksContentManager) {
        this.tasksContentManager = tasksContentManager;
    }

    // TaskMemoryStorage: the SDK's task changes.

    @Override
    public void setTasks(@NonNull List<Task> tasks) {
        Set<Long> ids = new HashSet<>();
        for (Task task : tasks) {
            ids.add(task.getId());
        }
        for (Task stored : tasksContentManager.getTasksFromMemory()) {
            if (!stored.isCluster() && !ids.contains(stored.getId())) {
                tasksContentManager.removeTaskById(stored.getId());
            }
        }
        for (Task task : tasks) {
            addTask(task);
        }
    }

    /** A done or cancelled task leaves memory; any other is added or takes the place of the stored one. */
    @Override
    public void addTask(@NonNull Task task) {
        if (task.isDone() || task.isCanceled()) {
            tasksContentManager.removeTaskById(task.getId());
        } else {
            tasksContentManager.addTask(task);
        }
    }

    @Override
    public void removeTask(long taskId) {
        tasksContentManager.removeTaskById(taskId);
    }

    @Override
    public void clearTasks() {
        for (Task task : tasksContentManager.getTasksFromMemory()) {
            tasksContentManager.removeTaskById(task.getId());
        }
    }

    // Queries.

    @NonNull
    public List<Task> copyTasksFromMemory() {
        return tasksContentManager.copyTasksFromMemory();
    }

    @Nullable
    public Task getTaskById(long taskId) {
        return tasksContentManager.getTaskById(taskId);
    }

    @NonNull
    public Collection<Long> getTaskIds() {
        return tasksContentManager.getTaskIds();
    }

    public int getTaskCount() {
        return tasksContentManager.memory.size();
    }

    @NonNull
    public List<Task> getTasksByStatus(int... statuses) {
        return tasksContentManager.getTasksByStatus(statuses);
    }

    @NonNull
    public LongSparseArray<Long> getStartedTasksIds() {
        return tasksContentManager.getStartedTaskIds();
    }

    public boolean hasStartedTasks() {
        return tasksContentManager.hasStartedTasks();
    }

    public int getCurrentStatus() {
        return tasksContentManager.memory.getStatus();
    }

    /** The task with the lowest priority value among the tasks that are not clusters or free. */
    @Nullable
    public Task getHighestPriorityTask() {
        Task highest = null;
        for (Task task : copyTasksFromMemory()) {
            if (!task.isCluster() && !task.isFree()
                    && (highest == null || TaskComparator.compareByPriority(task, highest) < 0)) {
                highest = task;
            }
        }
        return highest;
    }

    /** Tasks not started yet, without the cluster tasks and the tasks still picking up. */
    @NonNull
    public List<Task> getUnStartedTasksWithoutPickups() {
        List<Task> result = new ArrayList<>();
        for (Task task : copyTasksFromMemory()) {
            if (!task.isStarted() && !task.isCluster() && !task.isInInventoryPickupState()) {
                result.add(task);
            }
        }
        return result;
    }

    /** The active task if it is still started, otherwise the first task of the route still to do. */
    @Nullable
    public Task getNextOrActiveTaskInRoute() {
        Task active = tasksContentManager.getActiveTask();
        if (active != null && active.isStarted()) {
            return active;
        }
        List<Task> tasks = new ArrayList<>();
        for (Task task : copyTasksFromMemory()) {
            if (!task.isCluster() && !task.isFree() && task.isAvailable()) {
                tasks.add(task);
            }
        }
        sortTasks(tasks, true, true, true);
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public void sortTasks(@NonNull List<Task> tasks, boolean isAscending, boolean isValidTimeToArrival, boolean sortByWeight) {
        Collections.sort(tasks, new TaskComparator(sortType, isAscending, isValidTimeToArrival, sortByWeight,
                tasksContentManager.app.getLastLocation()));
    }

    @Nullable
    public Task getActiveTask() {
        return tasksContentManager.getActiveTask();
    }

    public void setActiveTask(@Nullable Task task) {
        tasksContentManager.setActiveTask(task);
    }

    @NonNull
    public List<Task> getNextOrders() {
        return tasksContentManager.getNextOrders();
    }
}
