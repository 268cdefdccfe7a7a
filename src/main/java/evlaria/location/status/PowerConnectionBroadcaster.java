/*
 * Holds one charger receiver while registered, listening for power connected and disconnected
 * broadcasts and passing them to the listener through PowerConnectionReceiver. Registering twice
 * keeps the first receiver, and unregistering when none is held does nothing.
 */
package evlaria.location.status;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.receivers.PowerConnectionReceiver;

/** Registers the charger receiver for the shift and unregisters it at its end. */
public class PowerConnectionBroadcaster {
    @NonNull
    public final PowerConnectionReceiver.PowerConnectionListener listener;
    @Nullable
    private PowerConnectionReceiver receiver;

    public PowerConnectionBroadcaster(@NonNull PowerConnectionReceiver.PowerConnectionListener listener) {
        this.listener = listener;
    }

    public synchronized void registerPowerConnectionReceiver(@NonNull Context context) {
        if (receiver != null) {
            return;
        }
        receiver = new PowerConnectionReceiver(listener);
        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Registered on the application context, which unregister also uses, so the two calls pair
        // whatever Context is passed.
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    public synchronized void unregisterPowerConnectionReceiver(@NonNull Context context) {
        if (receiver == null) {
            return;
        }
        // Any IllegalArgumentException from unregistering propagates here, and receiver then stays
        // set.
        context.getApplicationContext().unregisterReceiver(receiver);
        receiver = null;
    }
}
