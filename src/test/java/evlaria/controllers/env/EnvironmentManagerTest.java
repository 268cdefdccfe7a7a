/*
 * Serves an endpoint list from a local HTTP server and points EnvironmentStore at it. The test
 * then refreshes endpoints through EndpointsFetcher and checks that EnvironmentManager, reading
 * the same store, learns the new region. Setting that region must notify the registered listener.
 * Every executor runs tasks inline, so the fetch completes before refreshEndpoints returns.
 */
package evlaria.controllers.env;

import static org.junit.Assert.*;

import com.sun.net.httpserver.*;

import evlaria.*;
import evlaria.account.*;
import evlaria.connection.http.api.*;
import evlaria.storage.kvs.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.net.*;
import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentManagerTest {
    @Test
    public void endpointListIsFetchedAndRegionChangesReachTheListeners() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Answers every request on /endpoints with a one-region map from eu to a URL.
        server.createContext("/endpoints", exchange -> {
            byte[] body = "{\"eu\":\"http://localhost:1\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Executor direct = Runnable::run;
            EnvironmentStore store = new EnvironmentStore(new BringgKeyValueStorage(RuntimeEnvironment.getApplication(), direct));
            EnvironmentManager manager = new EnvironmentManager(store, new EndPointConfigProvider(store::getRegion, store));
            List<String> changes = new ArrayList<>();
            manager.addRegionChangeListener(changes::add);
            store.setEnvironmentUrl("http://localhost:" + server.getAddress().getPort() + "/endpoints");
            // The region is unknown until the endpoint list has been fetched and saved.
            assertFalse(manager.isKnownRegion("eu"));

            List<String> saved = new ArrayList<>();
            // With all four executors inline, the save callback has already run when the next
            // assertion checks it.
            new EndpointsFetcher(new EndpointsApiProvider(), store, new SDKExecutors(direct, direct, direct, direct))
                    .refreshEndpoints(() -> saved.add("saved"));
            assertEquals(List.of("saved"), saved);
            assertTrue(manager.isKnownRegion("eu"));
            // Switching to the fetched region must report eu once to the listener.
            manager.setRegion("eu");
            assertEquals("eu", manager.getRegion());
            assertEquals(List.of("eu"), changes);
        } finally {
            // Stops the server even when an assertion fails, so the port is released.
            server.stop(0);
        }
    }
}
