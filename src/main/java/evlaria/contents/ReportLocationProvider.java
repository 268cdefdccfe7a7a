/*
 * Keeps a queue of fixes, each with its started task ids, that the HTTP path fills and drains.
 * reportLocation drops fixes off shift and sends straight over realtime when connected. Otherwise
 * it appends to the queue and schedules sendPending on the network executor. sendPending copies
 * the queue under its lock, sends the copy without holding the lock, and on success removes that
 * many entries from the front. lastReportedAt moves after a realtime send or a successful HTTP
 * send, never after a failure.
 */
package evlaria.contents;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.collection.LongSparseArray;

import evlaria.connection.http.api.ApiManager;
import evlaria.connection.realtime.ReportableLocationRealTime;
import evlaria.controllers.LastLocationProvider;
import evlaria.location.locationreport.LocationReportInfo;
import evlaria.logging.BringgLog;
import evlaria.models.LocationReportData;
import evlaria.providers.ShiftStateProvider;
import evlaria.providers.UserStatusProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the driver's fixes on shift to the server: over the realtime connection while it is up,
 * otherwise over HTTP. A fix the server did not take stays in the history and goes with the next
 * report.
 */
public class ReportLocationProvider {
    public static final String TAG = "ReportLocationProvider";

    @NonNull
    public final ApiManager apiManager;
    /**
     * Guarded by its own monitor. pendingTaskIds is guarded by the same lock and holds, at each
     * index, the task ids of the fix at that index here.
     */
    private final List<Location> pendingLocations = new ArrayList<>();
    private final List<long[]> pendingTaskIds = new ArrayList<>();
    @NonNull
    public final ReportableLocationRealTime realTime;
    @NonNull
    public final ShiftStateProvider shiftStateProvider;
    @NonNull
    public final UserStatusProvider userStatusProvider;
    @NonNull
    public final LastLocationProvider lastLocationProvider;
    @Nullable
    public volatile LocationReportInfo reporterInfo;
    public volatile long lastReportedAt;

    public ReportLocationProvider(@NonNull ApiManager apiManager, @NonNull ReportableLocationRealTime realTime,
                                  @NonNull ShiftStateProvider shiftStateProvider,
                                  @NonNull UserStatusProvider userStatusProvider,
                                  @NonNull LastLocationProvider lastLocationProvider) {
        this.apiManager = apiManager;
        this.realTime = realTime;
        this.shiftStateProvider = shiftStateProvider;
        this.userStatusProvider = userStatusProvider;
        this.lastLocationProvider = lastLocationProvider;
    }

    /** The reporter that decides which fixes are reported. */
    public void setReporterInfo(@Nullable LocationReportInfo reporterInfo) {
        this.reporterInfo = reporterInfo;
    }

    /** Sends the fix over realtime when connected, otherwise adds it to the history and sends that. */
    public void reportLocation(@NonNull Location location, @Nullable LongSparseArray<Long> startedTaskIds) {
        if (!shiftStateProvider.isOnShift()) {
            BringgLog.info(TAG, "not reporting a location off shift");
            return;
        }
        // A null map gives an empty array, so the loop never touches null. Only the keys are sent
        // as task ids and the values are ignored. Example: keys 7 and 9 give {7, 9}.
        long[] taskIds = new long[startedTaskIds == null ? 0 : startedTaskIds.size()];
        for (int i = 0; i < taskIds.length; i++) {
            taskIds[i] = startedTaskIds.keyAt(i);
        }
        if (realTime.isConnected()) {
            // A realtime send bypasses the queue, so any fixes already queued are not flushed by
            // this path.
            realTime.reportLocation(new LocationReportData(location, taskIds));
            lastReportedAt = System.currentTimeMillis();
            return;
        }
        synchronized (pendingLocations) {
            // Both lists change together under one lock, so their indexes stay paired.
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
            // Copies are sent so the lock is not held over the network call and new fixes can be
            // queued meanwhile.
            locations = new ArrayList<>(pendingLocations);
            taskIds = new ArrayList<>(pendingTaskIds);
        }
        // On failure nothing is removed, so the whole queue, plus any fixes added meanwhile, goes
        // with the next send.
        if (!apiManager.reportLocations(locations, taskIds)) {
            LocationReportInfo info = reporterInfo;
            Location last = lastLocationProvider.getLastLocation();
            BringgLog.warn(TAG, "location report failed, keeping " + locations.size() + " locations for the next report"
                    + (info == null ? "" : ", last report " + info.getSecondsSinceLastLocationReport() + "s ago")
                    + ", lowBattery=" + userStatusProvider.isLowBattery()
                    + (last == null ? "" : ", last fix at " + last.getTime()));
            return;
        }
        lastReportedAt = System.currentTimeMillis();
        synchronized (pendingLocations) {
            // New fixes are only appended at the end, so the sent ones are the first
            // locations.size() entries. Math.min keeps subList in range if a list is shorter than
            // its copy, which would otherwise throw IndexOutOfBoundsException. Example: 3 sent
            // with 5 now queued leaves the 2 newest.
            pendingLocations.subList(0, Math.min(locations.size(), pendingLocations.size())).clear();
            pendingTaskIds.subList(0, Math.min(taskIds.size(), pendingTaskIds.size())).clear();
        }
    }
}
