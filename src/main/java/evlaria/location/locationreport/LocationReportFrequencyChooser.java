package evlaria.location.locationreport;

import androidx.annotation.NonNull;

import evlaria.location.home.HomeBaseGeofenceManager;

import java.util.concurrent.TimeUnit;

/** How often the driver's location is reported: seldom at a home base, often on the road. */
public class LocationReportFrequencyChooser {
    public static final long ON_ROAD_REPORT_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(30);
    public static final long AT_HOME_REPORT_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(5);
    public static final long MAX_TIME_BETWEEN_REPORTS_MILLIS = TimeUnit.MINUTES.toMillis(10);

    @NonNull
    public final HomeBaseGeofenceManager homeBaseGeofenceManager;

    public LocationReportFrequencyChooser(@NonNull HomeBaseGeofenceManager homeBaseGeofenceManager) {
        this.homeBaseGeofenceManager = homeBaseGeofenceManager;
    }

    public long getLocationReportIntervalMillis() {
        return homeBaseGeofenceManager.isAtHome() ? AT_HOME_REPORT_INTERVAL_MILLIS : ON_ROAD_REPORT_INTERVAL_MILLIS;
    }

    public long getMaxTimeBetweenReports() {
        return MAX_TIME_BETWEEN_REPORTS_MILLIS;
    }
}
