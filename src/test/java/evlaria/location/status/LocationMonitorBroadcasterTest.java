/*
 * Checks that LocationMonitorBroadcaster, once registered for GPS status changes, answers a
 * providers-changed broadcast with GPS off by sending one user status report with gps_enabled
 * false. After it is unregistered, a further change adds nothing.
 */
package evlaria.location.status;

import android.content.*;
import android.location.*;

import org.robolectric.*;

import evlaria.connection.http.api.*;
import evlaria.controllers.*;

import org.junit.*;
import org.junit.runner.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LocationMonitorBroadcasterTest {
    @Rule
    public final ApiFixture fixture = new ApiFixture();

    @Test
    public void gpsTurnedOffIsReported() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager androidLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS starts enabled, so the broadcast that follows reports a change to off.
        Shadows.shadowOf(androidLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationMonitorBroadcaster broadcaster = new LocationMonitorBroadcaster(new UserStatusUpdater(fixture.api));
        broadcaster.registerGpsStatusChanges(context);

        Shadows.shadowOf(androidLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // The registered receiver runs only when the main looper is idled, so reports are counted
        // after that.
        ShadowLooper.idleMainLooper();

        assertEquals(1, fixture.server.userStatusReports.size());
        assertFalse(fixture.server.userStatusReports.get(0).get("gps_enabled").getAsBoolean());
        // After unregistering, turning GPS back on and broadcasting again must leave the count at
        // one.
        broadcaster.unregisterGpsStatusChanges(context);
        Shadows.shadowOf(androidLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(1, fixture.server.userStatusReports.size());
    }
}
