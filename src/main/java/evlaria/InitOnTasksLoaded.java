/*
 * One-shot observer that waits for the task-loaded signal, unregisters itself so later emissions
 * are ignored, then initialises chat with the given password hash.
 */
package evlaria;

import androidx.lifecycle.Observer;

public class InitOnTasksLoaded implements Observer {
    public final BringgSDKClient client;
    public final String passwordHash;

    public InitOnTasksLoaded(BringgSDKClient client, String passwordHash) {
        this.client = client;
        this.passwordHash = passwordHash;
    }

    @Override
    public void onChanged(Object o) {
        this.client.taskMemoryUpdater.getTasksLoadedLiveData().removeObserver(this);
        this.client.chatProvider.init(this.passwordHash);
    }
}
