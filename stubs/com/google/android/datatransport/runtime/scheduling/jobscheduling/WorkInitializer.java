// Stand-in for Google datatransport's WorkInitializer: at start, schedules the upload of every context that
// still has events, under its guard.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import androidx.annotation.NonNull;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;

public final class WorkInitializer {
    @NonNull
    public final Executor executor;
    @NonNull
    public final EventStore store;
    @NonNull
    public final WorkScheduler scheduler;
    @NonNull
    public final SynchronizationGuard guard;

    public WorkInitializer(@NonNull Executor executor, @NonNull EventStore store, @NonNull WorkScheduler scheduler,
            @NonNull SynchronizationGuard guard) {
        this.executor = executor;
        this.store = store;
        this.scheduler = scheduler;
        this.guard = guard;
    }
}
