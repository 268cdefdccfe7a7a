/*
 * Answers the device's network state by asking the connectivity manager on each call, with nothing
 * cached. A missing connectivity service gives NETWORK_STATE_UNKNOWN; otherwise the connectivity
 * checker decides between online and offline, so NETWORK_STATE_BAD_CONNECTION is never returned
 * here.
 */
package evlaria.connection;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;

import evlaria.connection.enums.StateNetwork;

/** The device's network state, read from the system when asked. */
public class NetworkStateProvider implements evlaria.NetworkStateProvider {
    @NonNull
    public final Context context;
    @NonNull
    public final BringgConnectivityChecker connectivityChecker = new BringgConnectivityChecker();

    public NetworkStateProvider(@NonNull Context context) {
        // Keeps the application context, so the provider does not hold on to an activity that was
        // passed in.
        this.context = context.getApplicationContext();
    }

    @NonNull
    public StateNetwork getCurrentNetworkState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // In this unknown case both isConnectionStatusOnline and isConnectionStatusOffline return
        // false.
        if (connectivityManager == null) {
            return StateNetwork.NETWORK_STATE_UNKNOWN;
        }
        return connectivityChecker.isConnected(connectivityManager) ? StateNetwork.NETWORK_STATE_ONLINE : StateNetwork.NETWORK_STATE_OFFLINE;
    }

    @Override
    public boolean isConnectionStatusOnline() {
        return getCurrentNetworkState() == StateNetwork.NETWORK_STATE_ONLINE;
    }

    @Override
    public boolean isConnectionStatusOffline() {
        return getCurrentNetworkState() == StateNetwork.NETWORK_STATE_OFFLINE;
    }
}
