package evlaria.contents;

import android.location.Location;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import evlaria.connection.http.api.ApiManager;
import evlaria.logging.BringgLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the driver's fixes to the server. A fix the server did not take stays in the history and
 * goes with the next report.
 */
public class ReportLocationProvider {
    public static final String TAG = "ReportLocationProvider";

    @NonNull
    public final ApiManager apiManager;
    private final List<Location> pendingLocations = new ArrayList<>();
    private final List<long[]> pendingTaskIds = new ArrayList<>();
    public volatile long lastReportedAt;

    public ReportLocationProvider(@NonNull ApiManager apiManager) {
        this.apiManager = apiManager;
    }

    /** Adds the fix to the history and sends the history. */
    public void reportLocation(@NonNull Location location, @Nullable LongSparseArray<Long> startedTaskIds) {
        long[] taskIds = new long[startedTaskIds == null ? 0 : startedTaskIds.size()];
        for (int i = 0; i < taskIds.length; i++) {
            taskIds[i] = startedTaskIds.valueAt(i);
        }
        synchronized (pendingLocations) {
            pendingLocations.add(location);
            pendingTaskIds.add(taskIds);
        }
        reportLocationHistory();
    }

    /** Sends the fixes not yet taken by the server, on the network executor. */
    public void reportLocationHistory() {
        apiManager.executors.network().execute(this::sendPending);
    }

    @WorkerThread
    private void sendPending() {
        List<Location> locations;
        List<long[]> taskIds;
        synchronized (pendingLocations) {
            if (pendingLocations.isEmpty()) {
                return;
            }
            locations = new ArrayList<>(pendingLocations);
            taskIds = new ArrayList<>(pendingTaskIds);
        }
        if (!apiManager.reportLocations(locations, taskIds)) {
            BringgLog.warn(TAG, "location report failed, keeping " + locations.size() + " locations for the next report");
            return;
        }
        lastReportedAt = System.currentTimeMillis();
        synchronized (pendingLocations) {
            pendingLocations.subList(0, locations.size()).clear();
            pendingTaskIds.subList(0, taskIds.size()).clear();
        }
    }
}
