/*
 * Turns location fixes and activity changes into a traffic on/off state and reports each switch to
 * the callback. Activity updates set whether the driver is in a vehicle. Fixes that carry a speed
 * are compared with the configured threshold. A run of slow fixes in a vehicle starts traffic once
 * it spans the configured minimum time, and the first fast fix ends it. Both listener methods and
 * isInTraffic are synchronized, so all the fields are read and written under one lock.
 */
package evlaria.location.trafficDetection;

import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationListener;

import evlaria.location.activityDetection.ActivityChangedListener;
import evlaria.logging.BringgLog;
import evlaria.models.configuration.TrafficDetectionConfig;

/**
 * Decides from the fixes whether a driver in a vehicle is stuck in traffic: a speed below the
 * threshold for the configured time starts it, a speed above the threshold ends it.
 */
public class TrafficDetector implements LocationListener, ActivityChangedListener {
    public static final String TAG = "TrafficDetector";

    @NonNull
    public final TrafficStatusCallback trafficStatusCallback;
    @NonNull
    public final TrafficDetectionConfig config;
    private boolean inVehicle;
    private boolean inTraffic;
    /**
     * slowSince, slowSpeedSum and slowFixes describe the current run of slow fixes; slowFixes of
     * zero means no run, and the next slow fix starts one.
     */
    private long slowSince;
    private float slowSpeedSum;
    private int slowFixes;

    public TrafficDetector(@NonNull TrafficStatusCallback trafficStatusCallback, @NonNull TrafficDetectionConfig config) {
        this.trafficStatusCallback = trafficStatusCallback;
        this.config = config;
    }

    @Override
    public synchronized void onActivityChanged(@NonNull DetectedActivity activity) {
        inVehicle = activity.getType() == DetectedActivity.IN_VEHICLE;
        if (!inVehicle) {
            // Leaving a vehicle discards the slow run but leaves inTraffic as it is; only a fast
            // fix clears it.
            slowFixes = 0;
        }
    }

    public synchronized boolean isInTraffic() {
        return inTraffic;
    }

    @Override
    public synchronized void onLocationChanged(@NonNull Location location) {
        if (!config.isEnabled() || !location.hasSpeed()) {
            return;
        }
        float speed = location.getSpeed();
        // The threshold is converted from km/h to m/s, the unit of Location speeds: 18 km/h gives
        // 5 m/s, so 4.9 m/s counts as slow.
        if (speed >= config.getSpeedThresholdKmh() / 3.6) {
            slowFixes = 0;
            if (inTraffic) {
                setInTraffic(false, speed, location);
            }
            return;
        }
        // Slow fixes outside a vehicle are ignored without resetting the run; once in traffic,
        // further slow fixes change nothing.
        if (!inVehicle || inTraffic) {
            return;
        }
        if (slowFixes == 0) {
            slowSince = location.getTime();
            slowSpeedSum = 0;
        }
        slowSpeedSum += speed;
        slowFixes++;
        // Example: minimum 60000 ms, slow fixes at t=0, 30000 and 60000 with 2, 3 and 4 m/s; the
        // third fires with an average of 3 m/s. The run is not reset after firing, but inTraffic
        // stops further counting.
        if (location.getTime() - slowSince >= config.getMinDurationMillis()) {
            setInTraffic(true, slowSpeedSum / slowFixes, location);
        }
    }

    private void setInTraffic(boolean inTraffic, float averageSpeedMps, @NonNull Location location) {
        this.inTraffic = inTraffic;
        BringgLog.info(TAG, inTraffic ? "in traffic" : "out of traffic");
        trafficStatusCallback.onTrafficStatusChanged(inTraffic, averageSpeedMps, location);
    }
}
