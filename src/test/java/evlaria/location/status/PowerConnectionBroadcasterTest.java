/*
 * Checks that power broadcasts reach the listener only while its receiver is registered: the two
 * sent after registering are recorded in order, and one sent after unregistering adds nothing.
 */
package evlaria.location.status;

import android.app.*;
import android.content.*;
import android.os.*;

import evlaria.receivers.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
        // Broadcasts are delivered through the main looper, so it is idled before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("connected", "disconnected"), events);

        broadcaster.unregisterPowerConnectionReceiver(app);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // Still two, because the connect sent after unregistering never reaches the listener.
        assertEquals(2, events.size());
    }
}
