/*
 * Drives the location manager against Robolectric's shadow location service. A start without
 * permission reports an error, a start with permission delivers a simulated GPS fix to the
 * registered listener, disconnect stops deliveries, and a start with GPS switched off fails the
 * settings check. The permission answer is a one-element array that the test flips between calls.
 */
package evlaria.location.updates;

import android.*;
import android.app.*;
import android.content.*;
import android.location.*;
import android.os.*;

import evlaria.connection.http.api.*;
import evlaria.controllers.*;
import evlaria.controllers.monitored_objects.*;
import evlaria.location.*;
import evlaria.location.home.*;
import evlaria.location.locationreport.*;
import evlaria.location.speedDetection.*;
import evlaria.models.configuration.*;
import evlaria.providers.*;

import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {
    @Rule
    public final ApiFixture fx = new ApiFixture();

    @Test
    public void fixesReachListenersUntilDisconnect() throws Exception {
        Application app = fx.context;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager system = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        Configuration config = new Configuration(new JSONObject("{}"));
        // A task provider whose every call answers false, built through the fixture's proxy.
        TaskProvider tasks = ApiFixture.proxy(TaskProvider.class, (p, m, a) -> false);
        BringgLocationFrequencyCallback frequency = new BringgLocationFrequencyCallback(
                SimpleLocationReporterTest.reporter(fx, new HomeBaseGeofenceManager(() -> config)), tasks,
                () -> new BatteryState(80, false), UserSpeed::new, () -> false);
        // The manager's permission supplier reads this on each start, so flipping it lets the
        // second start go ahead.
        boolean[] permission = {false};
        LocationManager manager = new LocationManager(app, fx.storage, frequency, () -> permission[0], () -> true,
                new UserStatusUpdater(fx.api));
        List<Location> received = new ArrayList<>();
        List<Exception> errors = new ArrayList<>();
        manager.registerLocationListener(received::add);
        manager.setGoogleApiTaskErrorListener(errors::add);

        manager.updateAndStartLocationWithPermissionCheck();
        // The first start, with permission denied, reports exactly one error.
        assertEquals(1, errors.size());
        permission[0] = true;
        manager.updateAndStartLocationWithPermissionCheck();
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.08);
        fix.setLongitude(34.78);
        shadowOf(system).simulateLocation(fix);
        // The shadow hands the fix over through the main looper, so the looper is idled before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(32.08, manager.getLastLocation().getLatitude(), 1e-9);
        assertEquals(Boolean.TRUE, manager.isLocationAvailable().getValue());
        assertTrue(manager.getTimeLocationClientConnectedAt() > 0);

        // The request the manager registered uses the interval that the frequency callback
        // computes.
        assertEquals(frequency.getLocationUpdateIntervalMillis(), manager.registeredRequest.getInterval());

        manager.disconnect();
        shadowOf(system).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // The fix simulated after disconnect is not delivered, so the count stays at one.
        assertEquals(1, received.size());
        // Once removal succeeds the request and its callback are dropped.
        assertNull(manager.registeredRequest);
        assertNull(manager.locationCallback);

        // With GPS switched off the settings check fails: the driver is asked to switch it on.
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        manager.updateAndStartLocationWithPermissionCheck();
        shadowOf(Looper.getMainLooper()).idle();
        // The second error is a Play services ApiException, and the test checks the status code
        // the settings check failed with.
        assertEquals(6, ((com.google.android.gms.common.api.ApiException) errors.get(1)).getStatusCode());
        assertEquals(Boolean.FALSE, manager.isLocationAvailable().getValue());
        // Once the failed check completes, the pending settings task is cleared and availability
        // reads false.
        assertNull(manager.pendingSettingsTask);
    }
}
