/*
 * Watches for the device's location providers being switched and passes changes of the GPS
 * provider's state to the user status updater. Registering while a receiver is held does nothing.
 * Unregistering drops both the receiver and the remembered GPS state. The remembered state is read
 * when the receiver is registered, so a provider broadcast that leaves GPS as it was is not
 * reported.
 */
package evlaria.location.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.controllers.UserStatusUpdater;
import evlaria.logging.BringgLog;

/**
 * While on shift, listens for the device's location providers being switched and hands each change
 * of the GPS state on to the user status updater.
 */
public class LocationMonitorBroadcaster {
    public static final String TAG = "LocationMonitorBroadcaster";

    @NonNull
    public final UserStatusUpdater userStatusUpdater;
    @Nullable
    private BroadcastReceiver receiver;
    /**
     * Null while no receiver is registered; otherwise the last GPS state seen, used to drop
     * broadcasts that do not change it.
     */
    @Nullable
    private Boolean gpsEnabled;

    public LocationMonitorBroadcaster(@NonNull UserStatusUpdater userStatusUpdater) {
        this.userStatusUpdater = userStatusUpdater;
    }

    public synchronized void registerGpsStatusChanges(@NonNull Context context) {
        if (receiver != null) {
            return;
        }
        gpsEnabled = isGpsEnabled(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onProvidersChanged(context);
            }
        };
        // Registered and unregistered on the application context, so both calls reach the same
        // context whichever Context the caller passes.
        context.getApplicationContext().registerReceiver(receiver,
                new IntentFilter(android.location.LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    public synchronized void unregisterGpsStatusChanges(@NonNull Context context) {
        if (receiver == null) {
            return;
        }
        try {
            // Throws IllegalArgumentException when the context does not hold this receiver; that
            // is only logged, and the fields are reset below either way so a later register starts
            // afresh.
            context.getApplicationContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            BringgLog.warn(TAG, "gps status receiver was not registered");
        }
        receiver = null;
        gpsEnabled = null;
    }

    private void onProvidersChanged(@NonNull Context context) {
        // The provider check runs outside the lock. Only the compare-and-store needs the lock, and
        // the updater is called after the lock is released.
        boolean enabled = isGpsEnabled(context);
        synchronized (this) {
            // Example: GPS was on at register; a broadcast with GPS still on returns here, while
            // one with GPS off stores false and reports false.
            if (gpsEnabled != null && gpsEnabled == enabled) {
                return;
            }
            gpsEnabled = enabled;
        }
        userStatusUpdater.onGpsStatusChanged(enabled);
    }

    private static boolean isGpsEnabled(@NonNull Context context) {
        android.location.LocationManager locationManager =
                (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager service counts as GPS off.
        return locationManager != null && locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }
}
