package evlaria.connection.http.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.Observer;

import evlaria.connection.NetworkConnectivityLiveData;
import evlaria.connection.enums.StateNetwork;
import evlaria.storage.kvs.KeyValueStorage;
import evlaria.util.Executors;

/**
 * This class tracks network connection changes and records the current network state.
 */
public class NetworkConnectionManager {
    // ++++++++++++++++++++++++++++++++++++++++++++++++++
    // Preference Keys
    // ++++++++++++++++++++++++++++++++++++++++++++++++++
    public static final String PREF_KEY_NETWORK_CHANGED_TS = "network changed ts";
    public static final String PREF_KEY_NETWORK_CHANGED_CURRENT_STATE = "current network state";
    public static final String PREF_KEY_NETWORK_CHANGED_PREVIOUS_STATE = "previous network state";
    // ++++++++++++++++++++++++++++++++++++++++++++++++++
    // Data Sources
    // ++++++++++++++++++++++++++++++++++++++++++++++++++
    public final NetworkConnectivityLiveData connectivityLiveData;
    @NonNull
    public final Executors executors;

    /**
     * Starts as UNKNOWN. updateState compares against this field, so an initial UNKNOWN reading
     * writes nothing to storage.
     */
    public StateNetwork state = StateNetwork.NETWORK_STATE_UNKNOWN;
    public final KeyValueStorage keyValueStorage;
    @VisibleForTesting
    public Observer<Boolean> connectivityObserver = this::onConnectivityChanged;

    /**
     * Constructs a new {@link NetworkConnectionManager} object
     *
     * @param connectivityLiveData A {@link LiveData} object that can be observed to notify connectivity changes.
     * @param keyValueStorage      A source of data that this object will require.
     */
    public NetworkConnectionManager(@NonNull NetworkConnectivityLiveData connectivityLiveData,
                                    @NonNull KeyValueStorage keyValueStorage, @NonNull Executors executors) {
        this.connectivityLiveData = connectivityLiveData;
        this.keyValueStorage = keyValueStorage;
        this.executors = executors;

    }

    /**
     * Observer for connection changes. Maps each live-data value (Boolean) to a network state
     * and updates the current state.
     */
    @VisibleForTesting
    public void onConnectivityChanged(@Nullable Boolean isConnected) {
        StateNetwork newState;
        // A null value maps to UNKNOWN rather than OFFLINE.
        if (isConnected == null) {
            newState = StateNetwork.NETWORK_STATE_UNKNOWN;
        } else {
            newState = isConnected ? StateNetwork.NETWORK_STATE_ONLINE : StateNetwork.NETWORK_STATE_OFFLINE;
        }
        updateState(newState);
    }

    /**
     * Initializes this functions local values and this object to a valid starting state.
     */
    public void init() {
        // Reads connectivity synchronously, so the state is valid before any main-thread observer
        // callback arrives.
        onConnectivityChanged(connectivityLiveData.hasActiveConnection());
    }

    /**
     * Registers this object as an observer for connectivity changes on the main thread and
     * starts tracking connectivity changes.
     */
    public void startTracking() {
        // observeForever must be called on the main thread, hence the post. The observer is not
        // tied to a lifecycle, so stopTracking is needed to release it.
        executors.mainThread().execute(() -> connectivityLiveData.observeForever(connectivityObserver));
    }

  /**
     * Stops tracking connectivity changes on the main thread.
     */
    public void stopTracking() {
        // Posted the same way as startTracking, so a stop issued right after a start is queued
        // behind it.
        executors.mainThread().execute(() -> connectivityLiveData.removeObserver(connectivityObserver));
    }

    /**
     * Updates the new state and records the change in storage.
     *
     * @param newState The updated network state.
     */
    public synchronized void updateState(StateNetwork newState) {
        if (newState != this.state) {
            this.state = newState;
            executors.disk().execute(new ConnectionObserverUpdateRunnable(this, newState));
        }
    }
}
