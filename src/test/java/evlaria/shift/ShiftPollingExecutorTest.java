package evlaria.shift;

import android.os.Looper;

import evlaria.connection.http.api.ApiFixture;
import evlaria.controllers.monitored_objects.BatteryState;
import evlaria.models.configuration.Configuration;
import evlaria.services.controllers.ServiceController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** With realtime down, the shift is polled and ended here when the server has ended it. */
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
