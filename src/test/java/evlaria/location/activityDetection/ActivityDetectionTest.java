/*
 * Wires an ActivityController to a TrafficDetector, an ActivityEventReporter and the fake API. One
 * in-vehicle recognition result is then passed through ActivityRecognitionIntentService to check
 * the stored activity and confidence, the single alert and the reported event. Two slow location
 * fixes then make the traffic detector report traffic. The static recognition listener must be set
 * before onHandleIntent, because the service reaches the controller only through that listener.
 */
package evlaria.location.activityDetection;

import android.content.*;
import android.location.*;

import com.google.android.gms.location.*;

import evlaria.configuration.*;
import evlaria.connection.http.api.*;
import evlaria.contents.*;
import evlaria.location.trafficDetection.*;
import evlaria.models.configuration.*;
import evlaria.models.configuration.interfaces.*;
import evlaria.providers.*;
import evlaria.storage.kvs.*;

import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ActivityDetectionTest {
    @Rule
    public final ApiFixture fixture = new ApiFixture();

    @Test
    public void detectedDrivingIsKeptReportedAndStartsTrafficDetection() throws Exception {
        // The parking configuration is null, and the activity config is built from null. The
        // assertion after startActivityUpdate expects this to give a 60,000 ms recognition
        // interval.
        ParkingDetectorConfigProvider config = new ParkingDetectorConfigProvider() {
            public ParkingDetectorConfiguration getParkingDetectorConfiguration() { return null; }
            public ActivityDetectionConfig getActivityDetectionConfig() { return new ActivityDetectionConfig(null); }
        };
        List<DetectedActivity> alerts = new ArrayList<>();
        // Traffic detection is enabled with a 60 second minimum. The two fixes fed in below are
        // 61,000 ms apart, just past that minimum.
        TrafficDetector traffic = new TrafficDetector(new TrafficStatusCallback(fixture.api),
                new TrafficDetectionConfig(new JSONObject("{\"enabled\":true,\"min_duration_seconds\":60}")));
        // Every alert the controller raises is appended to alerts.
        ActivityController controller = new ActivityController(fixture.context, config, fixture.storage, () -> 7,
                alerts::add, traffic, new ActivityEventReporter(fixture.api, fixture.executors), () -> true);
        controller.startActivityUpdate();
        // The first registered recognition request is expected to carry an interval of 60,000 ms.
        assertEquals(Long.valueOf(60_000L), ActivityRecognitionClient.REQUESTS.values().iterator().next());

        ActivityRecognitionIntentService.setActivityRecognitionListener(new ActivityRecognitionListener() {
            public ActivityDetectionUtils getActivityDetectionUtils() { return controller.getActivityDetectionUtils(); }
            public ConfigProvider getConfigurationProvider() { return null; }
            public KeyValueStorage getKeyValueStorage() { return fixture.storage; }
            public ActivityChangedListener getActivityChangedListener() { return controller; }
        });
        Intent intent = new Intent();
        new ActivityRecognitionResult(List.of(new DetectedActivity(DetectedActivity.IN_VEHICLE, 90)), 1000L).putInto(intent);
        new ActivityRecognitionIntentService().onHandleIntent(intent);

        assertEquals(DetectedActivity.IN_VEHICLE, controller.getCurrentUserActivity());
        // A confidence of 90 for IN_VEHICLE is expected to map to the high confidence level.
        assertEquals(ActivityDetectionUtils.CONFIDENCE_LEVEL_HIGH, controller.getCurrentActivityConfidenceLevel());
        assertEquals(1, alerts.size());
        // The reported activity_type is 0, the value of DetectedActivity.IN_VEHICLE in Play
        // services.
        assertEquals(0, fixture.server.driverStateReports.get("activity_events").get(0).get("activity_type").getAsInt());

        // Both fixes have a speed of 1 m/s, at 0 ms and 61,000 ms. That slow stretch is longer
        // than the 60 s minimum, so isInTraffic becomes true.
        traffic.onLocationChanged(fix(1f, 0));
        traffic.onLocationChanged(fix(1f, 61_000));
        assertTrue(traffic.isInTraffic());
        // The traffic report is sent off the test thread, so the test waits until the fake server
        // holds it.
        ApiFixture.await(() -> fixture.server.driverStateReports.containsKey("traffic_status"));
        assertTrue(fixture.server.driverStateReports.get("traffic_status").get(0).get("in_traffic").getAsBoolean());
        controller.stopActivityUpdate();
        // Stopping updates removes the recognition request, leaving none registered.
        assertTrue(ActivityRecognitionClient.REQUESTS.isEmpty());
    }

    /**
     * Builds a gps fix with only speed and time set; latitude and longitude stay 0.
     */
    static Location fix(float speed, long time) {
        Location location = new Location("gps");
        location.setSpeed(speed);
        location.setTime(time);
        return location;
    }
}
