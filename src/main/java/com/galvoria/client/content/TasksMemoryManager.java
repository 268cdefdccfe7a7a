/*
 * Holds the current tasks in memory in two views: an ordered list and a map keyed by id. It also
 * tracks the active and selected task, and a map from started task ids to their current waypoint
 * id. Methods that change the list and map together take the shared lock, and several readers scan
 * a snapshot copy taken under that lock instead. Adding and removing tasks also notify the app's
 * state manager and the alert manager. Removal by id clears the started-task entry before dropping
 * the task from both views.
 */
package com.galvoria.client.content;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.collection.LongSparseArray;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvoria.client.controllers.AlertManager;
import com.galvoria.client.controllers.BringgApp;

import evlaria.contents.LinkedTasksGenerator;
import evlaria.logging.BringgLog;
import evlaria.models.tasks.SortType;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.TaskComparator;
import evlaria.models.tasks.Waypoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This contains the tasks in memory, and the wrapping methods.
 */
public class TasksMemoryManager implements LinkedTasksGenerator.LinkedTaskProvider {
	/**
	 * Monitor guarding tasks and its pairing with tasksById; Java monitors are reentrant, so
	 * methods holding it can call other locked methods here, as removeClusterTasks does.
	 */
	public final Object lock = new Object();

	@NonNull
	public final ArrayList<Task> tasks = new ArrayList<>(); //reordered by sortTasks

	/**
	 * Holds at most one task per id, while the list may hold several, which is why
	 * removeAllTasksWithId sweeps the list separately.
	 */
	@NonNull
	public final Map<Long, Task> tasksById = new ConcurrentHashMap<>();

	/**
	 * May point at an older object than the map holds; getActiveTask resolves it through
	 * tasksById.
	 */
	@Nullable
	public Task activeTask;
	public Task selectedTask;

	//this map is used only for logic purposes. Let's keep it in memory only.
	@NonNull
	public final LongSparseArray<Long> startedTaskIds = new LongSparseArray<>();

	/**
	 * Supplies config, state manager, last location, and the context for broadcasts and alarms.
	 */
	@NonNull
	public final BringgApp app;

	public TasksMemoryManager(@NonNull BringgApp app) {
		this.app = app;
	}

	@NonNull
	public List<Task> getTasksCopy() {
		synchronized (lock) {
			// Snapshot lets callers iterate without holding the lock, unaffected by later adds or
			// removes.
			return new ArrayList<>(tasks);
		}
	}

	public void dispose() {
		// Clears list, map and active task together; startedTaskIds and selectedTask are left as
		// they are.
		synchronized (lock) {
			this.tasks.clear();
			this.tasksById.clear();
			activeTask = null;
		}
	}

	/**
	 * Returns true if the task was added or replaced an existing one. False if the task is not valid or not allowed.
	 */
	public final boolean addTask(@NonNull final Task task) {
		// Rejected tasks are only logged, and memory is left untouched.
		if (task.isValid() && !task.isDone() && !task.isCanceled() && app.getConfig().isAllowed(task)) {
			final long taskId = task.getId();

			task.updateDoneQuestions();

			synchronized (lock) {
				// The lookup must precede the put so the old object can still be removed from the
				// list by reference; e.g. re-adding id 7 drops the old 7 and appends the new one
				// last.
				final Task oldTask = tasksById.get(taskId); //save since we might override it
				// Runs for both new and replacing tasks, so a task re-added as not started loses
				// its started entry.
				updateStartedTaskState(task);
				final boolean isTaskExist = oldTask != null;
				if (isTaskExist) {
					tasks.remove(oldTask);
					tasks.add(task);
					tasksById.put(taskId, task);
					// Only a replacement re-arms the start alert; a new task goes to the state
					// manager's onTaskAdded instead.
					setAlertForStartingTask(task);
				} else {
					tasks.add(task);
					tasksById.put(taskId, task);

					app.getStateManager().onTaskAdded(task);
				}

				// Repoints the active task at the replacing object so later reads see its fresh
				// data.
				if (activeTask != null && activeTask.getId() == taskId) {
					setActiveTask(task);
				}

			}
			return true;
		} else {
			Log.e("TaskManager", "task not valid: id=" + task.getId() + ". status=" + task.getStatus());
			return false;
		}
	}

	/**
	 * Return cluster tasks from the tasks list
	 */
	@NonNull
	public List<Task> getClusterTasks() {
		// Scans a copy, so the lock is not held during the loop; result order follows list order.
		final List<Task> clusterTask = new LinkedList<>();
		for (Task task : getTasksCopy()) {
			if (task.isCluster()) {
				clusterTask.add(task);
			}
		}
		return clusterTask;
	}

