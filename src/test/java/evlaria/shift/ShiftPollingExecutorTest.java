package evlaria.shift;

import android.os.*;

import evlaria.connection.http.api.*;
import evlaria.controllers.monitored_objects.*;
import evlaria.models.configuration.*;
import evlaria.services.controllers.*;

import java.time.*;
import java.util.concurrent.atomic.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShiftPollingExecutorTest {
    @Rule
    public final ApiFixture fixture = new ApiFixture();

    @Test
    public void shiftEndedOnTheServerEndsItHere() throws Exception {
        ServiceController service = new ServiceController() {
            public boolean isShiftServiceActive() { return false; }
            public void startShiftService() { }
            public void stopShiftService() { }
        };
        Configuration config = new Configuration(new JSONObject("{}"));
        ShiftStatusUpdater updater = new ShiftStatusUpdater(fixture.api, new SimpleShiftStorage(fixture.storage), fixture.storage,
                () -> new BatteryState(64, false), "device-1", service, () -> config, fixture.executors);
        updater.startShiftFromRemote(5);
        AtomicInteger ended = new AtomicInteger();
        ShiftPollingExecutor polling = new ShiftPollingExecutor(updater, updater::isOnShift, ended::incrementAndGet);

        polling.startPolling();
        assertEquals(0, ended.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ShiftPollingExecutor.POLLING_INTERVAL_MILLIS));

        assertEquals(1, ended.get());
        assertFalse(updater.isOnShift());
        assertTrue(fixture.server.received.stream().anyMatch(r -> r.path.startsWith("/shift") && r.path.contains("device_id=device-1")));
    }
}
