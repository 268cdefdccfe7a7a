package evlaria.models.configuration;

import static org.junit.Assert.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    @Test
    public void detectionSettingsAndKeysComeFromTheMerchantConfiguration() throws Exception {
        Configuration config = new Configuration(new JSONObject("{\"activity_detection\":{\"interval_seconds\":30,"
                + "\"min_interval_seconds\":5,\"update_interval_to_min_while_charging\":true},"
                + "\"parking_detection\":{\"enabled\":true,\"driving_speed_threshold\":4},"
                + "\"api_keys\":{\"maps\":\"k1\"},\"use_bluetooth_state_monitoring\":true}"));
        assertTrue(config.isUpdatingActivityRecognitionIntervalToMinWhileChargingEnabled());
        config.updateActivityDetectionIntervalToMin();
        assertEquals(5_000, config.getActivityDetectionConfig().getIntervalMillis());
        config.updateActivityDetectionIntervalToInitialValue();
        assertEquals(30_000, config.getActivityDetectionConfig().getIntervalMillis());
        assertTrue(config.isParkingDetectionEnabled());
        assertEquals(4f, config.getParkingDrivingSpeedThreshold(), 0);
        assertEquals("k1", config.getApiKeyConfig().getKey("maps"));
        assertNull(config.getApiKeyConfig().getKey("other"));
        assertTrue(config.useBluetoothStateMonitoring());
        assertFalse(config.getTrafficDetectionConfig().isEnabled());
    }
}
