/*
 * Tests the parts around the HTTP executor on their own: how the error callback routes failed
 * responses, location parameters and traffic counting on requests, long-process polling, the
 * persisted request queue across a restart, and the retry policy. Every listener records a string
 * into events, so each assertion checks both which reactions happened and their order.
 */
package evlaria.connection.long_process_request;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.*;
import android.os.*;

import com.google.gson.*;

import evlaria.account.*;
import evlaria.connection.http.api.*;
import evlaria.connection.http.callbacks.*;
import evlaria.connection.http.models.*;
import evlaria.connection.realtime.*;
import evlaria.content.polling.*;
import evlaria.models.*;
import evlaria.models.configuration.*;

import org.json.*;
import traffic.*;
import org.junit.*;
import androidx.lifecycle.*;
import evlaria.connection.services.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class HttpExecutorPartsTest {
    @Rule
    public final ApiFixture api = new ApiFixture();
    /**
     * Shared log of listener reactions, compared as a whole list so that order matters.
     */
    final List<String> events = new ArrayList<>();

    final BringgHttpErrorListener listener = (exception, request) -> events.add("connection " + request.url);

    /**
     * Builds an error callback whose logout API, location hook, task fetcher and app error
     * callback each record a tagged event.
     */
    BringgHttpErrorCallBack errorCallBack() {
        LogoutApi logoutApi = new LogoutApi() {
            public void logout() { events.add("logout"); }
            public void onHttpError401() { events.add("401"); }
        };
        BringgHttpErrorCallBack callBack = new BringgHttpErrorCallBack(logoutApi, () -> events.add("location"), api.executors);
        callBack.setTaskFetcher(new TaskFetcher() {
            public void retrieveTasksIfAllowed() { }
            public void getOpenTasks() { }
            public void getOpenTasksSplayed() { }
            public void clear() { }
            public void fetchTask(long taskId) { events.add("fetch " + taskId); }
            public void getFutureTasks(FutureTasksListener listener) { }
        });
        callBack.setErrorCallback(data -> events.add("app " + data.getPath()));
        return callBack;
    }

    /**
     * Builds a monitor whose configuration turns long-process tracking on or off, and binds its
     * polling to the fixture's ApiManager.
     */
    LongProcessRequestMonitor monitor(boolean enabled) throws Exception {
        Configuration configuration = new Configuration(new JSONObject().put("enable_long_process_request", enabled));
        LongProcessRequestMonitor monitor = new LongProcessRequestMonitor(api.context, context -> null, () -> configuration);
        monitor.initPollingRequest(api.api);
        return monitor;
    }

    @Test
    public void unauthorizedEndsTheSessionAndARejectedTaskIsFetchedAgain() {
        BringgHttpErrorCallBack callBack = errorCallBack();
        callBack.onApiError(new ResponseData(new WrappedResponse(401, "{}"), "/users/me", null));
        callBack.onApiError(new ResponseData(new WrappedResponse(422, "{}"), "/tasks/5/way_points/2", null));
        callBack.onApiError(new ResponseData(new WrappedResponse(400, "{}"), "/locations", null));
        shadowOf(Looper.getMainLooper()).idle();
        // Each error gets its own reaction before being passed on to the app: 401 calls
        // onHttpError401, 422 on /tasks/5/way_points/2 fetches task 5, and 400 on /locations calls
        // the location hook.
        assertEquals(List.of("401", "app /users/me", "fetch 5", "app /tasks/5/way_points/2", "location", "app /locations"), events);
    }

    @Test
    public void requestsCarryTheLastPositionAndLongProcessesArePolledToTheirEnd() throws Exception {
        LongProcessRequestMonitor monitor = monitor(true);
        List<Object> updates = new ArrayList<>();
        monitor.setLongProcessListenerForAllRequests(new LongProcessResponseCallback() {
            public void onProgressUpdate(LongProcessResponse response) { updates.add(response.state); }
            public void onReceive(WrappedResponse response) { updates.add(response.getJsonContent().optJSONObject("result").optInt("done")); }
        });
        // The adapter counts the bytes sent and received by every request, because its condition
        // always returns true.
        NetworkTrafficCallbackAdapter traffic = new NetworkTrafficCallbackAdapter(() -> true);
        BringgLongProcessHttpRequestExecutor http = new BringgLongProcessHttpRequestExecutor(api.context, api.endPoints, listener,
                errorCallBack(), new BringgRetryPolicy(), new BringgNetworkTrafficCallback(traffic, api.connectivity),
                monitor, "device", "android", api.queue, new RequestLocationParams(() -> api.lastLocation));
        // The location is set after the executor is built, so RequestLocationParams reads its
        // supplier when a request is sent and latitude 32.5 reaches the server.
        api.lastLocation = new Location("gps");
        api.lastLocation.setLatitude(32.5);
        api.lastLocation.setLongitude(34.25);

        http.sendAPIPostRequest("/emergency", new JsonObject(), 0);
        assertEquals(32.5, api.server.received.get(0).fields.get("lat").getAsDouble(), 0);
        assertTrue(traffic.getSentBytes() > 0 && traffic.getReceivedBytes() > 0);

        JsonObject process = new JsonObject();
        process.addProperty("success", true);
        process.addProperty("state", LongProcessResponse.STATE_DONE);
        JsonObject result = new JsonObject();
        result.addProperty("done", 9);
        process.add("result", result);
        api.server.longProcesses.put("p1", process);
        // Tracking p1 and advancing the looper by one poll interval lets a single poll find the
        // process already done.
        monitor.track("p1");
        shadowOf(Looper.getMainLooper()).idleFor(LongProcessRequestMonitor.POLL_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
        // The 2 is the state recorded by onProgressUpdate, and the 9 is result.done recorded by
        // onReceive.
        assertEquals(List.of(2, 9), updates);
        // A finished process is dropped from pendingIds.
        assertTrue(monitor.pendingIds.isEmpty());

        LongProcessRequestMonitor off = monitor(false);
        // With the feature off, track adds nothing to pendingIds.
        off.track("p2");
        assertTrue(off.pendingIds.isEmpty());
    }

    @Test
    public void queuedRequestsOutliveARestartWithOneCopyOfEachReadAndAreThenSent() throws Exception {
        // Queues a note POST for task 5 and two identical GET /shift requests, which
        // hasPendingCalls then matches by task id: 5 has one and 55 has none.
        api.queue.requestQueue.add(new WrappedRequest(WrappedRequest.POST, "/tasks/5/notes", "{}", 1, null));
        api.queue.requestQueue.add(new WrappedRequest(WrappedRequest.GET, "/shift", null, 1, null));
        api.queue.requestQueue.add(new WrappedRequest(WrappedRequest.GET, "/shift", null, 1, null));
        assertTrue(api.queue.hasPendingCalls(5));
        assertFalse(api.queue.hasPendingCalls(55));

        RequestQueueExecutor restarted = new RequestQueueExecutor(api.context, new MutableLiveData<>(true), api.connectivity,
                (request, response) -> { }, api.executors);
        // A new executor reloads the persisted queue with two entries, so the duplicate GET is
        // read back only once.
        assertEquals(2, restarted.requestQueue.queue.size());
        assertTrue(restarted.hasPendingCalls(5));
        // The request executor is set before resume so the reloaded requests can be sent, and the
        // test waits until they drain.
        restarted.setRequestExecutor(api.http);
        restarted.resume();
        ApiFixture.await(restarted::isEmpty);
        assertTrue(restarted.isEmpty());
        // A further new executor finds nothing stored, so sent requests are also removed from
        // persistence.
        assertTrue(new RequestQueueExecutor(api.context, new MutableLiveData<>(true), api.connectivity,
                (request, response) -> { }, api.executors).isEmpty());
    }

    @Test
    public void onlyFailuresThatMayPassAreRetried() {
        BringgRetryPolicy policy = new BringgRetryPolicy();
        // Timeouts and 503 are retried, while 404 and a plain IOException are not.
        assertTrue(policy.shouldRetry(new WrappedResponse(new SocketTimeoutException())));
        assertTrue(policy.shouldRetry(new WrappedResponse(503, null)));
        assertFalse(policy.shouldRetry(new WrappedResponse(404, null)));
        assertFalse(policy.shouldRetry(new WrappedResponse(new IOException("reset"))));
        // Backoff doubles between attempts: attempt 1 waits twice as long as attempt 0.
        assertEquals(2 * policy.getBackoffMillis(0), policy.getBackoffMillis(1));
    }
}
