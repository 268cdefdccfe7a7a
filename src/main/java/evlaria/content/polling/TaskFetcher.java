package evlaria.content.polling;

public interface TaskFetcher {

    void retrieveTasksIfAllowed();

    void getOpenTasks();

    void fetchTask(long taskId);
}
