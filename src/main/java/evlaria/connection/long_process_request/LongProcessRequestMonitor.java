/*
 * track adds an id and arms a delayed poll on the main looper when the set goes from empty to one
 * id. poll runs its status requests on the network executor and re-arms itself while ids remain.
 * initPollingRequest has to be called before a poll fires, because a poll that finds no ApiManager
 * ends without re-arming. reset drops every id and every pending poll.
 */
package evlaria.connection.long_process_request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.http.api.ApiManager;
import evlaria.connection.http.models.WrappedResponse;
import evlaria.logging.BringgLog;
import evlaria.providers.ConfigProvider;
import evlaria.providers.NotificationProvider;

import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Follows the requests the server answered with a long process: while the configuration enables
 * long processes, each one is polled until it is finished, and the listener is told each state
 * and then the final answer.
 */
public class LongProcessRequestMonitor {
    public static final String TAG = "LongProcessRequestMonitor";
    public static final long POLL_INTERVAL_MILLIS = 5_000;

    @NonNull
    public final Context context;
    @NonNull
    public final NotificationProvider notificationProvider;
    @NonNull
    public final ConfigProvider configProvider;
    @NonNull
    public final Set<String> pendingIds = ConcurrentHashMap.newKeySet();
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private volatile ApiManager apiManager;
    @Nullable
    private volatile LongProcessResponseCallback listener;

    public LongProcessRequestMonitor(@NonNull Context context, @NonNull NotificationProvider notificationProvider,
                                     @NonNull ConfigProvider configProvider) {
        this.context = context;
        this.notificationProvider = notificationProvider;
        this.configProvider = configProvider;
    }

    public void initPollingRequest(@NonNull ApiManager apiManager) {
        this.apiManager = apiManager;
    }

    public void setLongProcessListenerForAllRequests(@Nullable LongProcessResponseCallback listener) {
        this.listener = listener;
    }

    public boolean isEnabled() {
        return configProvider.getConfiguration().isEnableLongProcessRequest();
    }

    /** Starts following the process, unless long processes are off. */
    public void track(@NonNull String processId) {
        if (!isEnabled()) {
            BringgLog.warn(TAG, "long process ignored, disabled by configuration, id=" + processId);
            return;
        }
        // A duplicate id makes add return false and schedules nothing. track("a") on an empty set
        // posts a poll, while a following track("b") makes the size 2 and posts none.
        if (pendingIds.add(processId) && pendingIds.size() == 1) {
            handler.postDelayed(this::poll, POLL_INTERVAL_MILLIS);
        }
    }

    public void reset() {
        pendingIds.clear();
        // A null token removes every callback this handler has pending. A poll already running on
        // the network executor still finishes its round.
        handler.removeCallbacksAndMessages(null);
    }

    private void poll() {
        ApiManager api = apiManager;
        if (api == null || pendingIds.isEmpty()) {
            return;
        }
        // The status requests run off the main thread. Iterating a concurrent key set tolerates
        // the removals made inside the loop.
        api.executors.network().execute(() -> {
            for (String id : pendingIds) {
                JSONObject json = api.getLongProcessStatus(id);
                // With no status yet, the id stays in the set and is asked again next round.
                if (json == null) {
                    continue;
                }
                // A missing "state" reads as 0 and a missing "result" as null.
                LongProcessResponse response = new LongProcessResponse(id, json.optInt("state"), json.optJSONObject("result"));
                LongProcessResponseCallback callback = listener;
                if (callback != null) {
                    callback.onProgressUpdate(response);
                }
                // The listener sees every state, the final one included. Then onReceive gets the
                // whole status JSON as the body of a 200 response.
                if (response.isFinished()) {
                    pendingIds.remove(id);
                    if (callback != null) {
                        callback.onReceive(new WrappedResponse(json.toString()));
                    }
                }
            }
            // Posted from the network thread onto the main-looper handler, so the next round
            // starts 5 s after this round ends.
            if (!pendingIds.isEmpty()) {
                handler.postDelayed(this::poll, POLL_INTERVAL_MILLIS);
            }
        });
    }
}
