/*
 * Logs each GPS change on the caller's thread and reports it to the server on the network
 * executor.
 */
package evlaria.controllers;

import androidx.annotation.NonNull;

import evlaria.connection.http.api.ApiManager;
import evlaria.logging.BringgLog;

/** Tells the server when the driver's device turns its GPS on or off. */
public class UserStatusUpdater {
    public static final String TAG = "UserStatusUpdater";

    @NonNull
    public final ApiManager apiManager;

    public UserStatusUpdater(@NonNull ApiManager apiManager) {
        this.apiManager = apiManager;
    }

    public void onGpsStatusChanged(final boolean gpsEnabled) {
        BringgLog.info(TAG, "gps status changed, enabled=" + gpsEnabled);
        apiManager.executors.network().execute(() -> {
            // A failed report is logged and not retried; the next change sends its own value.
            if (!apiManager.reportGpsStatus(gpsEnabled)) {
                BringgLog.warn(TAG, "gps status report failed, enabled=" + gpsEnabled);
            }
        });
    }
}
