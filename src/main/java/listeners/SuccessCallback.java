/*
 * Success listener for Play Services tasks, shared by two owners through a kind code: for
 * RemoteConfigManager the result is cast to Boolean and forwarded to its static fetch handler, and
 * any other kind is treated as a location manager whose updates have been disconnected.
 */
package listeners;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.perf.config.RemoteConfigManager;

import evlaria.location.updates.LocationManager;
import evlaria.logging.BringgLog;

import java.util.Objects;

public final class SuccessCallback implements OnSuccessListener {
    // 0: remote config manager, 1: location manager
    public final int kind;
    public final Object target;

    public SuccessCallback(RemoteConfigManager remoteConfigManager) {
        this.kind = 0;
        this.target = remoteConfigManager;
    }

    public SuccessCallback(LocationManager locationManager) {
        this.kind = 1;
        this.target = locationManager;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (this.kind) {
            case 0: {
                // The cast requires the task to produce a Boolean; any other result type fails
                // here.
                RemoteConfigManager.onFetchSucceeded((RemoteConfigManager) this.target, (Boolean) result);
                return;
            }
            default:
                LocationManager locationManager = (LocationManager) this.target;
                Objects.requireNonNull(locationManager);
                // Logs the request before clearing it, then drops both the location callback and
                // the registered request so the manager holds neither.
                BringgLog.info("LocationManager", "disconnected location updates, registeredRequest=" + locationManager.registeredRequest);
                locationManager.locationCallback = null;
                locationManager.registeredRequest = null;
        }
    }
}
