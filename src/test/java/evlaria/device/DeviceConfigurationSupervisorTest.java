package evlaria.device;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.PowerManager;

import evlaria.SDKExecutors;
import evlaria.configuration.ConfigurationChangeRegistry;
import evlaria.models.configuration.Configuration;

import org.json.JSONObject;
import evlaria.connection.http.api.ApiFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class DeviceConfigurationSupervisorTest {
    @Rule
    public final ApiFixture api = new ApiFixture();

    @Test
    public void deviceSettingsAreReportedAtStartAndOnEachConfigurationUntilStopped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Executor direct = Runnable::run;
        ConfigurationChangeRegistry registry = new ConfigurationChangeRegistry(() -> true, new SDKExecutors(direct, direct, direct, direct));
        DeviceConfigurationSupervisor supervisor = new DeviceConfigurationSupervisor(context, api.api, () -> true, registry);
        Shadows.shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);

        supervisor.start();
        registry.onNewConfigurationSuccess(new Configuration(new JSONObject()));
        supervisor.stop();
        registry.onNewConfigurationSuccess(new Configuration(new JSONObject()));

        assertEquals(2, api.server.deviceConfigurations.size());
        assertTrue(api.server.deviceConfigurations.get(0).get("power_save_mode").getAsBoolean());
    }
}
