package evlaria.connection.http.api;

import androidx.annotation.NonNull;

import evlaria.connection.enums.StateNetwork;
import evlaria.storage.kvs.KeyValueStorage;

/** Records a network state change: the time, the new state, and the state stored before it. */
public final class ConnectionObserverUpdateRunnable implements Runnable {
    @NonNull
    public final NetworkConnectionManager manager;
    @NonNull
    public final StateNetwork newState;

    public ConnectionObserverUpdateRunnable(@NonNull NetworkConnectionManager manager, @NonNull StateNetwork newState) {
        this.manager = manager;
        this.newState = newState;
    }

    @Override
    public void run() {
        KeyValueStorage storage = manager.keyValueStorage;
        String previous = storage.getString(NetworkConnectionManager.PREF_KEY_NETWORK_CHANGED_CURRENT_STATE);
        storage.save(NetworkConnectionManager.PREF_KEY_NETWORK_CHANGED_PREVIOUS_STATE, previous);
        storage.save(NetworkConnectionManager.PREF_KEY_NETWORK_CHANGED_CURRENT_STATE, newState.name());
        storage.save(NetworkConnectionManager.PREF_KEY_NETWORK_CHANGED_TS, System.currentTimeMillis());
    }
}
