/*
 * Reports traffic state changes to the server on a single background thread. Calls return at once,
 * and reports are sent one at a time in the order submitted.
 */
package evlaria.location.trafficDetection;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.http.api.ApiManager;
import evlaria.logging.BringgLog;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Sends the traffic detector's decisions to the server. */
public class TrafficStatusCallback {
    public static final String TAG = "TrafficStatusCallback";

    @NonNull
    public final ApiManager apiManager;
    private final Executor executor = Executors.newSingleThreadExecutor();

    public TrafficStatusCallback(@NonNull ApiManager apiManager) {
        this.apiManager = apiManager;
    }

    public void onTrafficStatusChanged(boolean inTraffic, float averageSpeedMps, @Nullable Location location) {
        executor.execute(() -> {
            // A false return is only logged; the report is not retried.
            if (!apiManager.reportTrafficStatus(inTraffic, averageSpeedMps, location)) {
                BringgLog.warn(TAG, "traffic status report failed, inTraffic=" + inTraffic);
            }
        });
    }
}
