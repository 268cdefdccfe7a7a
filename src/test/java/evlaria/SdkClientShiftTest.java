/*
 * Tests the SDK client's shift lifecycle on Robolectric against the test server that the base
 * class provides. Each test logs in and starts a shift by asking the server for approval. It then
 * runs the ShiftForegroundService that the client asked for by hand, and checks client state, live
 * data and the server's shift and ack records. Client callbacks append short strings to the shared
 * events list, and the helpers poll that list with ApiFixture.await to learn when an asynchronous
 * step has finished. startShift must come before endShift and the remote-end calls, since those
 * read client.getShift() and server.shifts.
 */
package evlaria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import evlaria.connection.http.api.*;
import evlaria.shift.*;

import java.util.*;

import android.content.*;

import evlaria.services.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import server.*;

@RunWith(RobolectricTestRunner.class)
public class SdkClientShiftTest extends DriverOnServerTest {
    /**
     * Ordered record of callback answers such as "started", "server on=false" or "ended". The
     * helpers wait on what it contains, so a test that starts a second shift must clear it first.
     * Otherwise the old "started" entry would satisfy the wait at once.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Every test begins logged in, which also queues the login's own shift sync ahead of later
        // requests.
        logIn();
    }

    /** The answer comes after those of the requests queued before it (the login's own shift sync). */
    void syncWithServer() {
        // Records the server's view as "server on=true" or "server on=false", or records "sync
        // failed".
        client.syncLocalShiftStateWithServer(new GetShiftResultCallback() {
            @Override public void onGetShiftStatusResult(Shift shift) { events.add("server on=" + shift.isOn()); }
            @Override public void onGetShiftStatusFailed(Shift shift) { events.add("sync failed"); }
        });
    }

    /**
     * Only "started" is waited for. The other entries show which answer arrived when a start goes
     * wrong.
     */
    StartShiftCallback startCallback() {
        return new StartShiftCallback() {
            @Override public void onShiftStarted() { events.add("started"); }
            @Override public void onShiftStartFailed(int code) { events.add("failed " + code); }
            @Override public void onShiftStartFailedWithOptionToForceNewShift(boolean route, int code) { events.add("force " + code); }
        };
    }

