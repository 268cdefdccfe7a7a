package evlaria.controllers.env;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import evlaria.SDKExecutors;
import evlaria.account.EndPointConfigProvider;
import evlaria.account.EndpointsFetcher;
import evlaria.account.EnvironmentStore;
import evlaria.connection.http.api.EndpointsApiProvider;
import evlaria.storage.kvs.BringgKeyValueStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentManagerTest {
    @Test
    public void endpointListIsFetchedAndRegionChangesReachTheListeners() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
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
            assertFalse(manager.isKnownRegion("eu"));

            List<String> saved = new ArrayList<>();
            new EndpointsFetcher(new EndpointsApiProvider(), store, new SDKExecutors(direct, direct, direct, direct))
                    .refreshEndpoints(() -> saved.add("saved"));
            assertEquals(List.of("saved"), saved);
            assertTrue(manager.isKnownRegion("eu"));
            manager.setRegion("eu");
            assertEquals("eu", manager.getRegion());
            assertEquals(List.of("eu"), changes);
        } finally {
            server.stop(0);
        }
    }
}
