// Stand-in for Google datatransport's Uploader: sends a context's stored events to its backend.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;

import app.callbacks.ParamCallback;

public final class Uploader {
    /** How long a context waits after a failed send. */
    public static final long RETRY_DELAY_MS = 30_000L;

    @NonNull
    public final Context context;
    @NonNull
    public final BackendRegistry backendRegistry;
    @NonNull
    public final EventStore eventStore;
    @NonNull
    public final WorkScheduler workScheduler;
    @NonNull
    public final SynchronizationGuard guard;
    @NonNull
    public final Clock clock;

    public Uploader(@NonNull Context context, @NonNull BackendRegistry backendRegistry, @NonNull EventStore eventStore,
            @NonNull WorkScheduler workScheduler, @NonNull SynchronizationGuard guard,
            @NonNull Clock clock) {
        this.context = context;
        this.backendRegistry = backendRegistry;
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
        this.guard = guard;
        this.clock = clock;
    }

    /** Sends the context's stored events; a refused send is recorded as a failure and retried later. */
    public void logAndUpdateState(@NonNull TransportContext transportContext, int attemptNumber) {
        Iterable<PersistedEvent> events = guard.runCriticalSection(() -> eventStore.loadBatch(transportContext));
        if (!events.iterator().hasNext()) {
            return;
        }
        TransportBackend backend = backendRegistry.get(transportContext.getBackendName());
        // An unknown backend leads to a retry here. The library's Uploader treats it as a fatal
        // error and deletes the batch.
        if (backend != null && backend.send(events)) {
            guard.runCriticalSection(() -> {
                eventStore.recordSuccess(events);
                return null;
            });
        } else {
            guard.runCriticalSection(new ParamCallback(this, events, transportContext, RETRY_DELAY_MS));
            workScheduler.schedule(transportContext, attemptNumber + 1);
        }
    }
}
