/*
 * Publishes whether the device is connected while the LiveData has active observers. On becoming
 * active it sets the current state at once and registers for default-network callbacks. Each
 * available or lost network triggers a fresh check through the connectivity checker. Becoming
 * inactive unregisters the callback.
 */
package evlaria.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

/**
 * Whether the device has a connection, updated by the system's network callbacks while observed.
 */
public class NetworkConnectivityLiveData extends LiveData<Boolean> {
    @NonNull
    public final ConnectivityManager connectivityManager;
    @NonNull
    public final BringgConnectivityChecker connectivityChecker;

    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            // Network callbacks arrive off the main thread, hence postValue rather than setValue.
            postValue(hasActiveConnection());
        }

        @Override
        public void onLost(@NonNull Network network) {
            // Checks again rather than posting false, because another network may still be active
            // when one is lost.
            postValue(hasActiveConnection());
        }
    };

    public NetworkConnectivityLiveData(@NonNull Context context, @NonNull BringgConnectivityChecker connectivityChecker) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.connectivityChecker = connectivityChecker;
    }

    /** Reads the connection state now, without waiting for a callback. */
    @Nullable
    public Boolean hasActiveConnection() {
        return connectivityChecker.isConnected(connectivityManager);
    }

    @Override
    protected void onActive() {
        // setValue is allowed here because onActive runs on the main thread; new observers get a
        // value before any callback arrives.
        setValue(hasActiveConnection());
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    @Override
    protected void onInactive() {
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }
}
