// Stand-in for Google datatransport's PersistedEvent: a stored event with its row id and context.
package com.google.android.datatransport.runtime.scheduling.persistence;

import androidx.annotation.NonNull;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

/**
 * Only the id is readable here; the library class also returns context and event.
 */
public final class PersistedEvent {
    private final long id;
    private final TransportContext transportContext;
    private final EventInternal event;

    private PersistedEvent(long id, TransportContext transportContext, EventInternal event) {
        this.id = id;
        this.transportContext = transportContext;
        this.event = event;
    }

    @NonNull
    public static PersistedEvent create(long id, @NonNull TransportContext transportContext, @NonNull EventInternal event) {
        return new PersistedEvent(id, transportContext, event);
    }

    public long getId() {
        return id;
    }
}
