/*
 * Builds a BringgGeofenceProvider over a SmartAlertManager and a WaypointLocationTracker and
 * checks four flows. First, a waypoint alert delivered through GeofenceTransitionsIntentService
 * becomes enter and alert events, and an exit is accepted only once the stored last transition is
 * aged. Second, route-mode future geofences fill up to TaskGeofenceGenerator.MAX_GEOFENCES. Third,
 * a parking event is reported with the geofence it lies in. Fourth, a refused registration clears
 * the provider's ids before the error callback runs. TaskProvider instances are dynamic proxies
 * from ApiFixture.proxy that answer by method name.
 */
package evlaria.location.geofence;

import android.*;
import android.app.*;
import android.content.*;
import android.location.*;
import android.os.*;

import evlaria.*;
import evlaria.connection.http.api.*;
import evlaria.controllers.*;
import evlaria.controllers.geofence.*;
import evlaria.location.activityDetection.*;
import evlaria.location.home.*;
import evlaria.location.regiondetection.*;
import evlaria.location.parking_detection.*;
import evlaria.location.regiondetection.rules.*;
import evlaria.location.reporting.*;
import evlaria.location.speedDetection.*;
import evlaria.models.configuration.*;
import evlaria.models.tasks.*;
import evlaria.providers.*;
import evlaria.tasks.start.autoStart.*;

