/*
 * Implements the task provider interface on top of a content manager. Most methods forward
 * straight to the manager. The accepted-task list and the checked-in test are computed here from
 * getTaskList, and the started-task IDs are cloned before they are returned.
 */
package app.callbacks2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import com.galvoria.client.content.ContentManager;

import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;
import evlaria.providers.TaskProvider;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Wrapper class for {@link ContentManager} object to track internal {@link TaskProvider} logic.
 */
public class ContentTaskProvider implements TaskProvider {

    public final ContentManager contentManager;

    public ContentTaskProvider(@NonNull ContentManager contentManager) {
        this.contentManager = contentManager;
    }

    @Override
    public boolean containsTask(long taskId) {
        // Checks membership in whatever collection the manager returns for getTaskIds.
        return getTaskIds().contains(taskId);
    }

    @NonNull
    @Override
    public List<Task> getAcceptedTasks() {
        Collection<Task> tasks = getTaskList();
        LinkedList<Task> acceptedTasks = new LinkedList<>();

        //Collect all accepted tasks.
        for (Task task : tasks) {
            // A task is kept only if it is both assigned and accepted; an accepted task that is
            // not assigned is left out.
            if (task.isAssigned() && task.isAccepted()) {
                acceptedTasks.add(task);
            }
        }

        //Sort the result list.
        contentManager.sortTasks(acceptedTasks, true, false, true);

        // The same list that was passed to sortTasks is returned, and the three boolean options
        // are passed to the manager's sort unchanged.
        return acceptedTasks;
    }

    @Override
    public int getCurrentStatus() {
        return contentManager.getCurrentStatus();
    }

    @Nullable
    @Override
    public Task getHighestPriorityTask() {
        return contentManager.getHighestPriorityTask();
    }

    /**
     * Callers get a clone, so adding or removing entries in the returned array does not change the
     * manager's own started-task IDs.
     */
    @NonNull
    @Override
    public LongSparseArray<Long> getStartedTasksIds() {
        //Return a copy of the internal collection.
        return contentManager.getStartedTasksIds().clone();
    }

    @Nullable
    @Override
    public Task getTaskById(long taskId) {
        return contentManager.getTaskById(taskId);
    }

    @Override
    public int getTaskCount() {
        return contentManager.getTaskCount();
    }

    @NonNull
    @Override
    public Collection<Long> getTaskIds() {
        return contentManager.getTaskIds();
    }

    @NonNull
    @Override
    public Collection<Task> getTaskList() {
        return contentManager.copyTasksFromMemory();
    }

    @NonNull
    @Override
    public List<? extends Task> getTasksByStatus(int... statuses) {
        return contentManager.getTasksByStatus(statuses);
    }

    @NonNull
    @Override
    public List<Task> getUnStartedTasksWithoutPickups() {
        return contentManager.getUnStartedTasksWithoutPickups();
    }

    @Nullable
    @Override
    public Waypoint getWayPoint(long taskId, long wayPointId) {
        // An unknown task gives null without the waypoint ever being looked up; otherwise the
        // task's own lookup decides the result.
        Task task = contentManager.getTaskById(taskId);

        if (task == null) {
            return null;
        }

        return task.getWayPointById(wayPointId);
    }

    @Override
    public boolean hasStartedTasks() {
        return contentManager.hasStartedTasks();
    }

    /**
     * Returns true if any of the tasks is checked in.
     *
     * @return True if there's any checked in task.
     */
    @Override
    public boolean isCheckedIn() {
        // An empty task list gives false, and the loop stops at the first checked-in task it
        // finds.
        Collection<Task> taskList = getTaskList();

        //Loop through all tasks.
        for (Task task : taskList) {
            if (task.isCheckedIn()) {
                return true;
            }
        }

        return false;
    }
}
