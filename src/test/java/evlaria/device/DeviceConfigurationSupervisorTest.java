/*
 * Checks that a device configuration supervisor sends one device settings report when started and
 * one for each successful configuration in the registry, and that it stops after stop(). The
 * report list lives on the fake server that ApiFixture provides.
 */
package evlaria.device;

import static org.junit.Assert.*;

import android.content.*;
import android.os.*;

import evlaria.configuration.*;
import evlaria.models.configuration.*;

import org.json.*;
import evlaria.connection.http.api.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceConfigurationSupervisorTest {
    @Rule
    public final ApiFixture api = new ApiFixture();

    @Test
    public void deviceSettingsAreReportedAtStartAndOnEachConfigurationUntilStopped() throws Exception {
        Context context = api.context;
        ConfigurationChangeRegistry registry = new ConfigurationChangeRegistry(() -> true, api.executors);
        DeviceConfigurationSupervisor supervisor = new DeviceConfigurationSupervisor(context, api.api, () -> true, registry);
        // Power-save mode is switched on before start(), so the report sent at start already
        // carries power_save_mode true, which the last assertion reads from the first report.
        Shadows.shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);

        supervisor.start();
        registry.onNewConfigurationSuccess(new Configuration(new JSONObject()));
        supervisor.stop();
        // This configuration arrives after stop(). The expected total of two is one report from
        // start() and one from the first configuration, so this call must add none.
        registry.onNewConfigurationSuccess(new Configuration(new JSONObject()));

        assertEquals(2, api.server.deviceConfigurations.size());
        assertTrue(api.server.deviceConfigurations.get(0).get("power_save_mode").getAsBoolean());
    }
}
