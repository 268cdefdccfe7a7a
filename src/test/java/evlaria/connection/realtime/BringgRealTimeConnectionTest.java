package evlaria.connection.realtime;

import evlaria.account.EndPointConfigProvider;
import evlaria.account.EnvironmentStore;
import evlaria.connection.http.api.ApiFixture;
import evlaria.connection.http.models.ServerConfig;
import evlaria.connection.realtime.api.RealTimeConnectionEventCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** With no realtime server the connection reports itself down, which is when the SDK polls. */
@RunWith(RobolectricTestRunner.class)
public class BringgRealTimeConnectionTest {
    @Rule
    public final ApiFixture fixture = new ApiFixture();

    @Test
    public void noRealtimeServerReportsDisconnected() throws Exception {
        EndPointConfigProvider endPoints = new EndPointConfigProvider(() -> "local", new EnvironmentStore(fixture.storage));
        endPoints.setSelectedServerConfig(new ServerConfig(fixture.server.url()));
        List<String> events = new CopyOnWriteArrayList<>();
        BringgRealTimeConnection connection = new BringgRealTimeConnection(fixture.context, endPoints, new RealTimeConnectionEventCallback() {
            public void onRealTimeConnected() { events.add("connected"); }
            public void onRealTimeReconnected() { events.add("reconnected"); }
            public void onRealTimeSubscribed() { events.add("subscribed"); }
            public void onRealTimeDisconnected() { events.add("disconnected"); }
        });
        connection.onCredentialsUpdated("local", null, "token-1", null);

        connection.connect();
        ApiFixture.await(() -> !events.isEmpty());

        assertEquals(List.of("disconnected"), events);
        assertFalse(connection.isConnected());
        assertTrue(fixture.server.received.stream().anyMatch(r -> r.path.startsWith("/realtime")));
        connection.disconnect();
    }
}
