/*
 * Turns the system's charger connect and disconnect broadcasts into calls on one listener; any
 * other action is ignored.
 */
package evlaria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

/** Hands the charger's connect and disconnect broadcasts on to its listener. */
public class PowerConnectionReceiver extends BroadcastReceiver {

    public interface PowerConnectionListener {
        void onChargerConnected();

        void onChargerDisconnected();
    }

    @NonNull
    public final PowerConnectionListener listener;

    public PowerConnectionReceiver(@NonNull PowerConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent leaves action null, and the constant-first equals checks below then fail
        // instead of throwing.
        String action = intent == null ? null : intent.getAction();
        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            listener.onChargerConnected();
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            listener.onChargerDisconnected();
        }
    }
}
