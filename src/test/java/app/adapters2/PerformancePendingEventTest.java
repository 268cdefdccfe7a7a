/*
 * Checks that running an AnimationEndAction for a pending metric sends it through the manager's
 * log transport. A fake TransportFactory records each sent event as the transport name plus the
 * byte length its transformer produced. The test expects one entry whose length equals the
 * metric's own serialized size.
 */
package app.adapters2;

import static org.junit.Assert.assertEquals;

import com.google.android.datatransport.*;
import com.google.firebase.perf.transport.*;
import com.google.firebase.perf.v1.*;

import org.junit.*;

import perf.*;

import java.util.*;

public class PerformancePendingEventTest {
    @Test
    public void pendingMetricIsSentThroughTheLogTransport() {
        List<String> sent = new ArrayList<>();
        TransportFactory factory = new TransportFactory() {
            public <T> Transport<T> getTransport(String name, Class<T> type, Transformer<T, byte[]> t) {
                return null;
            }

            public <T> Transport<T> getTransport(String name, Class<T> type, Encoding e,
                    Transformer<T, byte[]> t) {
                return new Transport<T>() {
                    public void send(Event<T> event) { sent.add(name + " " + t.apply(event.getPayload()).length); }
                    // schedule forwards to send, so either delivery path ends up in the record.
                    public void schedule(Event<T> event, TransportScheduleCallback callback) { send(event); }
                };
            }
        };
        TransportManager manager = new TransportManager();
        manager.logTransport = new LogTransport(() -> factory, "FIREPERF");
        PerfMetric metric = new PerfMetric("_app_start", 1500L);
        new AnimationEndAction(manager, new PendingEvent(metric, 1)).run();
        // Matching lengths show the transformer writes the metric's protobuf bytes unchanged in
        // size.
        assertEquals(List.of("FIREPERF " + metric.toByteArray().length), sent);
    }
}
