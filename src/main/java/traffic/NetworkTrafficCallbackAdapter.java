/*
 * Adds the bytes sent and received to two running totals, but only while the shift provider
 * reports being on shift. Traffic reported off shift is dropped, not held back for later.
 */
package traffic;

import androidx.annotation.NonNull;

import evlaria.providers.ShiftStateProvider;

import java.util.concurrent.atomic.AtomicLong;

/** Adds up the bytes the SDK sends and receives while on shift. */
public class NetworkTrafficCallbackAdapter {
    @NonNull
    public final ShiftStateProvider shiftStateProvider;
    /**
     * Atomic counters let onTraffic and the getters run on different threads without a lock.
     */
    private final AtomicLong sentBytes = new AtomicLong();
    private final AtomicLong receivedBytes = new AtomicLong();

    public NetworkTrafficCallbackAdapter(@NonNull ShiftStateProvider shiftStateProvider) {
        this.shiftStateProvider = shiftStateProvider;
    }

    public void onTraffic(long sent, long received) {
        if (!shiftStateProvider.isOnShift()) {
            return;
        }
        sentBytes.addAndGet(sent);
        receivedBytes.addAndGet(received);
    }

    public long getSentBytes() {
        return sentBytes.get();
    }

    public long getReceivedBytes() {
        return receivedBytes.get();
    }
}
