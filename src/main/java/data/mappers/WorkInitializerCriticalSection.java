/*
 * Runs inside the transport runtime's synchronization guard. It loads every active transport
 * context from the initializer's store, schedules each one through its scheduler, and returns null
 * as its result.
 */
package data.mappers;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class WorkInitializerCriticalSection implements SynchronizationGuard.CriticalSection<Object> {
    public final WorkInitializer workInitializer;

    public WorkInitializerCriticalSection(WorkInitializer workInitializer) {
        this.workInitializer = workInitializer;
    }

    @Override
    public Object execute() {
        // An empty list schedules nothing.
        for (TransportContext context : workInitializer.store.loadActiveContexts()) {
            workInitializer.scheduler.schedule(context, 1);
        }
        return null;
    }
}