import java.util.*;
import java.util.concurrent.atomic.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import static evlaria.location.home.HomeBaseTest.fix;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
    @Rule
    public final ApiFixture fx = new ApiFixture();

    /**
     * One object serves as the car hands-free, network state and charging status provider. It is
     * never connected to a car, always online, and both charger timestamps are 0.
     */
    static class Device implements CarHandsFreeConnectionDataProvider, NetworkStateProvider, ChargingStatusProvider {
        public boolean isConnectedToCarHandsFree() { return false; }
        public boolean isConnectionStatusOnline() { return true; }
        public boolean isConnectionStatusOffline() { return false; }
        public long getLastChargerConnectedAt() { return 0; }
        public long getLastChargerDisconnectedAt() { return 0; }
    }

    /** The geofence provider over its region detection, as the SDK client builds them. */
    BringgGeofenceProvider provider(Configuration config, TaskProvider tasks, LastLocationProvider last,
                                    GeofenceEventHandler handler, GeofenceErrorCallback errors) {
        Device device = new Device();
        // The same Device fills all three device roles. GeofenceRuleVerifierImpl keeps its state
        // in fx.storage, which lets the first test age a transition by writing a key to that
        // storage.
        SmartAlertManager smart = new SmartAlertManager(() -> true, () -> config, fx.api, tasks, last,
                new HomeBaseGeofenceManager(() -> config), handler, new GeofenceRuleVerifierImpl(fx.storage), null,
                UserSpeed::new, device, device, device, fx.executors);
        // The tracker is built over the same SmartAlertManager, so fixes fed to the tracker and
        // alerts for the provider's geofences act on one region detection.
        return new BringgGeofenceProvider(fx.context, errors, smart, new WaypointLocationTracker(smart, fx.executors), () -> true);
    }

    BringgGeofenceProvider provider(Configuration config, TaskProvider tasks, GeofenceErrorCallback errors) {
        // A shorter form for tests that need neither the last location nor a geofence listener:
        // the last location is always null and the handler gets a null listener.
        return provider(config, tasks, () -> null, new GeofenceEventHandler(() -> config, tasks, () -> true, null), errors);
    }

    @Test
    public void enteringAndLeavingAWaypointBecomeEventsAndSilentReports() throws Exception {
        Application app = fx.context;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Task 12 has waypoint 31 with no status and waypoint 32 with status 3. The first
        // assertion expects a geofence only for 31.
        Task task = new Task(new JSONObject("{\"id\":12,\"status\":6,\"way_points\":["
                + "{\"id\":31,\"lat\":32.08,\"lng\":34.78},{\"id\":32,\"lat\":32.2,\"lng\":34.9,\"status\":3}]}"));
        // getTaskById returns the task for id 12 and null for any other id. Every other method
        // answers whether its first argument equals 12L.
        TaskProvider tasks = ApiFixture.proxy(TaskProvider.class, (p, m, a) -> m.getName().equals("getTaskById") ? (a[0].equals(12L) ? task : null) : a[0].equals(12L));
        Configuration config = new Configuration(new JSONObject("{}"));
        AtomicReference<Location> last = new AtomicReference<>();
        WaypointGeofenceEvents events = new WaypointGeofenceEvents(() -> true, last::get, tasks);
        List<String> reported = new ArrayList<>();
        // A one-element array lets the listener, created before the provider exists, call back
        // into the provider.
        BringgGeofenceProvider[] provider = new BringgGeofenceProvider[1];
        // Enter, exit and alert transitions are routed into WaypointGeofenceEvents. Silent checks
        // are recorded as strings such as "in 31" or "out 31".
        GeofenceEventHandler handler = new GeofenceEventHandler(() -> config, tasks, () -> true, new GeofenceEventHandler.BringgGeofenceListener() {
            public void onRegionEnter(WayPointTransitionData d) { events.onEnterTransition(d); }
            public void onRegionExit(WayPointTransitionData d) { events.onExitTransition(d); }
            public void reportSilentCheck(WayPointTransitionData d) { reported.add((d.isEnterTransition() ? "in " : "out ") + d.getTransitionWayPointId()); }
            public void showGeofenceAlert(WayPointTransitionData d) { events.onTransitionAlertAvailable(d); }
            public java.util.Collection<String> getCurrentGeofenceIds() { return provider[0].getCurrentGeofenceIds(); }
            public boolean isHomeCoordinates(List<evlaria.models.Home> homes, double lat, double lng) { return false; }
        });
        // Any geofence error fails the test.
        provider[0] = provider(config, tasks, last::get, handler, (code, message) -> fail(message));
        SmartAlertManager smart = provider[0].smartAlertManager;
        WaypointLocationTracker tracker = provider[0].waypointLocationTracker;
        TaskGeofenceGenerator generator = new TaskGeofenceGenerator(() -> config, provider[0], tasks);

        // Geofence ids take the form task_<task id>_wp_<waypoint id>, so waypoint 31 of task 12
        // gives task_12_wp_31.
        provider[0].registerGeofences(generator.getGeofenceForFutureWayPoints(task));
        assertEquals(List.of("task_12_wp_31"), new ArrayList<>(provider[0].getCurrentGeofenceIds()));
        List<WayPointGeofenceEvent> seen = new ArrayList<>();
        // Each emitted event is unwrapped once with getContentIfNotHandled and collected in order.
        events.getGeofenceEvents().observeForever(e -> seen.add(e.getContentIfNotHandled()));

        // The device's alert reaches the region detection the way the SDK client hands it on.
        GeofenceTransitionsIntentService.setGeofenceReceiver(new GeofenceReceiver() {
            // The registered geofence is looked up by its id and handed to the SmartAlertManager.
            public void onGeofence(String id) { smart.onGeofenceTriggered(provider[0].getGeofenceById(id)); }
            public void onGeofenceError(String description) { fail(description); }
        });
        // The last location is set about 15 m from waypoint 31 before the alert, since the events
        // read it through last::get.
        last.set(fix(32.0801, 34.7801));
        Intent alert = new Intent(app, GeofenceTransitionsIntentService.class)
                .putExtra(GeofenceTransitionsIntentService.EXTRA_GEOFENCE_ID, "task_12_wp_31")
                .putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true);
        // One entering alert yields exactly two events, enter then alert, both for waypoint 31.
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, alert).create().handleIntent();
        assertEquals(2, seen.size());
        assertEquals(WayPointGeofenceEvent.TYPE_ENTER, seen.get(0).type);
        assertEquals(WayPointGeofenceEvent.TYPE_ALERT, seen.get(1).type);
        assertEquals(31, seen.get(1).waypoint.getId());

        // Leaving at once is taken for a jump of the fix; a while later it counts.
        tracker.onLocationChanged(fix(32.10, 34.80));
        // This fix is roughly 2.9 km from the waypoint, but it comes right after the enter, so no
        // exit event is added.
        assertEquals(2, seen.size());
        // The stored transition time for this geofence is moved 120,000 ms, two minutes, into the
        // past, so the same far fix now produces the exit.
        fx.storage.save(GeofenceRuleVerifierImpl.KEY_LAST_TRANSITION_AT + "task_12_wp_31", System.currentTimeMillis() - 120_000);
        tracker.onLocationChanged(fix(32.10, 34.80));
        assertEquals(WayPointGeofenceEvent.TYPE_EXIT, seen.get(2).type);
        // The silent reports hold only the enter and the accepted exit; the first, rejected exit
        // added none.
        assertEquals(List.of("in 31", "out 31"), reported);

        // Removing by task id 12 drops its only geofence, leaving no ids.
        provider[0].removeGeofencesForTask(12);
        assertTrue(provider[0].getCurrentGeofenceIds().isEmpty());
    }

    @Test
    public void futureGeofencesFollowTheRouteUpToTheDeviceLimit() throws Exception {
        shadowOf(fx.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Configuration route = new Configuration(new JSONObject("{\"route_mode\":true}"));
        List<Task> accepted = new ArrayList<>();
        // There are sixty tasks, each with waypoints 1000+i and 2000+i and priority 100-i. Task 60
        // therefore has the lowest value, 40.
        for (int i = 1; i <= 60; i++) {
            accepted.add(new Task(new JSONObject("{\"id\":" + i + ",\"status\":6,\"priority\":" + (100 - i) + ",\"way_points\":["
                    + "{\"id\":" + (1000 + i) + ",\"lat\":32.1,\"lng\":34.8},{\"id\":" + (2000 + i) + ",\"lat\":32.2,\"lng\":34.9}]}")));
        }
        // getAcceptedTasks returns the sixty tasks, and every other method returns TRUE.
        TaskProvider tasks = ApiFixture.proxy(TaskProvider.class, (p, m, a) -> m.getName().equals("getAcceptedTasks") ? accepted : Boolean.TRUE);
        BringgGeofenceProvider provider = provider(route, tasks, (code, message) -> fail(message));
        TaskGeofenceGenerator generator = new TaskGeofenceGenerator(() -> route, provider, tasks);
        // A 150 m home geofence is passed ahead of the task geofences and is expected to stay
        // first.
        List<BringgGeofence> home = List.of(new BringgGeofence("home_1", 0, 0, 32.0, 34.7, 150f));

        // The TaskAutomator callback does nothing.
        List<BringgGeofence> future = generator.getFutureGeofences(home, new TaskAutomator(tasks, () -> route, t -> { }), true);
        provider.registerGeofences(future);
        // The result has exactly MAX_GEOFENCES entries, which is what makes
        // allowMoreFutureGeofences false below.
        assertEquals(TaskGeofenceGenerator.MAX_GEOFENCES, future.size());
        assertEquals("home_1", future.get(0).getId());
        // The highest priority (lowest value) task comes first.
        assertEquals("task_60_wp_1060", future.get(1).getId());
        assertFalse(generator.allowMoreFutureGeofences());
        // A recalculation is expected for task 59. With the cap reached, the future waypoints of
        // task 1 (accepted.get(0)) come back empty.
        assertTrue(generator.shouldRecalculateFor(59));
        assertTrue(generator.getGeofenceForFutureWayPoints(accepted.get(0)).isEmpty());
    }

    @Test
    public void parkingInsideAGeofenceIsReportedWithIt() throws Exception {
        shadowOf(fx.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Configuration config = new Configuration(new JSONObject("{}"));
        TaskProvider tasks = ApiFixture.proxy(TaskProvider.class, (p, m, a) -> true);
        BringgGeofenceProvider provider = provider(config, tasks, (code, message) -> fail(message));
        // This is a 100 m geofence around 32.08, 34.78, and the parked fix about 15 m away lies
        // inside it.
        provider.registerGeofences(List.of(new BringgGeofence("task_12_wp_31", 12, 31, 32.08, 34.78, 100f)));
        Location parkedAt = fix(32.0801, 34.7801);
        // The reporter reads the parked location and the home manager, takes the provider for
        // geofence lookups, and posts through fx.api.
        LocationEventAnalyticsReporter reporter = new LocationEventAnalyticsReporter(() -> parkedAt,
                new HomeBaseGeofenceManager(() -> config), () -> true, provider, fx.api, fx.executors);

        // The change to PARKED is expected to post one location event named parked that lists the
        // geofence. The empty configuration has no homes, and at_home is false.
        reporter.onParkingDrivingStateChanged(ParkingState.PARKED);

        com.google.gson.JsonObject event = fx.server.locationEvents.get(0);
        assertEquals("parked", event.get("event").getAsString());
        assertEquals("task_12_wp_31", event.getAsJsonArray("geofence_ids").get(0).getAsString());
        assertFalse(event.get("at_home").getAsBoolean());
    }

    @Test
    public void aRefusedRegistrationResetsTheProviderBeforeTheErrorIsTold() throws Exception {
        // No location permission: the geofencing service refuses the request.
        Configuration config = new Configuration(new JSONObject("{}"));
        // Every TaskProvider method answers true.
        TaskProvider tasks = ApiFixture.proxy(TaskProvider.class, (p, m, a) -> true);
        List<String> errors = new ArrayList<>();
        BringgGeofenceProvider[] provider = new BringgGeofenceProvider[1];
        // The error callback records the code, the message and the provider's ids at the moment of
        // the call. This shows whether the ids were already cleared when the callback ran.
        provider[0] = provider(config, tasks, (code, message) -> errors.add(code + " " + message
                + " " + provider[0].getCurrentGeofenceIds()));

        provider[0].registerGeofences(List.of(new BringgGeofence("task_12_wp_31", 12, 31, 32.08, 34.78, 100f)));
        // Idling the main looper runs the pending failure before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, errors.size());
        // Exactly one error is expected: the string starts with code 1 and a message beginning
        // "1004: ", and ends with an empty id list.
        assertTrue(errors.get(0), errors.get(0).startsWith("1 1004: ") && errors.get(0).endsWith(" []"));
    }
}
