package evlaria;

import androidx.lifecycle.Observer;

import java.util.Collection;

public class InitOnTasksLoaded implements Observer {
    public final BringgSDKClient context;
    public final String initValue;

    public InitOnTasksLoaded(BringgSDKClient context, String initValue) {
        this.context = context;
        this.initValue = initValue;
    }

    @Override
    public void onChanged(Object o) {
        Collection tasks = (Collection)o;
        // Removes itself before initializing chat, so later task loads do not run the init again
        // with the stored value.
        this.context.taskMemoryUpdater.getTasksLoadedLiveData().removeObserver(this);
        this.context.chatProvider.init(this.initValue);
    }
}
