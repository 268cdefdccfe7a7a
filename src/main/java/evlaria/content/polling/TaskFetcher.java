package evlaria.content.polling;

public interface TaskFetcher {

    void retrieveTasksIfAllowed();

    void getOpenTasks();

    void getOpenTasksSplayed();

    void fetchTask(long taskId);

    void clear();
}
