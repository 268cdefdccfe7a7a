package evlaria.location.activityDetection;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import evlaria.configuration.ParkingDetectorConfigProvider;
import evlaria.connection.http.api.ApiFixture;
import evlaria.contents.ActivityEventReporter;
import evlaria.location.trafficDetection.TrafficDetector;
import evlaria.location.trafficDetection.TrafficStatusCallback;
import evlaria.models.configuration.ActivityDetectionConfig;
import evlaria.models.configuration.TrafficDetectionConfig;
import evlaria.models.configuration.interfaces.ParkingDetectorConfiguration;
import evlaria.providers.ConfigProvider;
import evlaria.storage.kvs.KeyValueStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** Activity updates are requested on shift; a detection reaches the controller, the server and traffic detection. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDetectionTest {
    @Rule
    public final ApiFixture fixture = new ApiFixture();

    @Test
    public void detectedDrivingIsKeptReportedAndStartsTrafficDetection() throws Exception {
        ParkingDetectorConfigProvider config = new ParkingDetectorConfigProvider() {
            public ParkingDetectorConfiguration getParkingDetectorConfiguration() { return null; }
            public ActivityDetectionConfig getActivityDetectionConfig() { return new ActivityDetectionConfig(null); }
        };
        List<DetectedActivity> alerts = new ArrayList<>();
        TrafficDetector traffic = new TrafficDetector(new TrafficStatusCallback(fixture.api),
                new TrafficDetectionConfig(new JSONObject("{\"enabled\":true,\"min_duration_seconds\":60}")));
        ActivityController controller = new ActivityController(fixture.context, config, fixture.storage, () -> 7,
                alerts::add, traffic, new ActivityEventReporter(fixture.api, fixture.executors), () -> true);
        controller.startActivityUpdate();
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
        assertEquals(ActivityDetectionUtils.CONFIDENCE_LEVEL_HIGH, controller.getCurrentActivityConfidenceLevel());
        assertEquals(1, alerts.size());
        assertEquals(0, fixture.server.driverStateReports.get("activity_events").get(0).get("activity_type").getAsInt());

        traffic.onLocationChanged(fix(1f, 0));
        traffic.onLocationChanged(fix(1f, 61_000));
        assertTrue(traffic.isInTraffic());
        ApiFixture.await(() -> fixture.server.driverStateReports.containsKey("traffic_status"));
        assertTrue(fixture.server.driverStateReports.get("traffic_status").get(0).get("in_traffic").getAsBoolean());
        controller.stopActivityUpdate();
        assertTrue(ActivityRecognitionClient.REQUESTS.isEmpty());
    }

    static Location fix(float speed, long time) {
        Location location = new Location("gps");
        location.setSpeed(speed);
        location.setTime(time);
        return location;
    }
}
