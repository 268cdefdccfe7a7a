/*
 * Reports whether the system's active network exists and is connected; having no active network
 * counts as not connected.
 */
package evlaria.connection;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

/** Answers whether the device has a connected network. */
public class BringgConnectivityChecker {

    /**
     * Uses the deprecated NetworkInfo API; the annotation silences its warning.
     */
    @SuppressWarnings("deprecation")
    public boolean isConnected(@NonNull ConnectivityManager connectivityManager) {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
