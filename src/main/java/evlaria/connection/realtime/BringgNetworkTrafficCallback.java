package evlaria.connection.realtime;

import androidx.annotation.NonNull;

import evlaria.connection.NetworkConnectivityLiveData;
import evlaria.logging.BringgLog;

import traffic.NetworkTrafficCallbackAdapter;

/**
 * Told of the bytes each HTTP request and realtime message moves; counts them, and logs a failed
 * exchange while the device says it is online.
 */
public class BringgNetworkTrafficCallback {
    public static final String TAG = "NetworkTraffic";

    @NonNull
    public final NetworkTrafficCallbackAdapter adapter;
    @NonNull
    public final NetworkConnectivityLiveData networkConnectivityLiveData;

    public BringgNetworkTrafficCallback(@NonNull NetworkTrafficCallbackAdapter adapter,
                                        @NonNull NetworkConnectivityLiveData networkConnectivityLiveData) {
        this.adapter = adapter;
        this.networkConnectivityLiveData = networkConnectivityLiveData;
    }

    public void onTraffic(@NonNull String channel, long sentBytes, long receivedBytes) {
        adapter.onTraffic(sentBytes, receivedBytes);
    }

    public void onTrafficFailed(@NonNull String channel, @NonNull Throwable error) {
        if (Boolean.TRUE.equals(networkConnectivityLiveData.hasActiveConnection())) {
            BringgLog.warn(TAG, channel + " failed while online: " + error);
        }
    }
}
