package evlaria.shift;

import static org.junit.Assert.*;

import android.location.Location;

import evlaria.SDKExecutors;
import evlaria.connection.http.api.ShiftsApi;
import evlaria.connection.http.callbacks.HttpResponseCallback;
import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.controllers.monitored_objects.BatteryState;
import evlaria.logging.BringgLog;
import evlaria.models.configuration.Configuration;
import evlaria.services.controllers.ServiceController;
import evlaria.storage.kvs.BringgKeyValueStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shift state through ShiftStatusUpdater, with a shifts API answering as the server does. */
@RunWith(RobolectricTestRunner.class)
public class ShiftStatusUpdaterTest {

    final List<String> calls = new ArrayList<>();
    JSONObject statusReply = json("{\"shift\":{\"id\":9,\"start_shift\":\"2026-12-17T08:00:00Z\"}}");
    Configuration config = new Configuration(json("{}"));
    boolean serviceOn;

    final ShiftsApi api = new ShiftsApi() {
        public void createPendingShift(String d, boolean o, ResponseCallback cb) { cb.onSuccess(json("{\"shift\":{\"id\":77}}")); }
        public void endShift(int b, Location l, EndShiftResultCallback cb) { calls.add("end " + b); cb.onResult(EndShiftResult.getSuccess()); }
        public void getShiftStatusByQueue(String d, ResponseCallback cb) { cb.onSuccess(statusReply); }
        public void getShiftStatusWithoutQueue(String d, ResponseCallback cb) { calls.add("status " + d); cb.onSuccess(statusReply); }
        public void shiftAck(int t, long id, String d, String s, HttpResponseCallback cb) { calls.add("ack " + t + " " + id + " " + s); }
        public void startShift(long id, String d, boolean o, boolean p, ResponseCallback cb) {
            calls.add("start " + id + " " + d + " " + o + " " + p);
            cb.onSuccess(json("{\"shift\":{\"id\":5,\"start_shift\":\"2026-12-17T08:00:00Z\"}}"));
        }
        public List<Shift> fetchShiftsHistory() throws JSONException {
            return new ShiftsResult(json("{\"shifts\":[{\"id\":1,\"tasks\":[3,4]}]}")).getShifts();
        }
    };
    final ServiceController service = new ServiceController() {
        public boolean isShiftServiceActive() { return serviceOn; }
        public void startShiftService() { serviceOn = true; }
        public void stopShiftService() { serviceOn = false; }
    };
    final BringgKeyValueStorage kvs = new BringgKeyValueStorage(RuntimeEnvironment.getApplication(), Runnable::run);

    static JSONObject json(String s) {
        try { return new JSONObject(s); } catch (JSONException e) { throw new RuntimeException(e); }
    }

    ShiftStatusUpdater updater() {
        return new ShiftStatusUpdater(api, new SimpleShiftStorage(kvs), kvs, () -> new BatteryState(64, false),
                "dev1", service, () -> config, new SDKExecutors(Runnable::run, Runnable::run, Runnable::run, Runnable::run));
    }

    static class StartResult implements StartShiftCallback {
        String result;
        public void onShiftStarted() { result = "started"; }
        public void onShiftStartFailed(int code) { result = "failed " + code; }
        public void onShiftStartFailedWithOptionToForceNewShift(boolean p, int code) { result = "blocked " + code; }
    }

    @Test
    public void startWaitingForApprovalStartsTheServerShiftAndKeepsItAcrossAReload() {
        StartResult cb = new StartResult();
        updater().startShiftAndWaitForApproval(false, cb);
        assertEquals("started", cb.result);
        assertEquals("start 0 dev1 false false", calls.get(0));
        assertTrue(serviceOn);
        assertFalse(kvs.getBoolean("start_shift_mode", true));
        ShiftStatusUpdater reloaded = updater();
        assertEquals(5, reloaded.getShift().getId());
        assertTrue(reloaded.isOnShift());
    }

    @Test
    public void startIsRefusedWhileShiftActionsWereNotShown() {
        config = new Configuration(json("{\"driver_actions\":[{\"id\":1,\"rule\":\"before_start_shift\"}]}"));
        StartResult cb = new StartResult();
        updater().startShiftAndWaitForApproval(true, cb);
        assertEquals("blocked 8", cb.result);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void startFromRemoteAfterAnEndedShiftIsOnAfterAReload() {
        ShiftStatusUpdater updater = updater();
        updater.startShiftFromRemote(1);
        updater.endShiftLocally();
        updater.startShiftFromRemote(2);
        assertTrue(updater().isOnShift());
    }

    @Test
    public void endShiftEndsLocallyAndTellsTheServer() {
        List<String> log = new ArrayList<>();
        BringgLog.register((p, tag, m) -> log.add(m));
        ShiftStatusUpdater updater = updater();
        updater.startShiftFromRemote(3);
        updater.currentShift.startTime -= 90 * 60_000L;
        String[] result = new String[1];
        updater.endShift(new EndShiftCallback() {
            public void onEndShiftSuccess() { result[0] = "ok"; }
            public void onEndShiftFailure(int c) { result[0] = "fail"; }
            public void onEndShiftRetryLater() { result[0] = "later"; }
        }, null);
        assertEquals("ok", result[0]);
        assertEquals("end 64", calls.get(0));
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
        assertEquals(77, pending[0].getId());
        updater.startShiftAndNotifyServer(false);
        assertEquals("start 77 dev1 false true", calls.get(0));
    }

    @Test
    public void syncTakesTheServerStatusAndAnOffShiftEndsTheLocalOne() {
        ShiftStatusUpdater updater = updater();
        Shift[] got = new Shift[1];
        GetShiftResultCallback cb = new GetShiftResultCallback() {
            public void onGetShiftStatusResult(Shift s) { got[0] = s; }
            public void onGetShiftStatusFailed(Shift s) { }
        };
        updater.getShiftStatusFromRemote(cb);
        assertEquals("status dev1", calls.get(0));
        assertTrue(got[0].isOn());
        assertEquals(9, kvs.getLong("current_shift_id"));
        statusReply = json("{\"shift\":{\"id\":9,\"start_shift\":\"2026-12-17T08:00:00Z\",\"end_shift\":\"2026-12-17T09:00:00Z\"}}");
        updater.syncShiftStateWithServerForceBypassQueue(cb);
        assertTrue(got[0].isOff());
        assertFalse(updater.isOnShift());
        assertEquals(0, kvs.getLong("current_shift_id"));
    }

    @Test
    public void ackAndHistoryGoToTheShiftsApi() throws JSONException {
        ShiftStatusUpdater updater = updater();
        updater.shiftAck(2, 9, "1", null);
        assertEquals("ack 2 9 1", calls.get(0));
        assertEquals(2, updater.fetchShiftsHistory().get(0).getTasksCompleted());
    }
}
