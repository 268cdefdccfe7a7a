// Stand-in for Google datatransport's DefaultScheduler: what scheduling an event goes through: the work
// scheduler (a), the backends (c), the event store (d), the guard (e) and the log (f).
package com.google.android.datatransport.runtime.scheduling;

import androidx.annotation.NonNull;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class DefaultScheduler {
    public static final Logger f = Logger.getLogger("com.google.android.datatransport.runtime.TransportRuntime");

    @NonNull
    public final WorkScheduler a;
    @NonNull
    public final Executor b;
    @NonNull
    public final BackendRegistry c;
    @NonNull
    public final EventStore d;
    @NonNull
    public final SynchronizationGuard e;

    public DefaultScheduler(@NonNull Executor executor, @NonNull BackendRegistry backendRegistry,
            @NonNull WorkScheduler workScheduler, @NonNull EventStore eventStore, @NonNull SynchronizationGuard guard) {
        this.b = executor;
        this.c = backendRegistry;
        this.a = workScheduler;
        this.d = eventStore;
        this.e = guard;
    }
}
