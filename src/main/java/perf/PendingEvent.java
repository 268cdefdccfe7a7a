package perf;

import androidx.annotation.NonNull;

import com.google.firebase.perf.v1.PerfMetric;

/**
 * A metric logged before the transport manager was initialized, with the app state it was logged in.
 */
public final class PendingEvent {
    @NonNull
    public final PerfMetric metric;
    public final int appState;

    public PendingEvent(@NonNull PerfMetric metric, int appState) {
        this.metric = metric;
        this.appState = appState;
    }
}
