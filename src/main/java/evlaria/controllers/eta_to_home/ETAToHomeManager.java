/*
 * Runs a repeating iteration on the main looper. Start posts it once when the driver is on shift,
 * has no tasks and is away from home. Each run checks the same conditions, reschedules itself five
 * minutes later and sends one estimate on the network executor. The running flag, read and written
 * only under this object's lock, ends the loop: cancel clears it and removes the queued run, and a
 * run that finds a condition failed clears it itself.
 */
package evlaria.controllers.eta_to_home;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.SDKExecutors;
import evlaria.connection.http.api.ApiManager;
import evlaria.controllers.LastLocationProvider;
import evlaria.location.home.HomeBaseGeofenceManager;
import evlaria.location.speedDetection.UserSpeedProvider;
import evlaria.logging.BringgLog;
import evlaria.models.Home;
import evlaria.providers.ShiftStateProvider;
import evlaria.providers.TaskProvider;

import java.util.concurrent.TimeUnit;

/**
 * Once the driver has no task left, sends the estimated time to the nearest home base every
 * interval, from the last fix and the driver's speed, until the driver gets home or it is cancelled.
 */
public class ETAToHomeManager implements ETAHomeSender {
    public static final String TAG = "ETAToHomeManager";
    public static final long ITERATION_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(5);
    /** 30 km/h: the speed the estimate uses while the driver's own is lower. */
    public static final float MIN_ESTIMATE_SPEED_MPS = 8.3f;

    @NonNull
    public final ShiftStateProvider shiftStateProvider;
    @NonNull
    public final TaskProvider taskProvider;
    @NonNull
    public final LastLocationProvider lastLocationProvider;
    @NonNull
    public final HomeBaseGeofenceManager homeBaseGeofenceManager;
    @NonNull
    public final UserSpeedProvider userSpeedProvider;
    @NonNull
    public final ApiManager apiManager;
    @NonNull
    public final SDKExecutors sdkExecutors;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks in cancel matches what was posted.
     */
    private final Runnable iteration = this::calcAndSendETA;
    private boolean running;

    public ETAToHomeManager(@NonNull ShiftStateProvider shiftStateProvider, @NonNull TaskProvider taskProvider,
                            @NonNull LastLocationProvider lastLocationProvider, @NonNull HomeBaseGeofenceManager homeBaseGeofenceManager,
                            @NonNull UserSpeedProvider userSpeedProvider, @NonNull ApiManager apiManager, @NonNull SDKExecutors sdkExecutors) {
        this.shiftStateProvider = shiftStateProvider;
        this.taskProvider = taskProvider;
        this.lastLocationProvider = lastLocationProvider;
        this.homeBaseGeofenceManager = homeBaseGeofenceManager;
        this.userSpeedProvider = userSpeedProvider;
        this.apiManager = apiManager;
        this.sdkExecutors = sdkExecutors;
    }

    @Override
    public synchronized void startCalcETAToHomeIfNeeded() {
        // The running check keeps a second start from posting a second chain of iterations.
        if (running || !shiftStateProvider.isOnShift() || taskProvider.getTaskCount() > 0 || homeBaseGeofenceManager.isAtHome()) {
            return;
        }
        running = true;
        // The first estimate goes out on the next main-looper turn, not after the interval.
        handler.post(iteration);
    }

    @Override
    public synchronized void cancelNextIterationForCalcETA() {
        running = false;
        handler.removeCallbacks(iteration);
    }

    private void calcAndSendETA() {
        synchronized (this) {
            // Catches a run already dequeued when cancel removed the callbacks.
            if (!running) {
                return;
            }
            if (!shiftStateProvider.isOnShift() || taskProvider.getTaskCount() > 0 || homeBaseGeofenceManager.isAtHome()) {
                running = false;
                return;
            }
            // Rescheduled before the estimate is computed, so a missing fix or home only skips
            // this round and the loop goes on.
            handler.postDelayed(iteration, ITERATION_INTERVAL_MILLIS);
        }
        Location location = lastLocationProvider.getLastLocation();
        // No fix, an empty home list or only invalid homes give null, and nothing is sent this
        // round.
        Home home = location == null ? null : nearestHome(location);
        if (home == null) {
            return;
        }
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), home.getLat(), home.getLng(), distance);
        // The floor keeps a stopped driver from dividing by zero or by a tiny speed. Example: 10
        // km at 2 m/s uses 8.3 m/s, and 10000 / 8.3 ≈ 1204.8 is cast down to 1204 s; at 15 m/s it
        // gives 666 s.
        float speed = Math.max(userSpeedProvider.getUserSpeed().getSpeedMps(), MIN_ESTIMATE_SPEED_MPS);
        long etaSeconds = (long) (distance[0] / speed);
        // The report leaves the main thread; a failure is logged, and the next round sends a fresh
        // estimate.
        sdkExecutors.network().execute(() -> {
            if (!apiManager.reportEtaToHome(home.getId(), etaSeconds, distance[0], location)) {
                BringgLog.warn(TAG, "ETA to home report failed");
            }
        });
    }

    @Nullable
    private Home nearestHome(@NonNull Location location) {
        Home nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        float[] distance = new float[1];
        // Homes are read from the configuration on each call, so configuration changes show up in
        // the next round.
        for (Home home : homeBaseGeofenceManager.configProvider.getConfiguration().getHomeList()) {
            if (!home.isValid()) {
                continue;
            }
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), home.getLat(), home.getLng(), distance);
            // Strictly less, so of equally near homes the first in the list wins; the distance
            // array is reused for each home.
            if (distance[0] < nearestDistance) {
                nearestDistance = distance[0];
                nearest = home;
            }
        }
        return nearest;
    }
}
