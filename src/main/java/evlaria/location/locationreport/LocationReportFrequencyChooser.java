/*
 * Picks the report interval from three inputs: the home-base geofence state, the last detected
 * activity and the current speed. Being at a home base, or being both in the STILL activity and
 * slower than STILL_SPEED_MPS, gives the long interval; anything else gives the short one. The cap
 * on the time between reports is a constant and does not depend on these inputs.
 */
package evlaria.location.locationreport;

import androidx.annotation.NonNull;

import com.google.android.gms.location.DetectedActivity;

import evlaria.location.home.HomeBaseGeofenceManager;
import evlaria.location.speedDetection.UserSpeedProvider;
import evlaria.providers.LastUserActivityProvider;

import java.util.concurrent.TimeUnit;

/**
 * How often the driver's location is reported: seldom at a home base or while standing still,
 * often on the road.
 */
public class LocationReportFrequencyChooser {
    /**
     * In milliseconds: 30000 on the road, 300000 at home or when still, and 600000 as the cap
     * returned by getMaxTimeBetweenReports.
     */
    public static final long ON_ROAD_REPORT_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(30);
    public static final long AT_HOME_REPORT_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(5);
    public static final long MAX_TIME_BETWEEN_REPORTS_MILLIS = TimeUnit.MINUTES.toMillis(10);
    /** Slower than this, in meters per second, the driver is not moving. */
    public static final float STILL_SPEED_MPS = 1f;

    @NonNull
    public final UserSpeedProvider userSpeedProvider;
    @NonNull
    public final LastUserActivityProvider lastUserActivityProvider;
    @NonNull
    public final HomeBaseGeofenceManager homeBaseGeofenceManager;

    public LocationReportFrequencyChooser(@NonNull UserSpeedProvider userSpeedProvider,
                                          @NonNull LastUserActivityProvider lastUserActivityProvider,
                                          @NonNull HomeBaseGeofenceManager homeBaseGeofenceManager) {
        this.userSpeedProvider = userSpeedProvider;
        this.lastUserActivityProvider = lastUserActivityProvider;
        this.homeBaseGeofenceManager = homeBaseGeofenceManager;
    }

    public long getLocationReportIntervalMillis() {
        // Both conditions must hold. The STILL activity at 2 m/s still counts as moving and gives
        // 30000 ms, and so does any other activity at 0.5 m/s.
        boolean still = lastUserActivityProvider.getCurrentUserActivity() == DetectedActivity.STILL
                && userSpeedProvider.getUserSpeed().getSpeedMps() < STILL_SPEED_MPS;
        return homeBaseGeofenceManager.isAtHome() || still ? AT_HOME_REPORT_INTERVAL_MILLIS : ON_ROAD_REPORT_INTERVAL_MILLIS;
    }

    public long getMaxTimeBetweenReports() {
        return MAX_TIME_BETWEEN_REPORTS_MILLIS;
    }
}
