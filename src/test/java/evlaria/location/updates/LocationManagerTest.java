package evlaria.location.updates;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import evlaria.storage.kvs.BringgKeyValueStorage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Fixes from the device's providers reach the registered listeners until disconnect. */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {
    @Test
    public void fixesReachListenersUntilDisconnect() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager system = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        LocationManager manager = new LocationManager(app, new BringgKeyValueStorage(app, Runnable::run));
        List<Location> received = new ArrayList<>();
        manager.registerLocationListener(received::add);

        manager.updateAndStartLocationWithPermissionCheck();
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.08);
        fix.setLongitude(34.78);
        shadowOf(system).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(32.08, manager.getLastLocation().getLatitude(), 1e-9);
        assertEquals(Boolean.TRUE, manager.isLocationAvailable().getValue());
        assertTrue(manager.getTimeLocationClientConnectedAt() > 0);

        manager.disconnect();
        shadowOf(system).simulateLocation(fix);
        assertEquals(1, received.size());
    }
}
