package evlaria.connection.realtime;

import evlaria.connection.http.api.*;
import evlaria.connection.realtime.api.*;

import java.util.*;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BringgRealTimeConnectionTest {
    @Rule
    public final ApiFixture fixture = new ApiFixture();

    @Test
    public void noRealtimeServerReportsDisconnected() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        BringgRealTimeConnection connection = new BringgRealTimeConnection(fixture.context, fixture.endPoints, new RealTimeConnectionEventCallback() {
            public void onRealTimeConnected() { events.add("connected"); }
            public void onRealTimeReconnected() { events.add("reconnected"); }
            public void onRealTimeSubscribed() { events.add("subscribed"); }
            public void onRealTimeDisconnected() { events.add("disconnected"); }
        });
        // Credentials are set before connect, so the connection attempt is made with token-1.
        connection.onCredentialsUpdated("local", null, "token-1", null);

        connection.connect();
        // Events come from other threads, so the test idles the main looper until at least one has
        // arrived.
        ApiFixture.await(() -> !events.isEmpty());

        assertEquals(List.of("disconnected"), events);
        assertFalse(connection.isConnected());
        assertTrue(fixture.server.received.stream().anyMatch(r -> r.path.startsWith("/realtime")));
        connection.disconnect();
    }
}
