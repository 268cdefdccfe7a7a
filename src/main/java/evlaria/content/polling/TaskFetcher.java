/*
 * Fetching of the driver's tasks: open ones, one by id, future ones and a delayed open fetch.
 */
package evlaria.content.polling;

public interface TaskFetcher {

    void retrieveTasksIfAllowed();

    void getOpenTasks();

    void getOpenTasksSplayed();

    void fetchTask(long taskId);

    void getFutureTasks(@androidx.annotation.NonNull FutureTasksListener listener);

    void clear();
}
