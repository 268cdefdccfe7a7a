// Stand-in for Google datatransport's EventStore: the store of events waiting to be sent.
package com.google.android.datatransport.runtime.scheduling.persistence;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

public interface EventStore {
    PersistedEvent persist(TransportContext transportContext, EventInternal event);

    void recordFailure(Iterable<PersistedEvent> events);

    void recordSuccess(Iterable<PersistedEvent> events);

    void recordNextCallTime(TransportContext transportContext, long timestampMs);

    /** The context's events waiting to be sent. */
    Iterable<PersistedEvent> loadBatch(TransportContext transportContext);

    /** The contexts that have events waiting. */
    Iterable<TransportContext> loadActiveContexts();

    /** Removes old events; returns how many. */
    int cleanUp();
}
