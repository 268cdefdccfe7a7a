/*
 * Keeps a single listener-bound instance and turns each fix into one of three accuracy levels,
 * calling the listener only when the level moves. The starting level is unknown, so the first fix
 * that has an accuracy always triggers a call. Fixes without an accuracy are ignored and leave the
 * level as it was.
 */
package evlaria.controllers.monitored_objects;

import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationListener;

/**
 * Sorts each fix's accuracy into a level and tells the listener when the level changes, so the
 * location request can follow it.
 */
public final class AccuracyMonitor implements LocationListener {
    public static final int ACCURACY_UNKNOWN = -1;
    public static final int ACCURACY_HIGH = 0;
    public static final int ACCURACY_MEDIUM = 1;
    public static final int ACCURACY_LOW = 2;
    /** Upper bounds, in meters, of the high and medium levels. */
    public static final float HIGH_ACCURACY_METERS = 50f;
    public static final float MEDIUM_ACCURACY_METERS = 200f;

    /**
     * Volatile so that a create on one thread is seen by getInstance on another; getInstance reads
     * it once into a local.
     */
    private static volatile AccuracyMonitor instance;

    @NonNull
    public final AccuracyChangedListener listener;
    private int accuracyStatus = ACCURACY_UNKNOWN;

    private AccuracyMonitor(@NonNull AccuracyChangedListener listener) {
        this.listener = listener;
    }

    /**
     * A later call replaces the instance, and with it the listener and the remembered level.
     */
    public static void create(@NonNull AccuracyChangedListener listener) {
        instance = new AccuracyMonitor(listener);
    }

    @NonNull
    public static AccuracyMonitor getInstance() {
        AccuracyMonitor monitor = instance;
        if (monitor == null) {
            throw new IllegalStateException("AccuracyMonitor.create was not called");
        }
        return monitor;
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        if (!location.hasAccuracy()) {
            return;
        }
        float accuracy = location.getAccuracy();
        // Bounds are inclusive: 50 m is high, 50.1 m is medium, 200 m is medium, and 200.5 m is
        // low.
        int status = accuracy <= HIGH_ACCURACY_METERS ? ACCURACY_HIGH
                : accuracy <= MEDIUM_ACCURACY_METERS ? ACCURACY_MEDIUM : ACCURACY_LOW;
        // The compare and set happen under the lock, so two fixes racing to the same new level
        // report it once; the listener is called outside the lock.
        synchronized (this) {
            if (status == accuracyStatus) {
                return;
            }
            accuracyStatus = status;
        }
        listener.onAccuracyLevelChanged(status);
    }
}
