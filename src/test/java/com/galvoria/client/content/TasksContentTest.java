/*
 * Robolectric tests of how the content manager stores, replaces and removes tasks, rebuilds
 * clusters, answers route queries and auto checks out waypoints. Each test builds task JSON
 * through the task and wp helpers and feeds it to the manager. setUp listens for the "task added"
 * and "task updated" local broadcasts and swaps in a status callback, so these lists are filled:
 * broadcasts and added. Broadcasts arrive only once the main looper runs, so tests call drain
 * after an action and before asserting on them.
 */
package com.galvoria.client.content;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.location.*;
import android.os.*;

import androidx.annotation.*;
import androidx.localbroadcastmanager.content.*;

import com.galvoria.client.controllers.*;
import com.galvoria.client.controllers.actions.task.checkout.*;

import evlaria.content.*;
import evlaria.models.tasks.*;

import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class TasksContentTest {
    BringgApp app;
    ContentManager content;
    /**
     * Each entry is "action:taskId", filled by the receiver registered in setUp and emptied by
     * drain.
     */
    final List<String> broadcasts = new ArrayList<>();
    /**
     * Ids passed to onTaskAdded; a task re-added under the same id must not show up here again.
     */
    final List<Long> added = new ArrayList<>();

    @Before
    public void setUp() {
        app = (BringgApp) RuntimeEnvironment.getApplication();
        content = app.getContentManager();
        IntentFilter filter = new IntentFilter("task added");
        filter.addAction("task updated");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getLongExtra falls back to 0 when there is no taskId extra, which is why the add
                // broadcast is expected as "task added:0".
                broadcasts.add(intent.getAction() + ":" + intent.getLongExtra("taskId", 0));
            }
        }, filter);
        // Only additions are recorded; the removal and list-updated hooks do nothing, so the test
        // sees only new tasks.
        app.tasksContentManager.callback = new TaskStatusCallback() {
            public void onTaskAdded(@NonNull Task task) { added.add(task.getId()); }
            public void onTaskRemoved(long taskId) { }
            public void onTaskListUpdated() { }
        };
    }

    /**
     * Stores raw configuration JSON in the SDK key-value storage, so it must run before the tasks
     * that depend on it are added.
     */
    void config(String json) {
        app.getSDKClientInstance().getKeyValueStorage().save("configuration", json);
    }

    /**
     * user_id is fixed at 7 so the task counts as assigned; a task with user_id 0 is rejected, as
     * the second test step shows. For example, task(1, 6, wp(10, 0, 32, null)) gives
     * {"id":1,"status":6,"user_id":7,"way_points":[{...}]}.
     */
    static Task task(long id, int status, String wayPoints) throws Exception {
        return new Task(new JSONObject("{\"id\":" + id + ",\"status\":" + status + ",\"user_id\":7,\"way_points\":[" + wayPoints + "]}"));
    }

    /**
     * Longitude is always 34.0 and the address is built from the latitude, so lat 32 gives "Store
     * 32.0". scheduled_at is left out entirely when null rather than sent as null.
     */
    static String wp(long id, int status, double lat, String scheduledAt) {
        return "{\"id\":" + id + ",\"status\":" + status + ",\"lat\":" + lat + ",\"lng\":34.0,\"address\":\"Store " + lat + "\""
                + (scheduledAt == null ? "" : ",\"scheduled_at\":\"" + scheduledAt + "\"") + "}";
    }

    List<String> drain() {
        // Local broadcasts are posted to the main looper, so it must be idled before the list
        // holds them.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> copy = new ArrayList<>(broadcasts);
        // Clearing after the copy means each drain returns only the broadcasts since the previous
        // call.
        broadcasts.clear();
        return copy;
    }

    @Test
    public void tasksAreKeptAddedReplacedAndRemovedWithBroadcasts() throws Exception {
        content.addTask(task(1, 6, wp(10, 0, 32, null)));
        assertEquals(6, content.getTaskById(1).getStatus());
        assertTrue(drain().contains("task added:0"));
        assertEquals(List.of(1L), added);
        // Same id with status 2 and waypoint 10 at status 1 replaces the stored task, so an update
        // broadcast carrying id 1 is expected and added stays unchanged.
        content.addTask(task(1, 2, wp(10, 1, 32, null)));
        assertTrue(content.getTaskById(1).isStarted());
        // The started-tasks map links task 1 to its waypoint 10.
        assertEquals(Long.valueOf(10), content.getStartedTasksIds().get(1));
        assertTrue(drain().contains("task updated:1"));
        assertEquals(List.of(1L), added);
        // The content manager and the SDK task provider must hand out the same Task instance.
        assertSame(content.getTaskById(1), app.getSDKClientInstance().getTaskProvider().getTaskById(1));
        content.addTask(new Task(new JSONObject("{\"id\":2,\"status\":1,\"user_id\":0,\"way_points\":[{\"id\":20}]}")));
        assertNull("a free task is not allowed", content.getTaskById(2));
        content.removeTask(1);
        assertNull(content.getTaskById(1));
        assertEquals(0, content.getStartedTasksIds().size());
        assertEquals(0, content.getTaskCount());
        // Re-adding task 3 with status 3 and waypoint status 2 is what makes it the active task.
        content.addTask(task(3, 6, wp(30, 0, 32, null)));
        content.addTask(task(3, 3, wp(30, 2, 32, null)));
        assertEquals(3, content.getActiveTask().getId());
    }

    @Test
    public void clustersAreRebuiltAsTasksArrive() throws Exception {
        config("{\"cluster_mode\":true,\"cluster_mode_type\":1,\"cluster_mode_radius\":50,"
                + "\"feature_flags\":{\"use_new_task_clusterer\":true}}");
        // Waypoints 11 and 12 lie 0.05 degrees apart, so one task alone leaves no cluster.
        content.addTask(task(1, 6, wp(11, 0, 32, null) + "," + wp(12, 0, 32.05, null)));
        assertFalse(app.tasksMemoryManager.hasClusterTasks());
        // Waypoint 21 shares the exact spot of waypoint 11, so a single pickup cluster forms that
        // contains waypoint 21, and task 1 is reported as outside it.
        content.addTask(task(2, 6, wp(21, 0, 32, null) + "," + wp(22, 0, 32.09, null)));
        List<Task> clusters = app.tasksMemoryManager.getClusterTasks();
        assertEquals(1, clusters.size());
        assertTrue(clusters.get(0).isPickUp());
        assertNotNull(clusters.get(0).getWayPointById(21));
        assertEquals(1, app.tasksContentManager.getTasksOutsideCluster(1).size());
        // Removing task 2 breaks the only shared spot, so the cluster list must empty again.
        content.removeTask(2);
        assertFalse(app.tasksMemoryManager.hasClusterTasks());
    }

    @Test
    public void queriesAnswerNextOrdersAndTheActiveTask() throws Exception {
        // Task 1 is due at 12:00 and task 2 at 09:00 on the same day, while task 3 has no time;
        // the expected order 2, 1, 3 sorts by time, with the untimed started task last.
        content.addTask(task(1, 6, wp(10, 0, 32, "2030-01-01T12:00:00.000Z")));
        content.addTask(task(2, 6, wp(20, 0, 32, "2030-01-01T09:00:00.000Z")));
        content.addTask(task(3, 2, wp(30, 1, 32, null)));
        List<Long> next = new ArrayList<>();
        for (Task task : app.tasksContentManager.getNextOrders()) next.add(task.getId());
        assertEquals(List.of(2L, 1L, 3L), next);
        assertTrue(content.hasStartedTasks());
        assertEquals(1, app.tasksContentManager.getActiveTasks().size());
        content.setActiveTask(content.getTaskById(3));
        assertEquals(3, content.getActiveTask().getId());
        // setActiveTask also persists the id in shared preferences under ACTIVE_TASK_ID_KEY.
        assertEquals(3, app.getSharedPreferencesWrapper().getLong(StateManager.ACTIVE_TASK_ID_KEY, 0));
        assertEquals(3, content.getNextOrActiveTaskInRoute().getId());
    }

    @Test
    public void autoCheckoutLeavesOnlyFarCheckedInStops() throws Exception {
        config("{\"auto_checkout\":true}");
        // Both waypoints are checked in (status 2); waypoint 11 sits 0.1 degrees of latitude,
        // about 11 km, north of waypoint 10.
        content.addTask(task(1, 3, wp(10, 2, 32, null) + "," + wp(11, 2, 32.1, null)));
        List<Long> checkedOut = new ArrayList<>();
        // The state manager is replaced so checkOut only records the waypoint id instead of
        // calling the server.
        app.stateManager = new StateManager(app) {
            @Override
            public void checkOut(@NonNull Task task, long wayPointId, int reason, @NonNull ResultCallback<? super TaskCheckoutResult> callback) {
                checkedOut.add(wayPointId);
            }
        };
        // The device is placed exactly on waypoint 10, so only the far waypoint 11 should be
        // checked out.
        Location here = new Location("test");
        here.setLatitude(32);
        here.setLongitude(34);
        app.getAppStatusVerifier().verify(here);
        assertEquals(List.of(11L), checkedOut);
    }
}
