package evlaria.providers;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

public interface MaskedPhoneProvider {
    /** The number that reaches the waypoint's customer without showing the customer's own, or null. */
    @WorkerThread
    @Nullable
    String getMaskedPhoneNumber(long taskId, long waypointId);
}
