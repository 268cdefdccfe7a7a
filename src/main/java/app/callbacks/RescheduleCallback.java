/*
 * Runs inside the synchronization guard's critical section and asks the uploader's work scheduler
 * to try this transport context again, with the attempt number raised by one.
 */
package app.callbacks;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * The offline branch of an upload: schedules the context's next attempt while holding the guard.
 */
public final class RescheduleCallback implements SynchronizationGuard.CriticalSection {
    public final Uploader uploader;
    public final TransportContext context;
    public final int attempt;

    public RescheduleCallback(Uploader uploader, TransportContext context, int attempt) {
        this.uploader = uploader;
        this.context = context;
        this.attempt = attempt;
    }

    @Override
    public Object execute() {
        uploader.workScheduler.schedule(context, attempt + 1);
        // The caller needs no value, yet the critical section must return one.
        return null;
    }
}
