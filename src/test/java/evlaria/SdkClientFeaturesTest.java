/*
 * End-to-end feature tests of the SDK client against the fake server from DriverOnServerTest,
 * sharing its app, client and server. They cover polling while realtime is down, realtime events,
 * location reports on shift, long-running requests, task list listeners, task actions, login,
 * session restore, logout and revoked sessions, push registration, and environment settings. Most
 * steps are asynchronous, so ApiFixture.await polls a condition before each assertion.
 */
package evlaria;

import static org.junit.Assert.*;
import static evlaria.location.home.HomeBaseTest.fix;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;

import com.galvoria.client.ui.activities.*;
import com.galvoria.client.ui.login.*;

import com.google.gson.*;

import evlaria.connection.enums.*;
import evlaria.connection.http.api.*;
import evlaria.connection.http.callbacks.*;
import evlaria.connection.realtime.api.*;
import evlaria.content.polling.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.util.*;

import server.*;
import android.app.*;
import android.os.*;
import evlaria.connection.long_process_request.*;
import java.util.concurrent.*;
import org.json.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SdkClientFeaturesTest extends DriverOnServerTest {

    /**
     * Logs in, then starts a shift; used by tests that need the driver on shift.
     */
    void onShift() throws Exception {
        logIn();
        startShift();
    }

    @Test
    public void j13_disconnectedRealtimePollsOpenTasksUntilItConnectsAndTheNewOrderIsAnnounced() throws Exception {
        onShift();
        // Waits for the first /tasks fetch, so task 4, added afterwards, can only arrive through
        // the polling that follows.
        ApiFixture.await(() -> server.received.stream().anyMatch(r -> r.path.equals("/tasks")));
        server.tasks.add(JsonParser.parseString("{\"id\":4,\"status\":1,\"user_id\":7,\"way_points\":[{\"id\":40}]}").getAsJsonObject());
        RealTimeConnectionEventCallback realtime = client.createRealTimeConnectionCallback();
        // Losing realtime schedules polling for open tasks as PollingHandler messages, keyed by
        // the ordinal of the request type.
        realtime.onRealTimeDisconnected();
        ApiFixture.await(() -> client.getTaskProvider().getTaskById(4) != null);
        assertNotNull(client.getTaskProvider().getTaskById(4));
        NotificationManager notifications = client.context.getSystemService(NotificationManager.class);
        // The new-task notification uses the task id, 4, as its notification id.
        ApiFixture.await(() -> Shadows.shadowOf(notifications).getNotification(4) != null);
        Intent tap = Shadows.shadowOf(Shadows.shadowOf(notifications).getNotification(4).contentIntent).getSavedIntent();
        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class, tap).setup().get();
        // Tapping the notification opens the task list, which forwards to the task with a taskId
        // extra.
        assertEquals(4, Shadows.shadowOf(list).getNextStartedActivity().getLongExtra("taskId", 0));
        PollingHandler polling = (PollingHandler) client.getPollingService();
        assertTrue(polling.hasMessages(PollingRequestType.REQUEST_GET_OPEN_TASKS.ordinal()));
        realtime.onRealTimeConnected();
        // Reconnecting removes the pending poll messages.
        assertFalse(polling.hasMessages(PollingRequestType.REQUEST_GET_OPEN_TASKS.ordinal()));
    }

    @Test
    public void j13_realtimeRunBreakAndFloatingInventoryEventsReachTheirKeepers() throws Exception {
        onShift();
        server.floatingInventory.add(JsonParser.parseString("{\"id\":1,\"serial\":\"S1\"}").getAsJsonObject());
        // Events are fed straight to the realtime callback, bypassing any socket.
        RealTimeEventCallback events = client.realTimeConnection.eventCallback;
        events.onRealTimeEvent("run:updated", new JSONObject("{\"id\":3,\"start_time\":\"2026-12-18T08:00:00Z\"}"));
        events.onRealTimeEvent("break:updated", new JSONObject("{\"id\":4,\"title\":\"Lunch\"}"));
        // The floating inventory event carries no data, so the client has to fetch the items,
        // including serial S1, from the server.
        events.onRealTimeEvent("floating_inventory:updated", new JSONObject());
        ApiFixture.await(() -> client.tasksBreaksStorage.getBreakById(4) != null && client.floatingInventoryData.getItemsBySerial("S1").size() == 1);
        assertTrue(client.runDataProvider.isRunStarted(3));
        events.onRealTimeEvent("break:removed", new JSONObject("{\"id\":4}"));
        ApiFixture.await(() -> client.tasksBreaksStorage.getBreakById(4) == null);
        assertNull(client.tasksBreaksStorage.getBreakById(4));
    }

    @Test
    public void j14_locationsAreReportedOnlyOnShift() throws Exception {
        logIn();
        // Before the shift starts nothing is sent. After it starts, the newest report carries the
        // newest fix, 32.2.
        client.uploadPendingLocationHistory(fix(32.1, 34.8));
        assertTrue(server.locationReports.isEmpty());
        onShift();
        client.uploadPendingLocationHistory(fix(32.2, 34.8));
        ApiFixture.await(() -> !server.locationReports.isEmpty());
        JsonObject sent = server.locationReports.get(server.locationReports.size() - 1);
        assertEquals(32.2, sent.getAsJsonArray("locations").get(0).getAsJsonObject().get("lat").getAsDouble(), 1e-6);
    }

    @Test
    public void j23_theLongProcessActionsAreHandedOutOnlyWhenTheConfigurationEnablesThem() throws Exception {
        // Until the configuration enables long-running requests, asking for their holder throws.
        try {
            client.getLongProcessActionsHolder();
            fail();
        } catch (RuntimeException expected) {
            assertFalse(client.isEnableLongProcessRequest());
        }
        // Turning the flag on in the server configuration takes effect only once logIn fetches the
        // configuration again.
        server.configuration.addProperty("enable_long_process_request", true);
        logIn();
        ApiFixture.await(client::isEnableLongProcessRequest);
        assertNotNull(client.getLongProcessActionsHolder());
    }

    @Test
    public void j23_theAppNotifiesTheDriverWhenALongProcessIsDone() throws Exception {
        server.configuration.addProperty("enable_long_process_request", true);
        logIn();
        ApiFixture.await(client::isEnableLongProcessRequest);
        // p2 is stored on the server as done and successful. Advancing the main looper by one poll
        // interval lets the monitor's poll run.
        server.longProcesses.put("p2", JsonParser.parseString("{\"success\":true,\"state\":2,\"result\":{}}").getAsJsonObject());
        client.longProcessRequestMonitor.track("p2");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(
                LongProcessRequestMonitor.POLL_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
        ShadowNotificationManager notifications = Shadows.shadowOf(
                app.getSystemService(NotificationManager.class));
        // The notification id is the hash code of the process id.
        ApiFixture.await(() -> notifications.getNotification("p2".hashCode()) != null);
        assertEquals("Your request is done",
                notifications.getNotification("p2".hashCode()).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void j25_taskListListenersHearFetchedTasks() throws Exception {
        logIn();
        // A one-element array so the lambda can change the count.
        int[] changes = {0};
        client.registerTaskListChangedListener(() -> changes[0]++);
        server.tasks.add(JsonParser.parseString("{\"id\":5,\"status\":1,\"way_points\":[{\"id\":50}]}").getAsJsonObject());
        client.getTaskFetcher().getOpenTasks();
        ApiFixture.await(() -> changes[0] > 0);
        assertTrue(changes[0] > 0);
    }

    @Test
    public void j27_aTaskActionThroughTheFacadeReachesTheServer() throws Exception {
        server.tasks.add(JsonParser.parseString("{\"id\":4,\"status\":1,\"user_id\":7,\"way_points\":[{\"id\":40}]}").getAsJsonObject());
        logIn();
        client.getTaskFetcher().getOpenTasks();
        ApiFixture.await(() -> client.getTaskProvider().getTaskById(4) != null);
        // Accepting through the client's facade moves the task's status on the server from 1 to 6.
        client.getTaskActions().accept(List.of(4L));
        ApiFixture.await(() -> server.tasks.get(0).get("status").getAsInt() == 6);
        assertEquals(6, server.tasks.get(0).get("status").getAsInt());
    }

    @Test
    public void loginAppliesTheCredentials() throws Exception {
        assertFalse(client.isLoggedIn());
        logIn();
        assertTrue(client.isAuthenticated());
        assertTrue(client.isLoggedIn());
        assertEquals(7, client.getCurrentUser().getId());
        // The user id 7 is stored under the "userId" key, and logout later resets it to 0.
        assertEquals(7, client.getKeyValueStorage().getLong("userId"));
        // Login also reports the shift with a device id and fetches the configuration.
        ApiFixture.await(() -> server.received.stream().anyMatch(r -> r.path.startsWith("/shift?device_id=")));
        assertTrue(server.received.stream().anyMatch(r -> r.path.equals("/configuration")));
    }

    @Test
    public void theNextStartRestoresTheSession() throws Exception {
        logIn();
        // A second init with the same app parts builds a client that restores the stored session
        // without logging in again.
        BringgSDKClient restarted = (BringgSDKClient) LeanBringgSDKFactory.init(app, app.taskProvider,
                app.contentManager, app, app, app, app);
        assertTrue(restarted.isAuthenticated());
        assertTrue(restarted.isLoggedIn());
        assertEquals(Boolean.TRUE, restarted.isLoggedInLiveData().getValue());
        assertEquals(7, restarted.getCurrentUser().getId());
    }

    @Test
    public void logoutOffShiftSignsOutAndClearsTheSession() throws Exception {
        logIn();
        client.logout();
        // The logged-in state reaches its observers two main-thread hops after the session is cleared.
        ApiFixture.await(() -> !server.signOuts.isEmpty() && Boolean.FALSE.equals(client.isLoggedInLiveData().getValue()));
        assertFalse(client.isLoggedIn());
        assertEquals(Long.valueOf(7), server.signOuts.get(0));
        assertFalse(client.isAuthenticated());
        assertEquals(0, client.getKeyValueStorage().getLong("userId"));
        assertEquals(Boolean.FALSE, client.isLoggedInLiveData().getValue());
    }

    @Test
    public void aSessionTheServerEndedLogsOutToTheLoginScreen() throws Exception {
        logIn();
        // The server now rejects the current token, so the configuration refresh fails as
        // unauthenticated. The client then logs out, clears the user id and starts LoginActivity
        // from the application.
        server.revokedTokens.add(server.users.get(0).get("authentication_token").getAsString());
        client.refreshConfiguration();
        ApiFixture.await(() -> !client.isLoggedIn());
        assertFalse(client.isAuthenticated());
        assertEquals(0, client.getKeyValueStorage().getLong("userId"));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushRegistrationReachesTheServerForTheUser() throws Exception {
        String[] answer = new String[1];
        client.registerToPushNotificationService("token-1", "fcm", new ResponseCallback() {
            @Override
            public void onError(int status, int code, String message) {
                answer[0] = message;
            }
        });
        // Before login the error callback runs before the call returns, with a message saying the
        // driver is not logged in.
        assertTrue(answer[0].contains("not logged in"));
        logIn();
        // After login a null callback is accepted, and the server receives the user id 7 with the
        // token.
        client.registerToPushNotificationService("token-1", "fcm", null);
        ApiFixture.await(() -> !server.pushRegistrations.isEmpty());
        assertEquals(7, server.pushRegistrations.get(0).get("user_id").getAsLong());
        assertEquals("token-1", server.pushRegistrations.get(0).get("push_token").getAsString());
    }

    @Test
    public void serverEnvironmentAndRegionAreChosenAndKeptOverLogout() throws Exception {
        logIn();
        client.setEnvironment(BringgEnvironment.STAGING);
        client.setRegion("eu");
        client.logout();
        ApiFixture.await(() -> !client.isLoggedIn());
        assertEquals(BringgEnvironment.STAGING, client.getEnvironment());
        assertEquals("eu", client.getRegion());
        // Environment and region survive logout, and the selected server URL still points at the
        // fake server.
        assertEquals(server.url(), client.getSelectedServerConfig().getUrl());
    }
}
