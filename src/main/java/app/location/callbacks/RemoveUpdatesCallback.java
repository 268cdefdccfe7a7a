package app.location.callbacks;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;

/**
 * All four fields are fixed at construction.
 */
public final class RemoveUpdatesCallback implements FusedLocationProviderClient.a_2 {

    public final FusedLocationProviderClient client;
    public final FusedLocationProviderClient.c_2 activeFlag;
    public final LocationCallback callback;
    public final FusedLocationProviderClient.a_2 listener;

    public RemoveUpdatesCallback(
            final FusedLocationProviderClient client,
            final FusedLocationProviderClient.c_2 activeFlag,
            final LocationCallback callback,
            final FusedLocationProviderClient.a_2 listener
    ) {
        this.client = client;
        this.activeFlag = activeFlag;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public void zza() {
        // The flag is cleared before removal is requested, so it already reads false while the
        // callback is being removed.
        activeFlag.a = false;
        client.removeLocationUpdates(callback);

        // The chained listener is optional; without it only the flag and the removal happen.
        if (listener != null) {
            listener.zza();
        }
    }

}
