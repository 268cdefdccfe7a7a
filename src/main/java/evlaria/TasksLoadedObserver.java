package evlaria;

import androidx.lifecycle.Observer;

import java.util.Collection;

public class TasksLoadedObserver implements Observer {
    public final BringgSDKClient context;

    public TasksLoadedObserver(BringgSDKClient context) {
        this.context = context;
    }

    @Override
    public void onChanged(Object o) {
        Collection tasks = (Collection)o;
        // Removes itself on the first emission, so each registration triggers task retrieval only
        // once.
        this.context.taskMemoryUpdater.getTasksLoadedLiveData().removeObserver(this);
        this.context.getTaskFetcher().retrieveTasksIfAllowed();
    }
}
