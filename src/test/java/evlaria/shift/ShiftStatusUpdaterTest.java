/*
 * Tests ShiftStatusUpdater against the fixture's API, storage and executors, with a
 * ServiceController fake that flips one boolean instead of starting a service. Every updater comes
 * from one factory over the same storage, so building a second one shows what survives a reload.
 * The cases cover starting with and without driver actions due before the start, a remote start
 * after an end, ending with battery and duration reporting, pending shifts, server sync and
 * polling. The configuration is a field read through a supplier, so a test can replace it before
 * building its updater.
 */
package evlaria.shift;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.*;

import evlaria.connection.http.api.*;
import evlaria.controllers.monitored_objects.*;
import evlaria.logging.*;
import evlaria.models.configuration.*;
import evlaria.services.controllers.*;

import java.time.*;
import java.util.*;
import java.util.concurrent.atomic.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ShiftStatusUpdaterTest {

    @Rule
    public ApiFixture fx = new ApiFixture();
    Configuration config = new Configuration(new JSONObject());
    /**
     * The fake controller's only state; tests read it to see whether the updater asked for the
     * shift service.
     */
    boolean serviceOn;

    final ServiceController service = new ServiceController() {
        public boolean isShiftServiceActive() { return serviceOn; }
        public void startShiftService() { serviceOn = true; }
        public void stopShiftService() { serviceOn = false; }
    };

    /**
     * The battery supplier always reports 64, which the end-shift test expects to find in the
     * server's end parameters under "b".
     */
    ShiftStatusUpdater updater() {
        return new ShiftStatusUpdater(fx.api, new SimpleShiftStorage(fx.storage), fx.storage,
                () -> new BatteryState(64, false), "dev1", service, () -> config, fx.executors);
    }

    /**
     * Keeps the last outcome as one string so a test compares a single value, for example a
     * refusal with code 8 reads "blocked 8".
     */
    static class StartResult implements StartShiftCallback {
        String result;
        public void onShiftStarted() { result = "started"; }
        public void onShiftStartFailed(int code) { result = "failed " + code; }
        public void onShiftStartFailedWithOptionToForceNewShift(boolean p, int code) { result = "blocked " + code; }
    }

    /**
     * A one-element array lets the anonymous callback hand the last received shift back to the
     * test.
     */
    final Shift[] got = new Shift[1];
    final GetShiftResultCallback status = new GetShiftResultCallback() {
        public void onGetShiftStatusResult(Shift s) { got[0] = s; }
        public void onGetShiftStatusFailed(Shift s) { }
    };

    @Test
    public void startWaitingForApprovalStartsTheServerShiftAndKeepsItAcrossAReload() {
        StartResult cb = new StartResult();
        updater().startShiftAndWaitForApproval(false, cb);
        assertEquals("started", cb.result);
        assertTrue(fx.server.shifts.get(0).start > 0 && fx.server.shifts.get(0).end == 0);
        assertTrue(serviceOn);
        // Reading with a default of true means this passes only if false was actually stored under
        // the key.
        assertFalse(fx.storage.getBoolean("start_shift_mode", true));
        ShiftStatusUpdater reloaded = updater();
        assertEquals(fx.server.shifts.get(0).id, reloaded.getShift().getId());
        assertTrue(reloaded.isOnShift());
    }

    @Test
    public void startIsRefusedWhileShiftActionsWereNotShown() throws Exception {
        // With one driver action ruled before_start_shift in the configuration, the start is
        // refused through the blocked callback and nothing reaches the server.
        config = new Configuration(new JSONObject("{\"driver_actions\":[{\"id\":1,\"rule\":\"before_start_shift\"}]}"));
        StartResult cb = new StartResult();
        updater().startShiftAndWaitForApproval(true, cb);
        assertEquals("blocked 8", cb.result);
        assertTrue(fx.server.shifts.isEmpty());
    }

    @Test
    public void startFromRemoteAfterAnEndedShiftIsOnAfterAReload() {
        ShiftStatusUpdater updater = updater();
        // Start, local end and a second start all run on one updater, and a fresh updater then
        // shows the second start was persisted.
        updater.startShiftFromRemote(1);
        updater.endShiftLocally();
        updater.startShiftFromRemote(2);
        assertTrue(updater().isOnShift());
    }

    @Test
    public void endShiftEndsLocallyAndTellsTheServer() {
        List<String> log = new ArrayList<>();
        // Every log message is collected so the duration line can be matched by its ending.
        BringgLog.register((p, tag, m) -> log.add(m));
        ShiftStatusUpdater updater = updater();
        updater.startShiftAndNotifyServer(false);
        // Moves the start back 90 * 60,000 = 5,400,000 ms, which the end-shift log line prints as
        // 1:30:00.
        updater.currentShift.startTime -= 90 * 60_000L;
        String[] result = new String[1];
        updater.endShift(new EndShiftCallback() {
            public void onEndShiftSuccess() { result[0] = "ok"; }
            public void onEndShiftFailure(int c) { result[0] = "fail"; }
            public void onEndShiftRetryLater() { result[0] = "later"; }
        }, null);
        assertEquals("ok", result[0]);
        assertEquals("64", fx.server.shifts.get(0).endParams.get("b").getAsString());
        assertFalse(updater.isOnShift());
        assertFalse(updater.isWaitingForEndShiftResponse());
        assertTrue(log.stream().anyMatch(m -> m.endsWith("time on shift=1:30:00")));
    }

    @Test
    public void pendingShiftIdIsSentWithTheStart() {
        ShiftStatusUpdater updater = updater();
        Shift[] pending = new Shift[1];
        updater.requestCreatePendingShift(false, new CreatePendingShiftCallback() {
            public void onPendingShiftCreated(Shift s) { pending[0] = s; }
            public void onPendingShiftCreationFailed(int c) { }
        });
        assertFalse(pending[0].isOn());
        // The pending shift is not on yet; starting afterwards yields exactly one server shift,
        // and its id matches the pending one.
        updater.startShiftAndNotifyServer(false);
        assertEquals(1, fx.server.shifts.size());
        assertEquals(pending[0].getId(), updater.getShift().getId());
        assertTrue(updater.isOnShift());
    }

    @Test
    public void syncTakesTheServerStatusAndAnOffShiftEndsTheLocalOne() {
        // Starting through the API alone puts a shift on at the server without the updater
        // knowing, so the first status fetch must take it from there.
        fx.api.startShift(0, "dev1", false, true, new evlaria.connection.http.callbacks.ResponseCallback() { });
        ShiftStatusUpdater updater = updater();
        updater.getShiftStatusFromRemote(status);
        assertTrue(got[0].isOn());
        assertEquals(fx.server.shifts.get(0).id, fx.storage.getLong("current_shift_id"));
        // The shift is ended only at the server, so the forced sync must end the local shift and
        // reset current_shift_id to 0.
        fx.api.endShift(50, null, r -> { });
        updater.syncShiftStateWithServerForceBypassQueue(status);
        assertTrue(got[0].isOff());
        assertFalse(updater.isOnShift());
        assertEquals(0, fx.storage.getLong("current_shift_id"));
    }

    @Test
    public void shiftEndedOnTheServerEndsItHere() {
        ShiftStatusUpdater updater = updater();
        updater.startShiftFromRemote(5);
        AtomicInteger ended = new AtomicInteger();
        ShiftPollingExecutor polling = new ShiftPollingExecutor(updater, updater::isOnShift, ended::incrementAndGet);

        // No poll has ended anything right after starting; advancing the main looper by exactly
        // one interval lets the poll find the shift off and call the end counter once.
        polling.startPolling();
        assertEquals(0, ended.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ShiftPollingExecutor.POLLING_INTERVAL_MILLIS));

        assertEquals(1, ended.get());
        assertFalse(updater.isOnShift());
        // The poll's request goes to a /shift path carrying the device id the updater was built
        // with.
        assertTrue(fx.server.received.stream().anyMatch(r -> r.path.startsWith("/shift") && r.path.contains("device_id=dev1")));
    }
}
