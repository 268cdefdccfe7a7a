// Stand-in for Google datatransport's TransportBackend: a destination of events, which may add its own
// metadata to each event before it is stored.
package com.google.android.datatransport.runtime.backends;

import androidx.annotation.NonNull;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

public interface TransportBackend {
    @NonNull
    EventInternal decorate(@NonNull EventInternal event);

    /** Sends the events; true when the destination accepted them. */
    boolean send(@NonNull Iterable<PersistedEvent> events);
}
