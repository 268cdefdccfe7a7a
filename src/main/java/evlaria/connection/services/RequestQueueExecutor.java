/*
 * Drains a stored request queue (backed by RequestCacheDB) one request at a time, in queue order.
 * sendNext is the single gate. It sends the head only when no request is in flight, no retry is
 * pending, sending is running, an executor is set, the queue is non-empty, the user is logged in
 * and the device reports a connection. The send runs on the network executor. A response carrying
 * an exception leaves the request at the head and starts a ten-second retry on the main looper.
 * Any other response removes the request, fires its callbacks and moves on to the next. The
 * object's lock guards the running, sending and retryScheduled flags.
 */
package evlaria.connection.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import evlaria.AsyncRequestCallback;
import evlaria.connection.NetworkConnectivityLiveData;
import evlaria.connection.http.api.ErrorType;
import evlaria.connection.http.base.BringgHttpRequestExecutor;
import evlaria.connection.http.base.RequestQueue;
import evlaria.connection.http.models.WrappedRequest;
import evlaria.connection.http.models.WrappedResponse;
import evlaria.logging.BringgLog;
import evlaria.providers.PendingRequestDataProvider;
import evlaria.storage.cachestorage.RequestCacheDB;
import evlaria.util.Executors;

/**
 * Sends the queued requests one at a time, in queue order, while the user is logged in and the
 * device has a connection. A request that cannot reach the server stays at the head of the queue
 * and is sent again after {@link #RETRY_DELAY_MILLIS}.
 */
public class RequestQueueExecutor implements PendingRequestDataProvider {
    public static final String TAG = "RequestQueueExecutor";
    public static final long RETRY_DELAY_MILLIS = 10_000;

    @NonNull
    public final Context context;
    @NonNull
    public final LiveData<Boolean> loggedInLiveData;
    @NonNull
    public final NetworkConnectivityLiveData connectivityLiveData;
    @NonNull
    public final AsyncRequestCallback asyncRequestCallback;
    @NonNull
    public final Executors executors;
    @NonNull
    public final RequestQueue requestQueue;
    @NonNull
    private final Handler retryHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so that stop can cancel a pending retry with removeCallbacks.
     */
    private final Runnable retry = this::onRetry;

    @Nullable
    private BringgHttpRequestExecutor requestExecutor;
    /**
     * Starts true, so stored requests go out as soon as an executor is set and sendNext runs.
     */
    private boolean running = true;
    /**
     * True while one request is on the network executor. Allowing only one in flight keeps
     * requests in queue order.
     */
    private boolean sending;
    /**
     * While true, sendNext does nothing until onRetry or stop clears it.
     */
    private boolean retryScheduled;

    public RequestQueueExecutor(@NonNull Context context, @NonNull LiveData<Boolean> loggedInLiveData,
                                @NonNull NetworkConnectivityLiveData connectivityLiveData,
                                @NonNull AsyncRequestCallback asyncRequestCallback, @NonNull Executors executors) {
        this.context = context;
        this.loggedInLiveData = loggedInLiveData;
        this.connectivityLiveData = connectivityLiveData;
        this.asyncRequestCallback = asyncRequestCallback;
        this.executors = executors;
        requestQueue = new RequestQueue(new RequestCacheDB(context));
        // The requests stored by an earlier run are queued before any new one.
        requestQueue.loadRequests(this::sendNext);
    }

    public void setRequestExecutor(@NonNull BringgHttpRequestExecutor requestExecutor) {
        this.requestExecutor = requestExecutor;
    }

    /** Queues the request and starts sending if the queue is idle. */
    public void add(@NonNull WrappedRequest request) {
        // The request is queued before running is set and sendNext is called, so the queue already
        // holds it when sending is checked. Setting running also undoes an earlier stop.
        requestQueue.add(request);
        synchronized (this) {
            running = true;
        }
        sendNext();
    }

    public synchronized void resume() {
        running = true;
        sendNext();
    }

    /** Stops sending; queued requests stay until the next resume or add. */
    public synchronized void stop() {
        running = false;
        // Cleared so that a later resume sends at once instead of waiting for the cancelled timer.
        retryScheduled = false;
        retryHandler.removeCallbacks(retry);
    }

    public void stopAndClear() {
        stop();
        // stop comes first so no new send starts. A send already in flight is not cancelled.
        requestQueue.clear();
    }

    public boolean isEmpty() {
        return requestQueue.isEmpty();
    }

    /** A queued request about the task: its path is the task's ("/tasks/{id}") or below it. */
    @Override
    public boolean hasPendingCalls(long taskId) {
        String taskPath = "/tasks/" + taskId;
        for (WrappedRequest request : requestQueue.pendingRequests) {
            // For taskId 5 this matches "/tasks/5" and "/tasks/5/notes" but not "/tasks/55"; the
            // added "/" prevents that prefix match.
            if (request.url.equals(taskPath) || request.url.startsWith(taskPath + "/")) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean wasRetryScheduled() {
        return retryScheduled;
    }

    private synchronized void onRetry() {
        retryScheduled = false;
        sendNext();
    }

    private synchronized void sendNext() {
        if (sending || retryScheduled || !running || requestExecutor == null || requestQueue.isEmpty()) {
            return;
        }
        // When not logged in, no retry is scheduled; the queue waits until a later add or resume
        // calls sendNext.
        if (!Boolean.TRUE.equals(loggedInLiveData.getValue())) {
            BringgLog.info(TAG, "not logged in, holding " + requestQueue.queue.size() + " requests");
            return;
        }
        // When offline, the retry timer checks the queue again in ten seconds.
        if (!Boolean.TRUE.equals(connectivityLiveData.hasActiveConnection())) {
            scheduleRetry();
            return;
        }
        // peek, not removal: the request stays at the head until a response is known, so a failed
        // send keeps it first.
        WrappedRequest request = requestQueue.peek();
        sending = true;
        // The executor is captured now, so the background send uses the one set at this moment.
        BringgHttpRequestExecutor executor = requestExecutor;
        executors.network().execute(() -> send(executor, request));
    }

    private void send(@NonNull BringgHttpRequestExecutor executor, @NonNull WrappedRequest request) {
        WrappedResponse response = executor.execute(request);
        synchronized (this) {
            sending = false;
            // Only an exception, meaning no usable response, keeps the request for a retry. An
            // HTTP error response is removed and reported through onError.
            if (response.exception != null) {
                scheduleRetry();
                return;
            }
            // The request is removed under the lock before the callbacks run, so the next sendNext
            // sees the new head.
            requestQueue.remove(request);
        }
        // The callbacks run on the network thread, outside the lock.
        if (request.callback != null) {
            if (response.success()) {
                request.callback.onSuccess(response.getBody());
            } else {
                request.callback.onError(ErrorType.HttpError);
            }
        }
        asyncRequestCallback.handleResponseFromAsyncRequest(request, response);
        // Goes straight on to the next head; it returns at once if the queue is empty or sending
        // has stopped.
        sendNext();
    }

    private void scheduleRetry() {
        // Called with the lock held from sendNext and send. The flag blocks sendNext until onRetry
        // clears it.
        retryScheduled = true;
        retryHandler.postDelayed(retry, RETRY_DELAY_MILLIS);
    }
}
