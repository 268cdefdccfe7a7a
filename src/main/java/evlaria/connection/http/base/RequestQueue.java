package evlaria.connection.http.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callbacks.SwitchCallback;

import evlaria.connection.http.models.WrappedRequest;
import evlaria.storage.cachestorage.RequestCacheDB;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * The requests waiting to be sent: lowest priority value first, then in the order they came.
 * With a {@link RequestCacheDB} the queue is kept on disk until each request is sent.
 */
public class RequestQueue {
    /** Told once the stored requests are back in the queue. */
    public interface RequestsLoadedCallback {
        void onLoadingDone();
    }

    @NonNull
    public final PriorityBlockingQueue<WrappedRequest> queue = new PriorityBlockingQueue<>(16,
            Comparator.<WrappedRequest>comparingLong(request -> request.priority)
                    .thenComparingLong(request -> request.sequence));
    /** The stored requests of which one copy is enough: one per method and path. */
    @NonNull
    public final Set<WrappedRequest> uniqueRequests = new ConcurrentSkipListSet<>(
            Comparator.comparing(WrappedRequest::getMethod).thenComparing(WrappedRequest::getUrl));
    /** The queued requests about a task; the task is not synced over them. */
    @NonNull
    public final List<WrappedRequest> pendingRequests = new CopyOnWriteArrayList<>();
    @Nullable
    public final RequestCacheDB cacheDB;

    public RequestQueue(@Nullable RequestCacheDB cacheDB) {
        this.cacheDB = cacheDB;
    }

    public void add(@NonNull WrappedRequest request) {
        queue.offer(request);
        if (shouldBePendingRequest(request)) {
            addPendingRequest(request);
        }
        if (cacheDB != null) {
            cacheDB.saveRequest(request);
        }
    }

    /** Puts the stored requests back in the queue, in place of its contents. */
    public void loadRequests(@NonNull RequestsLoadedCallback callback) {
        if (cacheDB == null) {
            callback.onLoadingDone();
            return;
        }
        // The disk then holds this run's copies (under its sequence) and no dropped duplicate.
        cacheDB.loadRequests(new SwitchCallback(this, () -> {
            cacheDB.replaceAll(queue);
            callback.onLoadingDone();
        }));
    }

    /** A repeated read brings nothing new, so one stored copy of a GET is enough. */
    public boolean shouldBeUniqueInQueue(@NonNull String method, @NonNull String url) {
        return WrappedRequest.GET.equals(method);
    }

    /** A request about a task: its path is the task's ("/tasks/{id}") or below it. */
    public static boolean shouldBePendingRequest(@NonNull WrappedRequest request) {
        return request.url.startsWith("/tasks/");
    }

    public void addPendingRequest(@NonNull WrappedRequest request) {
        pendingRequests.add(request);
    }

    @Nullable
    public WrappedRequest peek() {
        return queue.peek();
    }

    /** Removes this very request (not an equal one). */
    public void remove(@NonNull WrappedRequest request) {
        for (Iterator<WrappedRequest> iterator = queue.iterator(); iterator.hasNext(); ) {
            if (iterator.next() == request) {
                iterator.remove();
                pendingRequests.remove(request);
                uniqueRequests.remove(request);
                if (cacheDB != null) {
                    cacheDB.removeRequest(request);
                }
                return;
            }
        }
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    public void clear() {
        queue.clear();
        pendingRequests.clear();
        uniqueRequests.clear();
        if (cacheDB != null) {
            cacheDB.clear();
        }
    }
}
