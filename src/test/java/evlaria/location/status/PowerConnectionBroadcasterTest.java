package evlaria.location.status;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import evlaria.receivers.PowerConnectionReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Charger broadcasts reach the listener while the shift has the receiver registered. */
@RunWith(RobolectricTestRunner.class)
public class PowerConnectionBroadcasterTest {
    @Test
    public void chargerEventsReachTheListenerOnShiftOnly() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        PowerConnectionBroadcaster broadcaster = new PowerConnectionBroadcaster(new PowerConnectionReceiver.PowerConnectionListener() {
            public void onChargerConnected() { events.add("connected"); }
            public void onChargerDisconnected() { events.add("disconnected"); }
        });
        broadcaster.registerPowerConnectionReceiver(app);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("connected", "disconnected"), events);

        broadcaster.unregisterPowerConnectionReceiver(app);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.size());
    }
}
