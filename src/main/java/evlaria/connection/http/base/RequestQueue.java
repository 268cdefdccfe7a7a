package evlaria.connection.http.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.http.models.WrappedRequest;

import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.PriorityBlockingQueue;

/** The requests waiting to be sent: lowest priority value first, then in the order they came. */
public class RequestQueue {
    @NonNull
    public final PriorityBlockingQueue<WrappedRequest> queue = new PriorityBlockingQueue<>(16,
            Comparator.<WrappedRequest>comparingLong(request -> request.priority)
                    .thenComparingLong(request -> request.sequence));

    public void add(@NonNull WrappedRequest request) {
        queue.offer(request);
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
                return;
            }
        }
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    public void clear() {
        queue.clear();
    }
}
