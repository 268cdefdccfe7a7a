/*
 * Sends Performance metrics through datatransport, encoded as proto bytes under the given log
 * source. The transport is built on the first log call that gets a factory from the provider, and
 * is then reused for every later metric.
 */
package perf;

import androidx.annotation.NonNull;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transport;
import com.google.android.datatransport.TransportFactory;
import com.google.firebase.inject.Provider;
import com.google.firebase.perf.v1.PerfMetric;

/**
 * Sends Performance metrics through datatransport under the log source, once a transport factory
 * is available.
 */
public final class LogTransport {
    @NonNull
    public final Provider<TransportFactory> transportFactoryProvider;
    @NonNull
    public final String logSourceName;
    private Transport<PerfMetric> transport;

    public LogTransport(@NonNull Provider<TransportFactory> transportFactoryProvider, @NonNull String logSourceName) {
        this.transportFactoryProvider = transportFactoryProvider;
        this.logSourceName = logSourceName;
    }

    /** True when the metric was handed to the transport. */
    public boolean log(@NonNull PerfMetric metric) {
        if (transport == null) {
            TransportFactory factory = transportFactoryProvider.get();
            // The provider can yield null while no factory is available. The metric is then not
            // sent, and the false return tells the caller to keep it.
            if (factory == null) {
                return false;
            }
            transport = factory.getTransport(logSourceName, PerfMetric.class, Encoding.of("proto"), PerfMetric::toByteArray);
        }
        transport.send(Event.ofData(metric));
        return true;
    }
}
