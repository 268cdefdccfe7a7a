package evlaria.location.geofence;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Waypoint geofences: registered by id, and an entry reaches the SDK's receiver. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
    @Test
    public void registeredGeofenceEntryReachesTheReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> errors = new ArrayList<>();
        BringgGeofenceProvider provider = new BringgGeofenceProvider(app, (code, message) -> errors.add(message));
        provider.registerGeofences(List.of(new BringgGeofence("wp-31", 12, 31, 32.08, 34.78, 100f)));
        assertEquals(31, provider.getGeofenceById("wp-31").getWayPointId());
        assertSame(provider.getGeofenceById("wp-31"), provider.getGeofenceOfWayPoint(31));
        assertTrue(errors.isEmpty());

        List<String> entered = new ArrayList<>();
        GeofenceTransitionsIntentService.setGeofenceReceiver(new GeofenceReceiver() {
            public void onGeofence(String id) { entered.add(id); }
            public void onGeofenceError(String description) { errors.add(description); }
        });
        Intent transition = new Intent(app, GeofenceTransitionsIntentService.class)
                .putExtra(GeofenceTransitionsIntentService.EXTRA_GEOFENCE_ID, "wp-31")
                .putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true);
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, transition).create().handleIntent();
        assertEquals(List.of("wp-31"), entered);

        provider.removeGeofencesForTask(12);
        assertTrue(provider.getCurrentGeofenceIds().isEmpty());
    }
}
