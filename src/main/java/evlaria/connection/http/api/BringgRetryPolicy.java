package evlaria.connection.http.api;

import androidx.annotation.NonNull;

import evlaria.connection.http.models.WrappedResponse;

/**
 * When a request is sent again: after a connection failure that may pass (timeout, refused), a
 * timeout answer or a server error; each retry waits twice as long as the one before.
 */
public class BringgRetryPolicy {
    public static final long INITIAL_BACKOFF_MILLIS = 500;

    public boolean shouldRetry(@NonNull WrappedResponse response) {
        if (response.exception != null) {
            return !response.irrecoverableConnectionError();
        }
        return response.statusCode == 408 || response.statusCode >= 500;
    }

    public long getBackoffMillis(int attempt) {
        return INITIAL_BACKOFF_MILLIS << Math.min(attempt, 6);
    }
}