	public boolean hasClusterTasks() {
		for (Task task : getTasksCopy()) {
			if (task.isCluster()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Remove cluster tasks from memory, and optionally calls app state manager's onTaskRemoved if removeFromState is true
	 * after calling this, you might want to re-add those cluster tasks to state manager (start polling)
	 */
	@NonNull
	public List<Task> removeClusterTasks(boolean removeFromState) {
		// Collects first and removes afterwards, so the live list is not modified while being
		// iterated.
		synchronized (lock) {
			final List<Task> clusterTasks = new ArrayList<>();
			final List<Task> taskList = this.getTaskList();

			if (taskList.isEmpty()) {
				return clusterTasks;
			}

			for (Task task : taskList) {
				if (task.isCluster()) {
					clusterTasks.add(task);
				}
			}

			for (Task task : clusterTasks) {
				// With removeFromState, removal goes through removeTaskById, which also calls
				// onTaskRemoved; otherwise the same memory removal happens without notifying the
				// state manager.
				if (removeFromState) {
					removeTaskById(task.getId());
				} else {
					final long taskId = task.getId();
					removeFromStartedTasks(taskId);
					removeAllTasksWithId(taskId);
				}
			}

			return clusterTasks;
		}
	}

	public void removeFromStartedTasks(long taskId) {
		synchronized (lock) {
			// A no-op when the id is absent.
			if (getStartedTaskIds().containsKey(taskId)) {
				BringgLog.debug("TaskManager", "removed from startedTasks - taskId:" + taskId);
				getStartedTaskIds().remove(taskId);
			}
		}
	}

	/**
	 * Remove all tasks with the given id
	 *
	 * @return true if an object was found and removed. False otherwise.
	 */
	public boolean removeAllTasksWithId(final long taskId) {
		synchronized (lock) {
			// Clears the active task first so it no longer refers to a removed id.
			if (activeTask != null && activeTask.getId() == taskId) {
				activeTask = null;
			}

			// Removes from the map and gathers every list entry with this id, so duplicates in the
			// list go even when the map had none.
			final Task mappedTask = tasksById.remove(taskId);
			final LinkedList<Task> tasksToRemove = new LinkedList<>();

			for (Task task : tasks) {
				if (task.getId() == taskId) {
					tasksToRemove.add(task);
				}
			}

			//Let's not alter the objects as we iterate through
			tasks.removeAll(tasksToRemove);

			//after removing task - cancel the not relevant alarm for this task
			AlertManager.cancelAllTaskAlarms(app, taskId);
			// True if either view held the id; e.g. no map entry but one list entry still gives
			// true.
			return (mappedTask != null) || !tasksToRemove.isEmpty();
		}
	}

	@Nullable
	public Task getActiveTask() {
		if (this.activeTask == null) {
			return null;
		}

		// Falls back to the stored reference when the map has no entry for that id.
		final Task newActiveTaskReference = tasksById.get(this.activeTask.getId());
		return newActiveTaskReference != null ? newActiveTaskReference : this.activeTask;
	}

	/**
	 * Returns first current task by attribute
	 *
	 * @return matching task
	 */
	@Nullable
	public Task getFirstTaskByAttribute(@NonNull SortType sortAttribute, boolean isAscending, boolean isValidTimeToArrival, boolean sortByWeight) {
		List<Task> copy = this.getTasksCopy();
		// Collections.min with the comparator yields the first task in that order; an empty copy
		// returns null because min would throw on an empty collection.
		return copy.isEmpty() ? null : Collections.min(copy, new TaskComparator(sortAttribute, isAscending, isValidTimeToArrival, sortByWeight, app.getLastLocation()));
	}

	public List<Task> getNextOrders() {
		synchronized (lock) {
			// Result is the fastest task by time first, then the nearest by distance if it is a
			// different object, then every non-free task that equals neither, in list order; e.g.
			// A fastest, B nearest, C not free gives [A, B, C].
			List<Task> nextOrders = new ArrayList<>(tasks.size());
			if (!tasks.isEmpty()) {
				Task fastestOrder = Collections.min(tasks, new TaskComparator(SortType.TIME, true, app.getLastLocation()));
				Task nearestOrder = Collections.min(tasks, new TaskComparator(SortType.DISTANCE, true, app.getLastLocation()));

				for (Task task : tasks) {
					if (!task.isFree()) {
						if (!task.equals(fastestOrder) && !task.equals(nearestOrder)) {
							nextOrders.add(task);
						}
					}
				}

				// Reference check so a task that is both fastest and nearest is listed once.
				if (nearestOrder != fastestOrder) {
					nextOrders.add(0, nearestOrder);
				}

				// Inserted at index 0 after the nearest task, so it ends up first; fastest and
				// nearest are included even if free.
				nextOrders.add(0, fastestOrder);
			}

			return nextOrders;
		}
	}

	public Task getSelectedTask() {
		return selectedTask;
	}

	/**
	 * Use this map only for logic purposes
	 */
	@NonNull
	public LongSparseArray<Long> getStartedTaskIds() {
		return startedTaskIds;
	}

	/**
	 * Priority: -2 if any task is late; then a started active task's status; 0 when empty; then
	 * the first started, not checked-in task in list order; else the status of the last checked-in
	 * task; else 1.
	 */
	public int getStatus() {
		boolean isLate = false;
		for (Task task : getTasksCopy()) {
			if (task.isLate()) {
				isLate = true;
				break;
			}
		}

		if (isLate) {
			return -2;
		}

		final Task activeTask = this.activeTask;
		if (activeTask != null && activeTask.isStarted()) {
			return activeTask.getStatus();
		}

		if (tasks.isEmpty()) {
			return 0;
		}

		int statusOfFirstStartedTask = 1;

		synchronized (lock) {
			for (Task task : tasks) {
				// Checked-in is tested before started, and each checked-in match overwrites the
				// previous value, so the last one in list order wins.
				if (task.isCheckedIn()) {
					statusOfFirstStartedTask = task.getStatus();
				} else if (task.isStarted()) {
					return task.getStatus();
				} // else - ignore this and continue
			}
		}

		return statusOfFirstStartedTask;
	}

	@NonNull
	public Collection<Long> getTaskIds() {
		// Read-only view over the live key set, so it reflects later adds and removes.
		return Collections.unmodifiableSet(tasksById.keySet());
	}

	@Override
	public @Nullable Task getTaskById(long id) {
		synchronized (lock) {
			return tasksById.get(id);
		}
	}

	@NonNull
	public ArrayList<Task> getTaskList() {
		synchronized (lock) {
			// Returns the live list, not a copy; the lock covers only the return, so callers that
			// iterate it, as removeClusterTasks does, hold the lock themselves.
			return tasks;
		}
	}

	@NonNull
	public List<Task> getTasksByStatus(int... statuses) {
		synchronized (lock) {
			List<Task> tasksWithStatus = new ArrayList<>();
			for (Task task : tasks) {
				// The break adds each task at most once even when statuses repeat; no statuses
				// gives an empty list.
				for (int status : statuses) {
					if (task.getStatus() == status) {
						tasksWithStatus.add(task);
						break;
					}
				}
			}

			return tasksWithStatus;
		}
	}

	/**
	 * Takes no lock itself for the put, but addTask calls it while holding the lock.
	 */
	public void updateStartedTaskState(@NonNull final Task task) {
		if (task.isStarted()) {
			BringgLog.debug("TaskManager", "inserted to startedTasks - taskId:" + task.getId() + " wayPointId:" + task.getCurrentWayPointId());
			getStartedTaskIds().put(task.getId(), task.getCurrentWayPointId());
		} else {
			removeFromStartedTasks(task.getId());
		}
	}

	public boolean hasStartedTasks() {
		// Checks the active task without the lock before scanning the list under it.
		final Task activeTask = this.activeTask;
		if (activeTask != null && activeTask.isStarted()) {
			return true;
		}

		synchronized (lock) {
			for (Task task : tasks) {
				if (task.isStarted()) {
					return true;
				}
			}
			return false;
		}
	}

	public void setWaypointPaid(final long taskId, final long waypointId) {
		final Task task = getTaskById(taskId);
		// Does nothing when either the task or the waypoint is missing.
		final Waypoint waypoint = (task == null) ? null : task.getWayPointById(waypointId);
		if (waypoint != null) {
			waypoint.setPaid(true);
		}
	}

	public void notifyOnTaskAdded() {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(app);
		manager.sendBroadcast(new Intent("task added"));
	}

	@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
	public void notifyOnTaskUpdated(long taskId) {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(app);
		// Receivers read the id from the "taskId" extra.
		manager.sendBroadcast(new Intent("task updated").putExtra("taskId", taskId));
	}

	/**
	 * Returns true if a task was actually removed.
	 */
	public boolean removeTaskById(long id) {
		// Clears the started entry whether or not anything was removed; the state manager hears
		// only of actual removals.
		removeFromStartedTasks(id);
		if (removeAllTasksWithId(id)) {
			app.getStateManager().onTaskRemoved(id);
			return true;
		} else {
			return false;
		}
	}

	public void setActiveTask(Task activeTask) {
		this.activeTask = activeTask;
	}

	@VisibleForTesting
	public void setAlertForStartingTask(@NonNull Task task) {
		// Cancels the accept alert and schedules the start alert from the late-if-not-started time
		// and the configured reminder lead, only when AlertManager says to.
		if (AlertManager.shouldShowStartTaskAlert(app.getConfig(), task)) {
			AlertManager.cancelAcceptTaskAlert(app, task.getId());
			AlertManager.setStartTaskAlert(app, task.getId(), task.getTimeWillBeLateIfNotStarted(), app.getConfig().getTimeToRemindBeforeTaskStart());
		}
	}

	public void setSelectedTask(Task selectedTask) {
		this.selectedTask = selectedTask;
	}

	public int size() {
		return tasks.size();
	}

	public void sortTasks(@NonNull SortType sortAttribute) {
		synchronized (lock) {
			// Sorts in place, changing the order that getNextOrders, getStatus and getTaskList
			// callers see.
			Collections.sort(tasks, new TaskComparator(sortAttribute, app.getLastLocation()));
		}
	}
}
