package evlaria.configuration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.*;

import evlaria.connection.http.api.*;
import evlaria.models.configuration.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationProviderTest {
    @Rule
    public final ApiFixture api = new ApiFixture();

    final List<String> seen = new ArrayList<>();

    @Test
    public void fetchedConfigurationIsStoredAndHandedToEveryConsumer() throws Exception {
        // The registry is built with a condition that is always true and with the fixture's inline
        // executors.
        ConfigurationChangeRegistry registry = new ConfigurationChangeRegistry(() -> true, api.executors);
        registry.register(new ConfigurationConsumer() {
            public void onNewConfigurationSuccess(Configuration c) { seen.add("route=" + c.isRouteMode()); }
            public void onNewConfigurationFailed(int status, Configuration c) { seen.add(status + " route=" + c.isRouteMode()); }
        });
        ConfigurationFetcher fetcher = new ConfigurationFetcher(api.api, api.executors);
        ConfigurationProvider provider = new ConfigurationProvider(api.storage, fetcher, registry, new ConfigChangeNotifier());

        api.server.configuration.addProperty("route_mode", true);
        provider.updateAppConfigurationFromRemote();
        api.server.unavailable = true;
        provider.updateAppConfigurationFromRemote();
        // Idles the main looper so any consumer callbacks posted to it run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // The failure callback gets status 503 together with route=true, so the configuration
        // handed over on failure still carries the value stored by the first fetch.
        assertEquals(List.of("route=true", "503 route=true"), seen);
        assertTrue(provider.configurationUpdateLiveData().getValue().current.isRouteMode());
        // A second provider on the same storage reads route mode back, which proves the first
        // fetch was persisted and not only held in memory.
        assertTrue(new ConfigurationProvider(api.storage, fetcher, registry, new ConfigChangeNotifier()).getConfigFromLocalStorage().isRouteMode());
        provider.clearConfiguration();
        assertFalse(provider.getConfiguration().isRouteMode());
    }
}
