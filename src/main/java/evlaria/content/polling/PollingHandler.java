/*
 * Each request type is one message whose what is the type's ordinal and whose arg1 carries the
 * push flag, 1 or 0. The active set, guarded by this handler's lock, decides whether a message
 * still counts: start adds the type and sends the first message, stop and stopAll clear it and
 * drop queued messages, and handleMessage checks it before and after the fetch. Each handled
 * message schedules its successor, so one chain runs per active type.
 */
package evlaria.content.polling;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import evlaria.connection.realtime.ReportableLocationRealTime;
import evlaria.logging.BringgLog;
import evlaria.providers.TaskFetcherProvider;

import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Polls the server on its own looper while realtime is down: for each request type started, one
 * request now and one each interval, until stopped, the realtime connection is back, or the user is
 * no longer authenticated and on shift. A device that gets push messages polls less often.
 */
public class PollingHandler extends Handler implements PollingService {
    public static final String TAG = "PollingHandler";
    /**
     * 60000 ms, or 300000 ms with push.
     */
    public static final long POLLING_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(1);
    public static final long POLLING_INTERVAL_WITH_PUSH_MILLIS = TimeUnit.MINUTES.toMillis(5);

    @NonNull
    public final TaskFetcherProvider taskFetcherProvider;
    @NonNull
    public final PollingUserStateProvider userStateProvider;
    @NonNull
    public final ReportableLocationRealTime realTime;
    private final Set<PollingRequestType> active = EnumSet.noneOf(PollingRequestType.class);

    public PollingHandler(@NonNull TaskFetcherProvider taskFetcherProvider,
                          @NonNull PollingUserStateProvider userStateProvider,
                          @NonNull ReportableLocationRealTime realTime,
                          @NonNull Looper looper) {
        super(looper);
        this.taskFetcherProvider = taskFetcherProvider;
        this.userStateProvider = userStateProvider;
        this.realTime = realTime;
    }

    @Override
    public synchronized void start(@NonNull PollingRequestType requestType, boolean pushUpdated) {
        // An already active type is left alone, so a second start neither doubles the chain nor
        // changes its push flag.
        if (!active.add(requestType)) {
            return;
        }
        BringgLog.info(TAG, "polling started: " + requestType + ", pushUpdated=" + pushUpdated);
        sendMessage(obtainMessage(requestType.ordinal(), pushUpdated ? 1 : 0, 0));
    }

    public synchronized void stop(@NonNull PollingRequestType requestType) {
        active.remove(requestType);
        // Removing the type's queued messages ends the chain; the active check covers a message
        // already being handled.
        removeMessages(requestType.ordinal());
    }

    @Override
    public synchronized void stopAll() {
        active.clear();
        for (PollingRequestType type : PollingRequestType.values()) {
            removeMessages(type.ordinal());
        }
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        PollingRequestType type = PollingRequestType.values()[msg.what];
        // The lock covers only the checks, so the fetch below does not block start or stop on
        // other threads.
        synchronized (this) {
            if (!active.contains(type)) {
                return;
            }
        }
        // Any failed condition ends the chain for this type; it runs again only after another
        // start.
        if (!userStateProvider.isAuthenticated() || !userStateProvider.isOnShift() || realTime.isConnected()) {
            BringgLog.info(TAG, "polling stopped: " + type);
            stop(type);
            return;
        }
        switch (type) {
            case REQUEST_GET_OPEN_TASKS:
                taskFetcherProvider.getTaskFetcher().getOpenTasks();
                break;
        }
        synchronized (this) {
            // Checked again because stop may have run during the fetch; without it a stopped type
            // would reschedule itself.
            if (!active.contains(type)) {
                return;
            }
            long interval = msg.arg1 == 1 ? POLLING_INTERVAL_WITH_PUSH_MILLIS : POLLING_INTERVAL_MILLIS;
            // A new message is obtained because the looper recycles the handled one once this
            // method returns.
            sendMessageDelayed(obtainMessage(msg.what, msg.arg1, 0), interval);
        }
    }
}
