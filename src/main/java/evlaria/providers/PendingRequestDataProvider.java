package evlaria.providers;

/** Tells whether requests about a task still wait in the request queue. */
public interface PendingRequestDataProvider {
    boolean hasPendingCalls(long taskId);
}
