/*
 * Measures the bytes this app's uid sends and receives over a shift. initTrafficStats stores the
 * start time and both byte counters in the key-value store, so they survive a restart.
 * turnOffEventsCounter reads them back, reports the elapsed time and the byte differences, then
 * clears them. A stored start time of 0 means no count is running, so turnOffEventsCounter without
 * a prior initTrafficStats does nothing.
 */
package evlaria.controllers.network_events_counter;

import android.net.TrafficStats;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import evlaria.connection.http.api.ApiManager;
import evlaria.logging.BringgLog;
import evlaria.models.User;
import evlaria.providers.LocalUserProvider;
import evlaria.providers.ShiftStateProvider;
import evlaria.storage.kvs.KeyValueStorage;

/**
 * Counts the app's network traffic during a shift: the counters are read at shift start and kept
 * in the key-value store, and at shift end the difference is reported to the server.
 */
public class EventsCounterManager {
    public static final String TAG = "EventsCounterManager";
    static final String KEY_START_TIME = "events_counter_start_time";
    static final String KEY_START_RX = "events_counter_start_rx";
    static final String KEY_START_TX = "events_counter_start_tx";

    @NonNull
    public final ShiftStateProvider shiftStateProvider;
    @NonNull
    public final LocalUserProvider userProvider;
    @NonNull
    public final KeyValueStorage keyValueStorage;
    @NonNull
    public final ApiManager apiManager;
    public final int applicationUid;

    public EventsCounterManager(@NonNull ShiftStateProvider shiftStateProvider, @NonNull LocalUserProvider userProvider,
                                @NonNull KeyValueStorage keyValueStorage, @NonNull ApiManager apiManager, int applicationUid) {
        this.shiftStateProvider = shiftStateProvider;
        this.userProvider = userProvider;
        this.keyValueStorage = keyValueStorage;
        this.apiManager = apiManager;
        this.applicationUid = applicationUid;
    }

    /** Starts counting, once per shift: a restart during the shift keeps the first counters. */
    public void initTrafficStats() {
        // Does nothing off shift, or when a count has already started.
        if (!shiftStateProvider.isOnShift() || keyValueStorage.getLong(KEY_START_TIME) != 0) {
            return;
        }
        keyValueStorage.save(KEY_START_TIME, System.currentTimeMillis());
        // Where per-uid counts are unsupported, TrafficStats returns UNSUPPORTED both here and at
        // the end, so the reported difference is 0.
        keyValueStorage.save(KEY_START_RX, TrafficStats.getUidRxBytes(applicationUid));
        keyValueStorage.save(KEY_START_TX, TrafficStats.getUidTxBytes(applicationUid));
    }

    public void turnOffEventsCounter() {
        long startTime = keyValueStorage.getLong(KEY_START_TIME);
        if (startTime == 0) {
            return;
        }
        JsonObject traffic = new JsonObject();
        // Without a current user the report simply has no user_id.
        User user = userProvider.getCurrentUser();
        if (user != null) {
            traffic.addProperty("user_id", user.getId());
        }
        // Milliseconds since initTrafficStats, e.g. a start of 1000 and a current time of 61000
        // give 60000.
        traffic.addProperty("duration", System.currentTimeMillis() - startTime);
        // e.g. 1,000,000 bytes received at the start and 1,250,000 now report rx_bytes 250,000.
        traffic.addProperty("rx_bytes", TrafficStats.getUidRxBytes(applicationUid) - keyValueStorage.getLong(KEY_START_RX));
        traffic.addProperty("tx_bytes", TrafficStats.getUidTxBytes(applicationUid) - keyValueStorage.getLong(KEY_START_TX));
        BringgLog.info(TAG, "shift traffic " + traffic);
        apiManager.reportNetworkEvents(traffic);
        // Cleared after reporting, so a repeated call does nothing and the next initTrafficStats
        // on shift starts a fresh count.
        keyValueStorage.remove(KEY_START_TIME);
        keyValueStorage.remove(KEY_START_RX);
        keyValueStorage.remove(KEY_START_TX);
    }
}
