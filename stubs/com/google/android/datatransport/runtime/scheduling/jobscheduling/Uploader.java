// Stand-in for Google datatransport's Uploader: sends a context's stored events to its backend (a), with the
// context (a), the backends (b), the event store (c), the work scheduler (d), the guard (f) and the clock
// (g).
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
    public final Context a;
    @NonNull
    public final BackendRegistry b;
    @NonNull
    public final EventStore c;
    @NonNull
    public final WorkScheduler d;
    @NonNull
    public final SynchronizationGuard f;
    @NonNull
    public final Clock g;

    public Uploader(@NonNull Context context, @NonNull BackendRegistry backendRegistry, @NonNull EventStore eventStore,
            @NonNull WorkScheduler workScheduler, @NonNull SynchronizationGuard guard,
            @NonNull Clock clock) {
        this.a = context;
        this.b = backendRegistry;
        this.c = eventStore;
        this.d = workScheduler;
        this.f = guard;
        this.g = clock;
    }

    /** Sends the context's stored events; a refused send is recorded as a failure and retried later. */
    public void a(@NonNull TransportContext transportContext, int attemptNumber) {
        Iterable<PersistedEvent> events = f.runCriticalSection(() -> c.loadBatch(transportContext));
        if (!events.iterator().hasNext()) {
            return;
        }
        TransportBackend backend = b.get(transportContext.getBackendName());
        if (backend != null && backend.send(events)) {
            f.runCriticalSection(() -> {
                c.recordSuccess(events);
                return null;
            });
        } else {
            f.runCriticalSection(new ParamCallback(this, events, transportContext, RETRY_DELAY_MS));
            d.schedule(transportContext, attemptNumber + 1);
        }
    }
}
