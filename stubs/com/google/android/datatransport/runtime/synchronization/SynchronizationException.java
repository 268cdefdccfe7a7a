// Stand-in for Google datatransport's SynchronizationException: the event database could not be locked or
// opened in time.
package com.google.android.datatransport.runtime.synchronization;

public class SynchronizationException extends RuntimeException {
    public SynchronizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
