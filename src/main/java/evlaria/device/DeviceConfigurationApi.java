package evlaria.device;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/** The server call that records the driver's device settings. */
public interface DeviceConfigurationApi {
    void reportDeviceConfiguration(@NonNull JSONObject deviceConfiguration);
}
