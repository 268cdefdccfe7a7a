/*
 * Filters the shift's location fixes down to the ones sent through the report provider, in two
 * stages. The first stage drops fixes that arrive off shift, sooner than the current report
 * interval after the last handled one, or while the blocker holds reports back. The second stage
 * limits a low-battery or slow, task-less driver to one report per maximum gap. Two volatile
 * timestamps carry this state between calls, and lastReportTime also answers
 * getSecondsSinceLastLocationReport. The interval is asked of the frequency chooser on each call,
 * so it follows the driver's current state.
 */
package evlaria.location.locationreport;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import evlaria.contents.ReportLocationProvider;
import evlaria.location.locationreport.block.LocationBlocker;
import evlaria.location.speedDetection.UserSpeedProvider;
import evlaria.providers.ShiftStateProvider;
import evlaria.providers.TaskProvider;
import evlaria.providers.UserStatusProvider;

/**
 * Takes every fix of the shift and reports one per report interval, unless reports are blocked. A
 * driver standing still with no started task, or a device low on battery, is reported once per
 * the longest time between reports.
 */
public class SimpleLocationReporter implements LocationReportInfo {
    @NonNull
    public final LocationBlocker locationBlocker;
    @NonNull
    public final ReportLocationProvider reportLocationProvider;
    @NonNull
    public final LocationReportFrequencyChooser frequencyChooser;
    @NonNull
    public final ShiftStateProvider shiftStateProvider;
    @NonNull
    public final UserSpeedProvider userSpeedProvider;
    @NonNull
    public final UserStatusProvider userStatusProvider;
    @NonNull
    public final TaskProvider taskProvider;
    /** Slower than this, in meters per second, the driver stands still. */
    public static final float STILL_SPEED_MPS = 1f;
    /**
     * Epoch time of the last fix that passed the first stage; 0 means none, so the next fix passes
     * the interval check.
     */
    private volatile long lastHandleTime;
    /**
     * Epoch time of the last fix actually reported; 0 means nothing has been reported yet.
     */
    private volatile long lastReportTime;

    public SimpleLocationReporter(@NonNull LocationBlocker locationBlocker,
                                  @NonNull ReportLocationProvider reportLocationProvider,
                                  @NonNull LocationReportFrequencyChooser frequencyChooser,
                                  @NonNull ShiftStateProvider shiftStateProvider,
                                  @NonNull UserSpeedProvider userSpeedProvider,
                                  @NonNull UserStatusProvider userStatusProvider,
                                  @NonNull TaskProvider taskProvider) {
        this.locationBlocker = locationBlocker;
        this.reportLocationProvider = reportLocationProvider;
        this.frequencyChooser = frequencyChooser;
        this.shiftStateProvider = shiftStateProvider;
        this.userSpeedProvider = userSpeedProvider;
        this.userStatusProvider = userStatusProvider;
        this.taskProvider = taskProvider;
    }

    public void onLocation(@NonNull Location location, @Nullable LongSparseArray<Long> startedTaskIds) {
        long now = System.currentTimeMillis();
        // The blocker is asked last, and only when the first two checks pass, because isBlocked
        // may emit a blocked or resumed analytics event.
        if (!shiftStateProvider.isOnShift() || now - lastHandleTime < getLocationReportIntervalMillis()
                || locationBlocker.isBlocked()) {
            return;
        }
        // Set before the spacing check, so a fix skipped for spacing still restarts the interval:
        // with a 30000 ms interval, the next fix is handled no sooner than 30 s later.
        lastHandleTime = now;
        // Unlike the frequency chooser, standing still is judged here by speed alone. Any started
        // task keeps a slow driver at the normal rate.
        boolean spaced = userStatusProvider.isLowBattery()
                || (userSpeedProvider.getUserSpeed().getSpeedMps() < STILL_SPEED_MPS && !taskProvider.hasStartedTasks());
        // The lastReportTime > 0 test lets the first report through. For example, if the driver is
        // spaced, the last report was 400000 ms ago and the cap is 600000, the fix is skipped; at
        // 610000 ms it is reported.
        if (spaced && lastReportTime > 0 && now - lastReportTime < getMaxTimeBetweenReports()) {
            return;
        }
        lastReportTime = now;
        reportLocationProvider.reportLocation(location, startedTaskIds);
    }

    /** The next fix is reported whatever the interval. */
    public void resetLastHandleTime() {
        lastHandleTime = 0;
    }

    public long getLocationReportIntervalMillis() {
        return frequencyChooser.getLocationReportIntervalMillis();
    }

    /** Fixes are asked for twice per report interval. */
    public long getLocationUpdateFrequency() {
        // For example, 30000 gives 15000 ms and 300000 gives 150000 ms.
        return getLocationReportIntervalMillis() / 2;
    }

    public long getMaxTimeBetweenReports() {
        return frequencyChooser.getMaxTimeBetweenReports();
    }

    @Override
    public long getSecondsSinceLastLocationReport() {
        long last = lastReportTime;
        // Integer division truncates, so 1999 ms gives 1 s. The value -1 means nothing has been
        // reported yet.
        return last == 0 ? -1 : (System.currentTimeMillis() - last) / 1000;
    }
}
