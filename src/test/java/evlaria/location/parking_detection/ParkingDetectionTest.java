/*
 * Connects a ParkingDrivingStateNotifier, a ParkingDetector and a ParkingReporter through one
 * shared UserSpeed. The test then raises the speed above the driving threshold and drops it to
 * zero, checking the DRIVING then PARKED states and the two parking reports on the fake server.
 */
package evlaria.location.parking_detection;

import com.google.gson.*;

import evlaria.configuration.*;
import evlaria.connection.http.api.*;
import evlaria.contents.*;
import evlaria.location.activityDetection.*;
import evlaria.location.speedDetection.*;
import evlaria.models.configuration.*;
import evlaria.models.configuration.interfaces.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ParkingDetectionTest {
    @Rule
    public final ApiFixture fixture = new ApiFixture();

    @Test
    public void speedUpThenStopIsDrivingThenParked() throws Exception {
        UserSpeed speed = new UserSpeed();
        CarHandsFreeConnectionDataProvider noCar = () -> false;
        // Parking detection is enabled with a speed threshold of 5.5 and a minimum activity
        // confidence of 70.
        ParkingDetectorConfigProvider config = new ParkingDetectorConfigProvider() {
            public ParkingDetectorConfiguration getParkingDetectorConfiguration() {
                return new ParkingDetectorConfiguration() {
                    public boolean isParkingDetectionEnabled() { return true; }
                    public float getParkingDrivingSpeedThreshold() { return 5.5f; }
                    public int getParkingActivityMinConfidence() { return 70; }
                };
            }
            public ActivityDetectionConfig getActivityDetectionConfig() { return new ActivityDetectionConfig(null); }
        };
        // Activity 7 is DetectedActivity.WALKING, at confidence 90, above the 70 minimum.
        ParkingActivityProvider walking = new ParkingActivityProvider() {
            public int getCurrentActivity() { return 7; }
            public int getCurrentActivityConfidence() { return 90; }
            public ParkingState getCurrentParkingState() { return ParkingState.UNKNOWN; }
        };
        // The notifier and the detector both read the same UserSpeed instance, so each update is
        // seen by both.
        ParkingDrivingStateNotifier notifier = new ParkingDrivingStateNotifier(noCar, () -> speed);
        ParkingDetector detector = new ParkingDetector(config, walking, () -> speed);
        // The reporter listens to the detector, and the detector listens to the notifier, so a
        // speed check flows through to a server report.
        detector.registerParkingStateChangedListener(new ParkingReporter(fixture.api));
        notifier.registerParkingListener(detector);

        // A speed of 12 is above the 5.5 threshold, so the speed-change check moves the detector
        // to DRIVING.
        speed.update(new UserSpeed(12f, 1));
        notifier.checkStateOnSpeedChange();
        assertEquals(ParkingState.DRIVING, detector.getCurrentParkingState());
        // A speed of 0 with checkStateBySpeed moves the detector to PARKED.
        speed.update(new UserSpeed(0f, 2));
        notifier.checkStateBySpeed();
        assertEquals(ParkingState.PARKED, detector.getCurrentParkingState());

        // The reports arrive off the test thread, so the test waits for both: first parked false
        // for driving, then parked true.
        ApiFixture.await(() -> fixture.server.driverStateReports.getOrDefault("parking", List.of()).size() == 2);
        List<JsonObject> reports = fixture.server.driverStateReports.get("parking");
        assertFalse(reports.get(0).get("parked").getAsBoolean());
        assertTrue(reports.get(1).get("parked").getAsBoolean());
    }
}
