// Stand-in for Google datatransport's WorkInitializer: at start, schedules the upload of every context that
// still has events, on executor a, under the guard d.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import androidx.annotation.NonNull;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;

public final class WorkInitializer {
    @NonNull
    public final Executor a;
    @NonNull
    public final EventStore b;
    @NonNull
    public final WorkScheduler c;
    @NonNull
    public final SynchronizationGuard d;

    public WorkInitializer(@NonNull Executor executor, @NonNull EventStore store, @NonNull WorkScheduler scheduler,
            @NonNull SynchronizationGuard guard) {
        this.a = executor;
        this.b = store;
        this.c = scheduler;
        this.d = guard;
    }
}
