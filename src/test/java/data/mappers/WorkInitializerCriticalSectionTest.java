/*
 * Checks that the critical section of WorkInitializer schedules each context the store reports as
 * active, once, on its first attempt.
 */
package data.mappers;

import static org.junit.Assert.assertEquals;

import com.google.android.datatransport.runtime.*;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.*;
import com.google.android.datatransport.runtime.scheduling.persistence.*;

import java.util.*;

import org.junit.*;

public class WorkInitializerCriticalSectionTest {
    @Test
    public void eachActiveContextIsScheduled() {
        TransportContext cct = TransportContext.builder().setBackendName("cct").build();
        TransportContext log = TransportContext.builder().setBackendName("log").build();
        // Store stub in which only loadActiveContexts does anything; it returns the cct and log
        // contexts.
        EventStore store = new EventStore() {
            public PersistedEvent persist(TransportContext c, EventInternal e) { return null; }
            public void recordFailure(Iterable<PersistedEvent> events) {}
            public void recordSuccess(Iterable<PersistedEvent> events) {}
            public void recordNextCallTime(TransportContext c, long t) {}
            public Iterable<PersistedEvent> loadBatch(TransportContext c) { return new ArrayList<>(); }
            public Iterable<TransportContext> loadActiveContexts() { return Arrays.asList(cct, log); }
            public int cleanUp() { return 0; }
        };
        List<String> scheduled = new ArrayList<>();
        // Runnable::run runs the work on the calling thread, so all scheduling is done before
        // execute returns. The scheduler records each call as backend#attempt.
        WorkInitializer initializer = new WorkInitializer(Runnable::run, store,
                (context, attempt) -> scheduled.add(context.getBackendName() + "#" + attempt), null);
        new WorkInitializerCriticalSection(initializer).execute();
        assertEquals(Arrays.asList("cct#1", "log#1"), scheduled);
    }
}
