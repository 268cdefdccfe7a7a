/*
 * Tests home detection that does not rest on distance. The first test wires a fixture-backed
 * HomeBaseGeofenceManager to a HomeWifiDetector, a recording beacon scanner and a
 * HomeStateEventCallback. It then switches the connected SSID to check arrival and departure
 * events, server reports, the stored last home id, an ETA-to-home report and a manual arrival.
 * Every fix sits roughly 2.9 km from the home. The second test feeds a BeaconDetectionSupervisor a
 * Bluetooth scan result of the home's beacon.
 */
package evlaria.location.home;

import android.*;
import android.bluetooth.*;
import android.bluetooth.le.ScanResult;
import android.content.*;
import android.net.wifi.*;
import android.os.*;

import evlaria.connection.http.api.*;
import evlaria.controllers.*;
import evlaria.controllers.eta_to_home.*;
import evlaria.location.activityDetection.*;
import evlaria.location.beacon.*;
import evlaria.location.parking_detection.*;
import evlaria.location.speedDetection.*;
import evlaria.models.*;
import evlaria.models.configuration.*;
import evlaria.providers.*;
import evlaria.storage.content.*;

import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static evlaria.location.home.HomeBaseTest.fix;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeDetectionTest {
    @Rule
    public final ApiFixture fixture = new ApiFixture();

    @Test
    public void homeWifiArrivalAndDepartureReachEveryone() throws Exception {
        // There is one home at 32.08, 34.78 whose Wi-Fi detection is enabled for the SSID HomeNet.
        Configuration config = new Configuration(new JSONObject("{\"homes\":[{\"id\":1,\"lat\":32.08,\"lng\":34.78,"
                + "\"wifi_detection_config\":{\"enabled\":true,\"ssids\":[\"HomeNet\"]}}]}"));
        List<String> events = new ArrayList<>();
        // Beacon starts and stops go into the same list as history and left events, so their
        // relative order is checked too.
        BeaconScanner beacons = new BeaconScanner() {
            public void startBeaconServiceIfNeeded(Home home) { events.add("beacons " + home.getId()); }
            public void stopBeaconService() { events.add("beacons off"); }
        };
        CarHandsFreeConnectionDataProvider noCar = () -> false;
        // Activity 3 is DetectedActivity.STILL, here at confidence 90 with an unknown parking
        // state.
        ParkingActivityProvider still = new ParkingActivityProvider() {
            public int getCurrentActivity() { return 3; }
            public int getCurrentActivityConfidence() { return 90; }
            public ParkingState getCurrentParkingState() { return ParkingState.UNKNOWN; }
        };
        // Each history report appends "history".
        LocationHistoryReporter history = location -> events.add("history");
        HomeBaseGeofenceManager manager = new HomeBaseGeofenceManager(fixture.storage, fixture.api, () -> config, beacons,
                () -> true, () -> null, new HomeWifiDetector(fixture.context, fixture.storage, new SdkDbStorage(fixture.context, fixture.storage)),
                () -> noCar, history, still, fixture.executors);
        // The ETA manager has no tasks, a driver fixed roughly 2.9 km from home, and the home
        // manager as its home source.
        ETAToHomeManager eta = new ETAToHomeManager(() -> true, noTasks(), () -> fix(32.10, 34.80), manager, UserSpeed::new,
                fixture.api, fixture.executors);
        // The callback reaches the ETA manager through a supplier.
        HomeStateEventCallback callback = new HomeStateEventCallback(history, () -> eta);
        callback.setOnLeftHomeListener(() -> events.add("left"));
        manager.setHomeStateChangedListener(callback);

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        WifiManager wifiManager = (WifiManager) fixture.context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifi);
        // While connected to HomeNet, a far fix is still expected to give arrival: a history
        // report and a beacon scan for home 1.
        manager.onLocation(fix(32.10, 34.80));
        // The same far fix on another SSID is expected to stop the beacon scan, report history and
        // call the left listener, in that order.
        shadowOf(wifi).setSSID("Cafe");
        manager.onLocation(fix(32.10, 34.80));

        assertEquals(List.of("history", "beacons 1", "beacons off", "history", "left"), events);
        // The first home event is reported with detected_by wifi, and the second is the left
        // event.
        assertEquals("wifi", fixture.server.driverStateReports.get("home_events").get(0).get("detected_by").getAsString());
        assertEquals("left", fixture.server.driverStateReports.get("home_events").get(1).get("event").getAsString());
        // The id of the home last arrived at, 1, is kept in storage.
        assertEquals(1, fixture.storage.getLong(HomeBaseGeofenceManager.KEY_LAST_HOME_ID));

        // Idling the looper lets one ETA calculation run, and cancelling stops further iterations
        // before the report is read.
        eta.startCalcETAToHomeIfNeeded();
        shadowOf(Looper.getMainLooper()).idle();
        eta.cancelNextIterationForCalcETA();
        long etaSeconds = fixture.server.driverStateReports.get("eta_to_home").get(0).get("eta").getAsLong();
        // For a driver roughly 2.9 km from home, the reported ETA must fall strictly between 300
        // and 400 seconds.
        assertTrue(etaSeconds > 300 && etaSeconds < 400);

        // A manual arrival sets the manager at home and is reported as the third home event, with
        // detected_by driver.
        manager.onGotHomeManuallyByDriver(config.getHomeList().get(0));
        assertTrue(manager.isAtHome());
        assertEquals("driver", fixture.server.driverStateReports.get("home_events").get(2).get("detected_by").getAsString());
    }

    @Test
    public void beaconsOfTheHomeAreScannedAndHeard() throws Exception {
        // Scan permission is granted and the adapter is enabled before connect.
        shadowOf(fixture.context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Home home = new Home(new JSONObject("{\"id\":2,\"lat\":32.08,\"lng\":34.78,"
                + "\"beacon_config\":{\"enabled\":true,\"beacon_ids\":[\"00:11:22:33:44:55\"]}}"));
        BeaconDetectionSupervisor supervisor = new BeaconDetectionSupervisor();
        List<String> debug = new ArrayList<>();
        supervisor.addDebuggingHomeDetectionListener((source, message) -> debug.add(message));
        supervisor.connect(fixture.context, home);
        // Connecting alone creates no detector; one appears only when the beacon is heard.
        assertTrue(supervisor.getConnectedDetectors().isEmpty());

        BluetoothDevice beacon = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // A result from the configured beacon address at RSSI -59 creates one detector, and the
        // test expects a distance of 1.0 m within 0.01.
        supervisor.onBeaconResult(new ScanResult(beacon, null, -59, 0));
        BeaconDetector detector = supervisor.getConnectedDetectors().iterator().next();
        assertEquals(1.0, detector.getDistanceMeters(), 0.01);
        supervisor.disconnect();
        assertTrue(supervisor.getConnectedDetectors().isEmpty());
        // After disconnect no detector is left, and three debug messages have been logged over the
        // whole sequence.
        assertEquals(3, debug.size());
    }

    /**
     * In this TaskProvider every int-returning method gives 0 and every other method gives null.
     */
    static TaskProvider noTasks() {
        return ApiFixture.proxy(TaskProvider.class, (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
    }
}