    /** Runs the shift foreground service the client asked for; it reports back to the client. */
    void runShiftService() throws Exception {
        // The client asks for the service asynchronously, so this waits until the shadow
        // application has recorded a start of ShiftForegroundService.
        ApiFixture.await(() -> shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent().getClassName().equals(ShiftForegroundService.class.getName())));
        Intent intent;
        // getNextStartedService takes the recorded starts in order, so this loop skips other
        // services' intents until it reaches the shift service's intent. Null means the queue ran
        // out, and the assertNotNull below reports that.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(ShiftForegroundService.class.getName()));
        assertNotNull(intent);
        // Robolectric does not run started services itself, so the service is built from the
        // client's intent and run through onCreate and then onStartCommand with flags 0 and
        // startId 1.
        Robolectric.buildService(ShiftForegroundService.class, intent).create().startCommand(0, 1);
        // The service reports back by filling shiftLiveData, which marks the start as complete.
        ApiFixture.await(() -> client.shiftLiveData().getValue() != null);
    }

    /** Started waiting for the server's approval, then run by the shift service, as the app starts it. */
    @Override
    public void startShift() throws Exception {
        client.startShiftAndWaitForApproval(false, startCallback());
        ApiFixture.await(() -> events.contains("started"));
        runShiftService();
        // Because this sync's answer comes after those already queued, waiting for a "server"
        // entry below also waits out the earlier sync answers.
        syncWithServer();
        ApiFixture.await(() -> events.get(events.size() - 1).startsWith("server"));
        // The start's other answers (the shift service's sync) come before the test goes on.
        ApiFixture.awaitClientIdle(client);
    }

    void endShift() throws Exception {
        client.endShift(new EndShiftCallback() {
            @Override public void onEndShiftSuccess() { events.add("ended"); }
            @Override public void onEndShiftFailure(int code) { events.add("end failed " + code); }
            @Override public void onEndShiftRetryLater() { events.add("retry"); }
        });
        // The callback and the isShiftActive value are set separately, so both are awaited before
        // the test continues.
        ApiFixture.await(() -> events.contains("ended"));
        ApiFixture.await(() -> Boolean.FALSE.equals(client.isShiftActive().getValue()));
    }

    @Test
    public void theShiftServiceStartsTheShiftTimeWorkOnce() throws Exception {
        // An array so the listener lambda can change the count.
        int[] started = {0};
        client.setOnShiftStartedListener(() -> started[0]++);
        startShift();
        assertTrue(client.shiftLogicStarted);
        assertEquals(1, started[0]);
        assertEquals(client.getShift().getId(), client.shiftLiveData().getValue().getId());
        assertEquals(Boolean.TRUE, client.isShiftActive().getValue());
        // Clears the published shift so that a second publish by the service run below would show
        // up.
        client.shiftMutableLiveData.setValue(null);
        client.foregroundServiceManager.startShiftService();
        // A second start of the service (startId 2) must neither republish the shift nor call the
        // started listener again; the asserts that follow check both.
        Robolectric.buildService(ShiftForegroundService.class, shadowOf(app)
                .getNextStartedService()).create().startCommand(0, 2);
        ApiFixture.await(() -> false);
        assertNull(client.shiftLiveData().getValue());
        assertEquals(1, started[0]);
    }

    @Test
    public void endShiftEndsItOnTheServerAndLocally() throws Exception {
        startShift();
        // Seeds one local break (id 3) so the test can see that ending the shift empties the break
        // storage.
        client.tasksBreaksStorage.setBreaks(java.util.Collections.singletonList(new evlaria.models.Break(new org.json.JSONObject("{\"id\":3}"))));
        endShift();
        ApiFixture.await(() -> client.tasksBreaksStorage.getBreaks().isEmpty());
        // The server's record of the first shift must now have an end time.
        assertTrue(server.shifts.get(0).end > 0);
        assertFalse(client.isOnShift());
        assertEquals(Boolean.FALSE, client.isShiftActive().getValue());
    }

    @Test
    public void theAppsAutoCheckoutJoinsEveryShift() throws Exception {
        startShift();
        // The app's status verifier listener must join the location manager while on shift and
        // leave it when the shift ends, and it must join again on the next start.
        assertTrue(client.locationManager.listeners.contains(app.statusVerifierListener));
        endShift();
        assertFalse(client.locationManager.listeners.contains(app.statusVerifierListener));
        // Required before the second start, whose wait on "started" would otherwise pass at once.
        events.clear();
        startShift();
        assertTrue(client.locationManager.listeners.contains(app.statusVerifierListener));
    }

    @Test
    public void aRemoteEndOfThisShiftEndsItAndAnotherShiftIdIsAcked() throws Exception {
        startShift();
        long id = client.getShift().getId();
        client.setOnShiftEndedListener(() -> events.add("remote end"));
        // An end notice for a different shift id (id + 1) must leave this shift running. It only
        // produces one ack, of type 5.
        client.onShiftEndedFromRemote(id + 1, "");
        ApiFixture.await(() -> server.acks.size() == 1);
        assertEquals(5, server.acks.get(0).get("type").getAsInt());
        assertTrue(client.isOnShift());
        // The matching id ends the shift, fires the ended listener and sends a second ack, of type
        // 1.
        client.onShiftEndedFromRemote(id, "");
        ApiFixture.await(() -> events.contains("remote end"));
        ApiFixture.await(() -> server.acks.size() == 2);
        assertEquals(1, server.acks.get(1).get("type").getAsInt());
        assertFalse(client.isOnShift());
    }

    @Test
    public void shiftEndTearsDownTheShiftTimeWork() throws Exception {
        startShift();
        // Marks the shift ended on the server as well, so that any sync done during the local
        // teardown agrees.
        server.shifts.get(0).end = System.currentTimeMillis();
        client.onShiftEnded();
        ApiFixture.await(() -> client.shiftLiveData().getValue() == null);
        assertFalse("logic", client.shiftLogicStarted);
        assertEquals(Boolean.FALSE, client.isShiftActive().getValue());
        assertFalse("on shift", client.isOnShift());
        // The first service stopped must be the shift foreground service.
        assertEquals(ShiftForegroundService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void syncFollowsAShiftTheServerEnded() throws Exception {
        startShift();
        // Only the server ends the shift here; the client learns of it through the sync below.
        server.shifts.get(0).end = System.currentTimeMillis();
        events.clear();
        syncWithServer();
        // The list was just cleared, so the wait needs a non-empty list whose last entry is the
        // server's answer.
        ApiFixture.await(() -> !events.isEmpty() && events.get(events.size() - 1).startsWith("server"));
        assertEquals("server on=false", events.get(events.size() - 1));
        assertFalse(client.isOnShift());
        ApiFixture.await(() -> client.shiftLiveData().getValue() == null);
        assertNull(client.shiftLiveData().getValue());
    }

    @Test
    public void shiftStateAndHistoryReachTheCaller() throws Exception {
        startShift();
        assertEquals(server.shifts.get(0).id, client.getShift().getId());
        endShift();
        events.clear();
        startShift();
        // Two shifts were started and one ended, so the history holds both, and the live data
        // carries the second shift's id.
        List<Shift> history = client.fetchShiftsHistory();
        assertEquals(2, history.size());
        assertTrue(client.isOnShift());
        assertEquals(server.shifts.get(1).id, client.shiftLiveData().getValue().getId());
    }
}
