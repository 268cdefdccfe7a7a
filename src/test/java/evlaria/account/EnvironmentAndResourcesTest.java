/*
 * Robolectric tests of account-level helpers, each built directly from ApiFixture's storage,
 * executors, http client and local server. They cover persistence and server choice in the
 * environment store, the selection of endpoints by server list and region, fetching merchant texts
 * only when the resources version changes, uploads of network traffic counts and analytics events,
 * and masking of secret strings.
 */
package evlaria.account;

import static org.junit.Assert.*;

import com.google.gson.*;

import evlaria.*;
import evlaria.configuration.resources.*;
import evlaria.connection.enums.*;
import evlaria.connection.http.api.*;
import evlaria.connection.http.models.*;
import evlaria.controllers.*;
import evlaria.controllers.network_events_counter.*;
import evlaria.models.*;
import evlaria.models.configuration.*;
import evlaria.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentAndResourcesTest {
    @Rule
    public final ApiFixture api = new ApiFixture();

    @Test
    public void environmentServerListAndRegionChooseTheServer() {
        EnvironmentStore store = api.endPoints.environmentStore;
        // Saving an environment after setting a URL leaves the stored URL as "" and no production
        // config. A new store over the same storage still reads STAGING.
        store.setEnvironmentUrl("http://localhost:1/endpoints");
        store.saveEnvironment(BringgEnvironment.STAGING);
        assertEquals("", store.getEnvironmentUrl());
        assertNull(store.getEnvironmentConfig(BringgEnvironment.PRODUCTION));
        assertEquals(BringgEnvironment.STAGING, new EnvironmentStore(api.storage).getEnvironment());

        // The fixture points at localhost, so the http client is in local mode. The server list
        // below then leaves serverUrl on the fixture's own server.
        assertTrue(api.http.isLocal());
        api.endPoints.setServerList(List.of(new ServerConfig("http://localhost:2/")));
        assertEquals(api.server.url(), api.endPoints.getEnvironmentConfig().serverUrl);
        // The config file maps only "eu" (to port 4). So region "us" keeps the fixture server, and
        // "eu" switches to port 4.
        store.setEndPointConfigFile("{\"eu\":\"http://localhost:4\"}");
        api.http.onRegionChanged("us");
        assertEquals(api.server.url(), api.endPoints.getSelectedServerConfig().getUrl());
        api.http.onRegionChanged("eu");
        assertEquals("http://localhost:4", api.endPoints.getSelectedServerConfig().getUrl());

        api.storage.clearWithExclusions();
        EndPointConfigProvider fresh = new EndPointConfigProvider(() -> "eu", new EnvironmentStore(api.storage));
        fresh.setServerList(List.of(new ServerConfig("http://localhost:2/"), new ServerConfig("http://localhost:3")));
        assertEquals("http://localhost:2", fresh.getSelectedServerConfig().getUrl());
    }

    @Test
    public void merchantTextsAreFetchedForANewVersionOnly() throws Exception {
        // The server offers resources version 3 holding one text.
        api.server.resources.addProperty("end_shift", "Done for today");
        api.server.resourcesVersion = 3;
        ResourcesRepository repository = new ResourcesRepository(api.context, api.executors, api.storage, api.api);
        BringgConfigurationConsumer consumer = new BringgConfigurationConsumer(() -> true, repository);
        // A configuration naming version 3 makes the repository fetch the texts and store both the
        // string and the version.
        consumer.onNewConfigurationSuccess(new Configuration(new JSONObject().put("resources_version", 3)));
        assertEquals("Done for today", repository.getString("end_shift"));
        assertEquals(3, repository.getVersion());

        // Clears the server's request log, so the next check proves that an unchanged version
        // sends no request.
        api.server.received.clear();
        consumer.onNewConfigurationSuccess(new Configuration(new JSONObject().put("resources_version", 3)));
        assertTrue(api.server.received.isEmpty());
    }

    @Test
    public void shiftTrafficAndAnalyticsEventsReachTheServer() throws Exception {
        User user = User.fromJson(new JSONObject().put("id", 42));
        boolean[] onShift = {true};
        // The on-shift flag and the user are passed as suppliers, here always on shift and user
        // 42.
        EventsCounterManager counter = new EventsCounterManager(() -> onShift[0], () -> user, api.storage, api.api,
                Utils.getApplicationUID(api.context));
        counter.initTrafficStats();
        // Turning the counter off twice still gives exactly one upload, and that upload carries
        // user id 42.
        counter.turnOffEventsCounter();
        counter.turnOffEventsCounter();
        assertEquals(1, api.server.networkEvents.size());
        assertEquals(42, api.server.networkEvents.get(0).get("user_id").getAsLong());

        JsonObject properties = new JsonObject();
        properties.addProperty("geofence", "home");
        // The event's properties reach the server unchanged under "properties".
        new AnalyticsController(api.context, () -> user, api.api).reportEvent("geofence_enter", properties);
        assertEquals("home", api.server.analyticsEvents.get(0).getAsJsonObject("properties").get("geofence").getAsString());
    }

    @Test
    public void secretsAreMaskedInLogs() {
        // Ten characters keep their last four, after six asterisks. Five characters are masked
        // completely, as five asterisks.
        assertEquals("******7890", Utils.getStringHiddenStringValue("1234567890"));
        assertEquals("*****", Utils.getStringHiddenStringValue("abcde"));
    }
}
