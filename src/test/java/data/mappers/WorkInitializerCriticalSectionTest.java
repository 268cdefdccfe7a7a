package data.mappers;

import static org.junit.Assert.assertEquals;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** datatransport start-up: every context with waiting events is scheduled for its first attempt. */
public class WorkInitializerCriticalSectionTest {
    @Test
    public void eachActiveContextIsScheduled() {
        TransportContext cct = TransportContext.builder().setBackendName("cct").build();
        TransportContext log = TransportContext.builder().setBackendName("log").build();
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
        WorkInitializer initializer = new WorkInitializer(Runnable::run, store,
                (context, attempt) -> scheduled.add(context.getBackendName() + "#" + attempt), null);
        new WorkInitializerCriticalSection(initializer).execute();
        assertEquals(Arrays.asList("cct#1", "log#1"), scheduled);
    }
}
