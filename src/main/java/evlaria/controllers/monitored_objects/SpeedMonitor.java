package evlaria.controllers.monitored_objects;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.LocationListener;

import evlaria.location.speedDetection.UserSpeed;

/**
 * Follows the driver's speed from the fixes: tells the listener each new speed (or that it stayed
 * the same), when the driver starts or stops driving (route mode), and when the distance between
 * fixes moves to another level, so the location request can follow them.
 */
public final class SpeedMonitor implements LocationListener {
    /** Above this speed (5 km/h) the driver is taken to be on the road. */
    public static final float ROUTE_MODE_SPEED_MPS = 1.388889f;
    /** Speeds closer than this count as the same speed. */
    public static final float SAME_SPEED_DELTA_MPS = 0.5f;
    public static final int DISTANCE_UNKNOWN = -1;
    public static final int DISTANCE_STILL = 0;
    public static final int DISTANCE_NEAR = 1;
    public static final int DISTANCE_FAR = 2;
    /** Upper bounds, in meters between two fixes, of the still and near levels. */
    public static final float STILL_METERS = 10f;
    public static final float NEAR_METERS = 100f;

    private static volatile SpeedMonitor instance;

    @NonNull
    public final SpeedChangedListener speedListener;
    @NonNull
    public final DistanceChangedListener distanceListener;
    @Nullable
    private Location lastLocation;
    private float currentSpeedMps;
    private boolean routeMode;
    private int distanceStatus = DISTANCE_UNKNOWN;

    private SpeedMonitor(@NonNull SpeedChangedListener speedListener, @NonNull DistanceChangedListener distanceListener) {
        this.speedListener = speedListener;
        this.distanceListener = distanceListener;
    }

    public static void create(@NonNull SpeedChangedListener speedListener, @NonNull DistanceChangedListener distanceListener) {
        instance = new SpeedMonitor(speedListener, distanceListener);
    }

    @NonNull
    public static SpeedMonitor getInstance() {
        SpeedMonitor monitor = instance;
        if (monitor == null) {
            throw new IllegalStateException("SpeedMonitor.create was not called");
        }
        return monitor;
    }

    public float getCurrentSpeedMps() {
        return currentSpeedMps;
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        Location previous;
        float speed;
        boolean speedChanged;
        boolean routeModeChanged;
        boolean nowRouteMode;
        int distanceLevel = DISTANCE_UNKNOWN;
        synchronized (this) {
            previous = lastLocation;
            lastLocation = location;
            if (location.hasSpeed()) {
                speed = location.getSpeed();
            } else if (previous != null && location.getTime() > previous.getTime()) {
                speed = previous.distanceTo(location) * 1000f / (location.getTime() - previous.getTime());
            } else {
                return;
            }
            speedChanged = Math.abs(speed - currentSpeedMps) >= SAME_SPEED_DELTA_MPS;
            currentSpeedMps = speed;
            nowRouteMode = speed > ROUTE_MODE_SPEED_MPS;
            routeModeChanged = nowRouteMode != routeMode;
            routeMode = nowRouteMode;
            if (previous != null) {
                float meters = previous.distanceTo(location);
                int level = meters <= STILL_METERS ? DISTANCE_STILL : meters <= NEAR_METERS ? DISTANCE_NEAR : DISTANCE_FAR;
                if (level != distanceStatus) {
                    distanceStatus = level;
                    distanceLevel = level;
                }
            }
        }
        if (speedChanged) {
            speedListener.onSpeedChanged(new UserSpeed(speed, location.getTime()));
        } else {
            speedListener.onSpeedSame();
        }
        if (routeModeChanged) {
            speedListener.onSpeedStatusChanged(nowRouteMode);
        }
        if (distanceLevel != DISTANCE_UNKNOWN) {
            distanceListener.onDistanceLevelChanged(distanceLevel);
        }
    }
}
