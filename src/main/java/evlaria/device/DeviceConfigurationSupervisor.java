/*
 * Reads location and power settings from Android system services into a JSON object and sends it
 * through the API manager. start registers for configuration changes and reports at once. Each
 * successful new configuration reports again, and stop unregisters. Nothing is sent while logged
 * out.
 */
package evlaria.device;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.http.api.ApiManager;
import evlaria.account.LoginStateProvider;
import evlaria.configuration.ConfigurationChangedRegistrable;
import evlaria.logging.BringgLog;
import evlaria.models.configuration.Configuration;
import evlaria.models.configuration.ConfigurationConsumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * While on shift, tells the server the device settings that decide whether the driver can be
 * followed (location on, GPS on, power saving, battery optimisation): at shift start and on every
 * new configuration.
 */
public class DeviceConfigurationSupervisor implements ConfigurationConsumer {
    static final String TAG = "DeviceConfigurationSupervisor";

    @NonNull
    public final Context context;
    @NonNull
    public final ApiManager api;
    @NonNull
    public final LoginStateProvider loginStateProvider;
    @NonNull
    public final ConfigurationChangedRegistrable configurationRegistry;

    public DeviceConfigurationSupervisor(@NonNull Context context, @NonNull ApiManager api,
                                         @NonNull LoginStateProvider loginStateProvider,
                                         @NonNull ConfigurationChangedRegistrable configurationRegistry) {
        this.context = context;
        this.api = api;
        this.loginStateProvider = loginStateProvider;
        this.configurationRegistry = configurationRegistry;
    }

    /**
     * Registering comes first so that no configuration arriving after the immediate report is
     * missed.
     */
    public void start() {
        configurationRegistry.register(this);
        report();
    }

    /**
     * Only unregisters. A report already sent stays on the server, and no final report is made.
     */
    public void stop() {
        configurationRegistry.unregister(this);
    }

    @Override
    public void onNewConfigurationSuccess(@NonNull Configuration configuration) {
        report();
    }

    /**
     * A failed configuration fetch sends no report, even when a cached configuration is passed.
     */
    @Override
    public void onNewConfigurationFailed(int statusCode, @Nullable Configuration cachedConfiguration) {
    }

    /**
     * The login check is made on every call, so a configuration that arrives after logout sends
     * nothing. A JSONException is logged and dropped. The next start or new configuration tries
     * again.
     */
    void report() {
        if (!loginStateProvider.isLoggedIn()) {
            return;
        }
        try {
            api.reportDeviceConfiguration(readDeviceConfiguration());
        } catch (JSONException e) {
            BringgLog.error(TAG, "failed reading device configuration: " + e.getMessage());
        }
    }

    /**
     * Any system service that comes back null makes its flags false instead of throwing. Example:
     * manufacturer "Acme" and model "X1" give device_model "Acme X1", and os_version is the
     * integer API level, such as 30. The JSONException thrown by put reaches the caller.
     */
    @NonNull
    public JSONObject readDeviceConfiguration() throws JSONException {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return new JSONObject()
                .put("os_version", Build.VERSION.SDK_INT)
                .put("device_model", Build.MANUFACTURER + " " + Build.MODEL)
                .put("location_enabled", locationManager != null && locationManager.isLocationEnabled())
                .put("gps_enabled", locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                .put("power_save_mode", powerManager != null && powerManager.isPowerSaveMode())
                .put("ignoring_battery_optimizations",
                        powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName()));
    }
}
