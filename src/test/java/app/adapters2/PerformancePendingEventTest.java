package app.adapters2;

import static org.junit.Assert.assertEquals;

import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transport;
import com.google.android.datatransport.TransportFactory;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.firebase.perf.transport.TransportManager;
import com.google.firebase.perf.v1.PerfMetric;

import org.junit.Test;

import perf.LogTransport;
import perf.PendingEvent;

import java.util.ArrayList;
import java.util.List;

/** A metric that waited for Performance's transport is sent under the log source once run. */
public class PerformancePendingEventTest {
    @Test
    public void pendingMetricIsSentThroughTheLogTransport() {
        List<String> sent = new ArrayList<>();
        TransportFactory factory = new TransportFactory() {
            public <T> Transport<T> getTransport(String name, Class<T> type, com.google.android.datatransport.Transformer<T, byte[]> t) {
                return null;
            }

            public <T> Transport<T> getTransport(String name, Class<T> type, com.google.android.datatransport.Encoding e,
                    com.google.android.datatransport.Transformer<T, byte[]> t) {
                return new Transport<T>() {
                    public void send(Event<T> event) { sent.add(name + " " + t.apply(event.getPayload()).length); }
                    public void schedule(Event<T> event, TransportScheduleCallback callback) { send(event); }
                };
            }
        };
        TransportManager manager = new TransportManager();
        manager.h = new LogTransport(() -> factory, "FIREPERF");
        PerfMetric metric = new PerfMetric("_app_start", 1500L);
        new AnimationEndAction(manager, new PendingEvent(metric, 1)).run();
        assertEquals(List.of("FIREPERF " + metric.toByteArray().length), sent);
    }
}
