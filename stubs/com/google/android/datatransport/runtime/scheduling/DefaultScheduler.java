// Stand-in for Google datatransport's DefaultScheduler: what scheduling an event goes through.
package com.google.android.datatransport.runtime.scheduling;

import androidx.annotation.NonNull;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * This scheduler has no schedule method. The library's DefaultScheduler decorates each event
 * through its backend and persists it.
 */
public final class DefaultScheduler {
    public static final Logger LOGGER = Logger.getLogger("com.google.android.datatransport.runtime.TransportRuntime");

    @NonNull
    public final WorkScheduler workScheduler;
    @NonNull
    public final Executor executor;
    @NonNull
    public final BackendRegistry backendRegistry;
    @NonNull
    public final EventStore eventStore;
    @NonNull
    public final SynchronizationGuard guard;

    public DefaultScheduler(@NonNull Executor executor, @NonNull BackendRegistry backendRegistry,
            @NonNull WorkScheduler workScheduler, @NonNull EventStore eventStore, @NonNull SynchronizationGuard guard) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.workScheduler = workScheduler;
        this.eventStore = eventStore;
        this.guard = guard;
    }
}
