/*
 * Called by TaskMemoryUpdater, with no details, each time the task list in memory changes.
 */
package evlaria.content.tasks;

public interface TaskListChangedListener {

    void onTaskListChanged();
}
