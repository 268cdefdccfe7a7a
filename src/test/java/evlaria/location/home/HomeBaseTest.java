/*
 * Checks that a HomeBaseGeofenceManager built from a one-home configuration and driven through
 * HomeStateHelper tells its listener of arriving and leaving. It also checks the home's state, its
 * coordinate test and its geofence. The static fix builds plain gps locations from latitude and
 * longitude, and the other location tests import it.
 */
package evlaria.location.home;

import android.location.*;
import android.os.*;

import app.runnables.*;

import evlaria.models.configuration.*;

import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeBaseTest {
    public static Location fix(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void arrivingAndLeavingHomeReachTheListener() throws Exception {
        Configuration config = new Configuration(new JSONObject("{\"homes\":[{\"id\":1,\"lat\":32.08,\"lng\":34.78}]}"));
        HomeBaseGeofenceManager manager = new HomeBaseGeofenceManager(() -> config);
        List<String> events = new ArrayList<>();
        manager.setHomeStateChangedListener(new HomeStateChangedListener() {
            public void onGotHome() { events.add("got home"); }
            public void onLeftHome() { events.add("left home"); }
        });
        HomeStateHelper helper = new HomeStateHelper(manager);

        // The initial fix is about 73 m from the home at 32.08, 34.78 and counts as home. The next
        // fix, roughly 2.9 km away, counts as leaving.
        helper.initUserHomeState(fix(32.0805, 34.7805));
        helper.onLocationChanged(fix(32.10, 34.80));
        // Idling the main looper runs any posted work before the events are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("got home", "left home"), events);
        // HOME_STATE_MAP turns the manager's current home states into a map. Its first, and only,
        // value is expected to be AWAY.
        Map<?, ?> states = (Map<?, ?>) HomeStateMapFunction.HOME_STATE_MAP.apply(manager.getHomeStates().getValue());
        assertEquals(HomeState.AWAY, states.values().iterator().next());
        // A point about 15 m from the configured home counts as home coordinates.
        assertTrue(manager.isHomeCoordinates(config.getHomeList(), 32.0801, 34.7801));
        // The home with id 1 gets the geofence id home_1.
        assertEquals("home_1", manager.getHomeGeofences().get(0).getId());
    }
}
