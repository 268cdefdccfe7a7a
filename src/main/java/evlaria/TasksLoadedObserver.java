/*
 * One-shot observer: on the first task-loaded signal it unregisters itself, then asks the task
 * fetcher to retrieve tasks if allowed.
 */
package evlaria;

import androidx.lifecycle.Observer;

public class TasksLoadedObserver implements Observer {
    public final BringgSDKClient client;

    public TasksLoadedObserver(BringgSDKClient client) {
        this.client = client;
    }

    @Override
    public void onChanged(Object o) {
        this.client.taskMemoryUpdater.getTasksLoadedLiveData().removeObserver(this);
        this.client.getTaskFetcher().retrieveTasksIfAllowed();
    }
}
