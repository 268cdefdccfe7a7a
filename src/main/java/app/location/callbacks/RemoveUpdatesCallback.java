/*
 * A removal listener that stops a location subscription. It marks the shared active flag false,
 * removes updates for the stored callback from the client, and then notifies the optional next
 * listener, so removal steps can be chained.
 */
package app.location.callbacks;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;

/**
 * All four fields are fixed at construction.
 */
public final class RemoveUpdatesCallback implements FusedLocationProviderClient.RemovalListener {

    public final FusedLocationProviderClient client;
    public final FusedLocationProviderClient.ActiveFlag activeFlag;
    public final LocationCallback callback;
    public final FusedLocationProviderClient.RemovalListener listener;

    public RemoveUpdatesCallback(
            final FusedLocationProviderClient client,
            final FusedLocationProviderClient.ActiveFlag activeFlag,
            final LocationCallback callback,
            final FusedLocationProviderClient.RemovalListener listener
    ) {
        this.client = client;
        this.activeFlag = activeFlag;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public void onRemoved() {
        // Cleared first, so the flag already reads false while updates are being removed and when
        // the next listener runs.
        activeFlag.active = false;
        client.removeLocationUpdates(callback);

        // The next listener is optional, and a null one simply ends the chain.
        if (listener != null) {
            listener.onRemoved();
        }
    }

}
