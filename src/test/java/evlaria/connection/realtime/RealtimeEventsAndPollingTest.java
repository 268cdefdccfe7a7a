/*
 * Tests two realtime fallbacks without a server. The polling handler fetches open tasks on a timer
 * while realtime reports down and stops once it reports up, with time advanced on the main looper.
 * The event dispatcher routes a shift-ended event to the shift listener and a lean task update to
 * a task fetch, each followed by the app listener. Both tests write into the shared calls list, so
 * every assertion checks order as well as content.
 */
package evlaria.connection.realtime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.*;

import evlaria.connection.http.api.ApiFixture;
import evlaria.connection.realtime.api.*;
import evlaria.content.polling.*;
import evlaria.shift.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.time.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class RealtimeEventsAndPollingTest {
    /**
     * Records each fetch or listener call as a tagged string in the order it happens.
     */
    final List<String> calls = new ArrayList<>();
    /**
     * Read by the proxied realtime object on every call, so flipping it changes what the polling
     * handler sees at its next check.
     */
    boolean realtimeUp;
    /**
     * Records only open-task fetches and single-task fetches; every other fetcher call does
     * nothing.
     */
    final TaskFetcher fetcher = new TaskFetcher() {
        public void retrieveTasksIfAllowed() { }
        public void getOpenTasks() { calls.add("open"); }
        public void getOpenTasksSplayed() { }
        public void fetchTask(long id) { calls.add("task " + id); }
        public void getFutureTasks(FutureTasksListener listener) { }
        public void clear() { }
    };

    @Test
    public void pollsOpenTasksEachMinuteUntilRealtimeIsBack() {
        PollingUserStateProvider user = new PollingUserStateProvider() {
            public boolean isAuthenticated() { return true; }
            public boolean isOnShift() { return true; }
        };
        // The proxy answers every method of ReportableLocationRealTime with the current realtimeUp
        // value.
        ReportableLocationRealTime realTime = ApiFixture.proxy(ReportableLocationRealTime.class, (p, m, a) -> realtimeUp);
        PollingHandler polling = new PollingHandler(() -> fetcher, user, realTime, Looper.getMainLooper());
        // Starts polling twice and advances one minute while realtime is down; the assertion
        // expects exactly two open-task fetches.
        polling.start(PollingRequestType.REQUEST_GET_OPEN_TASKS, false);
        polling.start(PollingRequestType.REQUEST_GET_OPEN_TASKS, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(List.of("open", "open"), calls);
        // Once realtime reports up, three more minutes of looper time add no fetch.
        realtimeUp = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(2, calls.size());
    }

    @Test
    public void shiftEndGoesToTheShiftListenerAndLeanTaskUpdatesAreFetched() throws Exception {
        RealTimeEventDispatcher dispatcher = new RealTimeEventDispatcher((e, d) -> calls.add("app " + e),
                (e, d) -> new TaskEventHandlerListenerGenerator(() -> fetcher).generate().get(0).onTaskUpdated(d),
                new ShiftEventsListener() {
                    public void startShiftFromRemote(long id) { calls.add("start " + id); }
                    public void onShiftEndedFromRemote(long id, String device) { calls.add("end " + id + " " + device); }
                }, r -> calls.add("route"));
        // The shift-ended payload gives shift id 4 and device d1, which reach the shift listener
        // as "end 4 d1".
        dispatcher.onRealTimeEvent("shift:ended", new JSONObject("{\"shift_id\":4,\"device_id\":\"d1\"}"));
        dispatcher.onRealTimeEvent("task:updated", new JSONObject("{\"id\":9}"));
        // Each event goes first to its own handler and then to the app listener: the shift end,
        // then the fetch of task 9 caused by the update.
        assertEquals(List.of("end 4 d1", "app shift:ended", "task 9", "app task:updated"), calls);
    }
}
