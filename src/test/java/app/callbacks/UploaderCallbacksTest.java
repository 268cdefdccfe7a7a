/*
 * Tests RetryUploadRunnable against a real Uploader wired to a recording EventStore, and tests
 * ParamCallback against a lambda native component. Each store and scheduler call is appended to
 * the shared calls list, so the expected order can be asserted. The retry cases cover online,
 * offline and a guard that refuses its lock, and in each the completion callback is expected last.
 */
package app.callbacks;

import static org.junit.Assert.assertEquals;

import android.content.*;

import org.robolectric.*;

import com.google.android.datatransport.runtime.*;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.*;
import com.google.android.datatransport.runtime.scheduling.persistence.*;
import com.google.android.datatransport.runtime.synchronization.*;
import com.google.firebase.crashlytics.internal.*;

import org.junit.*;
import org.junit.runner.*;

import java.util.*;
import android.net.*;

@RunWith(RobolectricTestRunner.class)
public class UploaderCallbacksTest {
    private final List<String> calls = new ArrayList<>();
    private final TransportContext cct = TransportContext.builder().setBackendName("cct").build();
    private final EventStore store = new EventStore() {
        public PersistedEvent persist(TransportContext c, EventInternal e) { return null; }
        public void recordFailure(Iterable<PersistedEvent> events) { calls.add("failure " + events.iterator().next().getId()); }
        public void recordSuccess(Iterable<PersistedEvent> events) { calls.add("success"); }
        public void recordNextCallTime(TransportContext c, long t) { calls.add("next " + c.getBackendName() + " " + t); }
        // loadBatch returns one event with id 7 for any context, so each upload attempt has
        // something to send.
        public Iterable<PersistedEvent> loadBatch(TransportContext c) { return Collections.singletonList(PersistedEvent.create(7, c, null)); }
        public Iterable<TransportContext> loadActiveContexts() { return Collections.emptyList(); }
        public int cleanUp() { calls.add("clean up"); return 0; }
    };

    @Test
    public void aRetryCleansUpThenUploadsOnlineOrReschedulesAndAlwaysCompletes() {
        Context context = RuntimeEnvironment.getApplication();
        SynchronizationGuard guard = new SynchronizationGuard() {
            public <T> T runCriticalSection(CriticalSection<T> section) { return section.execute(); }
        };
        // The backend lookup yields null for every name, the scheduler lambda records the attempt
        // number it receives, and the clock stays at zero.
        Uploader uploader = new Uploader(context, name -> null, store, (c, attempt) -> calls.add("schedule " + attempt), guard, () -> 0L);
        new RetryUploadRunnable(uploader, cct, 2, () -> calls.add("done")).run();
        // A retry at attempt 2 is rescheduled as attempt 3.
        assertEquals(List.of("clean up", "failure 7", "next cct " + Uploader.RETRY_DELAY_MS, "schedule 3", "done"), calls);

        calls.clear();
        // With no active network the same retry skips the upload, so only clean-up, rescheduling
        // and completion remain.
        Shadows.shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        new RetryUploadRunnable(uploader, cct, 2, () -> calls.add("done")).run();
        assertEquals(List.of("clean up", "schedule 3", "done"), calls);

        calls.clear();
        Uploader locked = new Uploader(context, name -> null, store, (c, attempt) -> calls.add("schedule " + attempt), new SynchronizationGuard() {
            public <T> T runCriticalSection(CriticalSection<T> section) { throw new SynchronizationException("locked", null); }
        }, () -> 0L);
        new RetryUploadRunnable(locked, cct, 2, () -> calls.add("done")).run();
        // When the guard throws SynchronizationException even clean-up is skipped, yet the job is
        // still rescheduled and completed.
        assertEquals(List.of("schedule 3", "done"), calls);
    }

    @Test
    public void nativeSessionIsPreparedWithTheSessionData() {
        CrashlyticsNativeComponent component = (id, generator, startedAt, data) -> calls.add(id + " " + generator + " " + startedAt);
        // The supplier hands over the component, and the session id, generator and start time must
        // reach it unchanged.
        new ParamCallback("s1", "gen", 1234L, null).handle(() -> component);
        assertEquals(List.of("s1 gen 1234"), calls);
    }
}
