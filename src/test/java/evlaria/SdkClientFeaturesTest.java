package evlaria;

import static org.junit.Assert.*;

import android.content.*;
import android.location.*;

import com.galvoria.client.ui.activities.*;

import com.google.gson.*;

import evlaria.connection.http.api.*;
import evlaria.connection.realtime.api.*;
import evlaria.content.polling.*;
import evlaria.shift.*;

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

    void onShift() throws Exception {
        logIn();
        client.startShiftAndWaitForApproval(false, new StartShiftCallback() {
            public void onShiftStarted() { }
            public void onShiftStartFailed(int responseCode) { fail("" + responseCode); }
            public void onShiftStartFailedWithOptionToForceNewShift(boolean pretending, int responseCode) { fail("" + responseCode); }
        });
        ApiFixture.await(client::isOnShift);
        assertTrue(client.isOnShift());
    }

    static Location fix(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void j13_disconnectedRealtimePollsOpenTasksUntilItConnectsAndTheNewOrderIsAnnounced() throws Exception {
        onShift();
        ApiFixture.await(() -> server.received.stream().anyMatch(r -> r.path.equals("/tasks")));
        server.tasks.add(JsonParser.parseString("{\"id\":4,\"status\":1,\"user_id\":7,\"way_points\":[{\"id\":40}]}").getAsJsonObject());
        RealTimeConnectionEventCallback realtime = client.createRealTimeConnectionCallback();
        realtime.onRealTimeDisconnected();
        ApiFixture.await(() -> client.getTaskProvider().getTaskById(4) != null);
        assertNotNull(client.getTaskProvider().getTaskById(4));
        NotificationManager notifications = client.context.getSystemService(NotificationManager.class);
        ApiFixture.await(() -> Shadows.shadowOf(notifications).getNotification(4) != null);
        Intent tap = Shadows.shadowOf(Shadows.shadowOf(notifications).getNotification(4).contentIntent).getSavedIntent();
        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class, tap).setup().get();
        assertEquals(4, Shadows.shadowOf(list).getNextStartedActivity().getLongExtra("taskId", 0));
        PollingHandler polling = (PollingHandler) client.getPollingService();
        assertTrue(polling.hasMessages(PollingRequestType.REQUEST_GET_OPEN_TASKS.ordinal()));
        realtime.onRealTimeConnected();
        assertFalse(polling.hasMessages(PollingRequestType.REQUEST_GET_OPEN_TASKS.ordinal()));
    }

    @Test
    public void j13_realtimeRunBreakAndFloatingInventoryEventsReachTheirKeepers() throws Exception {
        onShift();
        server.floatingInventory.add(JsonParser.parseString("{\"id\":1,\"serial\":\"S1\"}").getAsJsonObject());
        RealTimeEventCallback events = client.realTimeConnection.eventCallback;
        events.onRealTimeEvent("run:updated", new JSONObject("{\"id\":3,\"start_time\":\"2026-12-18T08:00:00Z\"}"));
        events.onRealTimeEvent("break:updated", new JSONObject("{\"id\":4,\"title\":\"Lunch\"}"));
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
        try {
            client.getLongProcessActionsHolder();
            fail();
        } catch (RuntimeException expected) {
            assertFalse(client.isEnableLongProcessRequest());
        }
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
        server.longProcesses.put("p2", JsonParser.parseString("{\"success\":true,\"state\":2,\"result\":{}}").getAsJsonObject());
        client.longProcessRequestMonitor.track("p2");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(
                LongProcessRequestMonitor.POLL_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
        ShadowNotificationManager notifications = Shadows.shadowOf(
                app.getSystemService(NotificationManager.class));
        ApiFixture.await(() -> notifications.getNotification("p2".hashCode()) != null);
        assertEquals("Your request is done",
                notifications.getNotification("p2".hashCode()).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void j25_taskListListenersHearFetchedTasks() throws Exception {
        logIn();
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
        client.getTaskActions().accept(List.of(4L));
        ApiFixture.await(() -> server.tasks.get(0).get("status").getAsInt() == 6);
        assertEquals(6, server.tasks.get(0).get("status").getAsInt());
    }
}
