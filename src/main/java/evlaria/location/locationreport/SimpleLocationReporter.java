package evlaria.location.locationreport;

import android.location.Location;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.contents.ReportLocationProvider;
import evlaria.location.locationreport.block.LocationBlocker;

/**
 * Takes every fix of the shift and reports one per report interval, unless reports are blocked.
 */
public class SimpleLocationReporter implements LocationReportInfo {
    @NonNull
    public final LocationBlocker locationBlocker;
    @NonNull
    public final ReportLocationProvider reportLocationProvider;
    @NonNull
    public final LocationReportFrequencyChooser frequencyChooser;
    private volatile long lastHandleTime;
    private volatile long lastReportTime;

    public SimpleLocationReporter(@NonNull LocationBlocker locationBlocker,
                                  @NonNull ReportLocationProvider reportLocationProvider,
                                  @NonNull LocationReportFrequencyChooser frequencyChooser) {
        this.locationBlocker = locationBlocker;
        this.reportLocationProvider = reportLocationProvider;
        this.frequencyChooser = frequencyChooser;
    }

    public void onLocation(@NonNull Location location, @Nullable LongSparseArray<Long> startedTaskIds) {
        long now = System.currentTimeMillis();
        if (now - lastHandleTime < getLocationReportIntervalMillis() || locationBlocker.isBlocked()) {
            return;
        }
        lastHandleTime = now;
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
        return getLocationReportIntervalMillis() / 2;
    }

    public long getMaxTimeBetweenReports() {
        return frequencyChooser.getMaxTimeBetweenReports();
    }

    @Override
    public long getSecondsSinceLastLocationReport() {
        long last = lastReportTime;
        return last == 0 ? -1 : (System.currentTimeMillis() - last) / 1000;
    }
}
