// Stand-in for Google datatransport's SynchronizationException (com.google.android.datatransport:transport-runtime,
// not served): the event database could not be locked or opened in time.
package com.google.android.datatransport.runtime.synchronization;

public class SynchronizationException extends RuntimeException {
    public SynchronizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
