/*
 * Runs task, waypoint, cluster, silent-report and rule actions against fx.server, a database from
 * fx.db and an in-memory task map. setUp makes one proxy serve as both task provider and memory
 * storage, so every executor reads and writes the same map. A second proxy records, in order, the
 * listener methods called. task() seeds a task identically into the server, the database and
 * memory. Actions report back later, so checks wait on the callback lists first.
 */
package evlaria.tasks;

import static org.junit.Assert.*;

import android.os.*;

import com.google.gson.*;

import evlaria.*;
import evlaria.connection.http.api.*;
import evlaria.content.*;
import evlaria.content.actions.*;
import evlaria.content.tasks.*;
import evlaria.contents.*;
import evlaria.controllers.*;
import evlaria.controllers.task.*;
import evlaria.location.geofence.*;
import evlaria.models.tasks.*;
import evlaria.providers.*;
import evlaria.storage.content.*;
import evlaria.util.js.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.lang.reflect.*;
import java.util.*;
import evlaria.tasks.cluster.*;

@RunWith(RobolectricTestRunner.class)
public class TaskSideActionsTest {
    @Rule
    public ApiFixture fx = new ApiFixture();
    final Map<Long, Task> memory = new HashMap<>();
    /**
     * Each action's callback appends its task, so the list's size counts finished actions and is
     * what the tests wait on.
     */
    final List<Task> results = new ArrayList<>();
    final List<String> heard = new ArrayList<>();
    SdkDbStorage db;
    TaskProvider tasks;
    ConfigProvider config = () -> null;
    BringgTaskStateListener client;
    TaskActionsProvider provider;
    TaskMemoryUpdater updater;
    SdkTaskSerializer serializer;
    TaskStorageHandler storage;

    @Before
    public void setUp() throws Exception {
        db = fx.db();
        // Answers getTaskById from memory and stores addTask's task by id; every other method does
        // nothing and gives null.
        Object store = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{TaskMemoryStorage.class, TaskProvider.class},
                (p, m, a) -> m.getName().equals("getTaskById") ? memory.get((Long) a[0])
                        : m.getName().equals("addTask") ? memory.put(((Task) a[0]).getId(), (Task) a[0]) : null);
        tasks = (TaskProvider) store;
        client = ApiFixture.proxy(BringgTaskStateListener.class, (p, m, a) -> heard.add(m.getName()) ? null : null);
        provider = new TaskActionsProvider(config, () -> true, new ClusterTaskActionsProvider(config, tasks));
        // The same proxy is passed as provider and as memory storage, so the updater's changes
        // show up in memory.
        updater = new TaskMemoryUpdater(client, tasks, new TasksBreaksMemoryStorage(), provider, null,
                (TaskMemoryStorage) store, db, db, "", "", fx.executors);
        serializer = new SdkTaskSerializer(tasks, db);
        storage = new TaskStorageHandler(db, serializer, () -> db, Looper.getMainLooper());
    }

    /**
     * Puts the same JSON into the server's list, the database under its id, and memory, then
     * returns the in-memory Task.
     */
    Task task(String json) throws Exception {
        fx.server.tasks.add(JsonParser.parseString(json).getAsJsonObject());
        db.saveTask(new JSONObject(json).getLong("id"), new JSONObject(json));
        Task task = new Task(new JSONObject(json));
        memory.put(task.getId(), task);
        return task;
    }

    @Test
    public void clusterCheckInReachesEachClusteredWaypoint() throws Exception {
        Map<Task, Long> clustered = new LinkedHashMap<>();
        clustered.put(task("{\"id\":2,\"user_id\":7,\"status\":2,\"way_points\":[{\"id\":20}]}"), 20L);
        clustered.put(task("{\"id\":3,\"user_id\":7,\"status\":2,\"way_points\":[{\"id\":30}]}"), 30L);
        // The cluster is itself a Task with id -5. It is put in memory so that checkInCluster(-5,
        // …) can find it.
        Task cluster = new Task(-5, new ClusterArea(clustered, false));
        memory.put(-5L, cluster);
        List<List<Task>> answers = new ArrayList<>();
        new ClusterActionsExecutor(() -> true, config, tasks, "", storage, fx.api, fx.api, "",
                updater, client, provider, fx.executors).checkInCluster(-5, answers::add);
        ApiFixture.await(() -> !answers.isEmpty());
        // A single answer lists both clustered tasks, and each task's own waypoint is checked in.
        assertEquals(2, answers.get(0).size());
        assertTrue(memory.get(2L).getWayPointById(20).isCheckedIn());
        assertTrue(memory.get(3L).getWayPointById(30).isCheckedIn());
    }

    @Test
    public void taskIsAcceptedStartedCheckedInAndOutOnTheServer() throws Exception {
        // Two waypoints, so checking out only waypoint 10 leaves the task unfinished and still
        // started.
        task("{\"id\":1,\"user_id\":7,\"status\":1,\"way_points\":[{\"id\":10},{\"id\":11}]}");
        TaskActionsExecutor taskActions = new TaskActionsExecutor(() -> true, config, tasks, client, provider, updater,
                (TaskMemoryStorage) tasks, fx.api, null, storage, () -> null, "", t -> { }, fx.executors);
        WaypointActionsExecutor waypointActions = new WaypointActionsExecutor(() -> true, config, tasks, updater, fx.api,
                fx.api, storage, client, "", provider, "", fx.executors, () -> null, "", "");

        taskActions.acceptTask(1, results::add);
        ApiFixture.await(() -> results.size() == 1);
        assertEquals(Task.STATUS_ACCEPTED, results.get(0).getStatus());
        taskActions.startTask(1, results::add);
        ApiFixture.await(() -> results.size() == 2);
        assertEquals(Task.STATUS_STARTED, fx.server.tasks.get(0).get("status").getAsInt());
        waypointActions.checkIn(1, 10, results::add);
        ApiFixture.await(() -> results.size() == 3);
        assertEquals(Waypoint.STATUS_CHECKED_IN, memory.get(1L).getWayPointById(10).getStatus());
        waypointActions.checkOut(1, 10, results::add);
        ApiFixture.await(() -> results.size() == 4);
        assertTrue(memory.get(1L).getWayPointById(10).isDone());
        assertEquals(Task.STATUS_STARTED, memory.get(1L).getStatus());
        // Acceptance adds no name here. The checkout reports not-done because waypoint 11 is still
        // open.
        assertEquals(List.of("onTaskStarted", "onWayPointCheckIn", "onTaskCheckOutAndNotDone"), heard);
        ApiFixture.await(() -> false);
        assertEquals(Task.STATUS_STARTED, db.getTaskJson(1).getInt("status"));

        // Reports a check-in at the open waypoint 11 without the check-in action. The server logs
        // it as a silent event.
        new TaskSilentReporterProvider(fx.api, () -> true, "", new BringgGeofenceProvider(fx.context, (c, m) -> { }, null, null, () -> true))
                .reportSilentCheckIn(1, 11);
        ApiFixture.await(() -> !fx.server.silentEvents.isEmpty());
        JsonObject event = fx.server.silentEvents.get(0);
        assertEquals("check_in", event.get("event").getAsString());
        assertEquals(11, event.get("way_point_id").getAsLong());

        // Both executors are Runnable::run, so isAllowed answers on the calling thread and the
        // list is filled without waiting.
        TaskActionRuleEvaluator.INSTANCE.init(serializer, new TaskActionRuleFactory(fx.context, new DuktapeJsEvaluator()),
                Runnable::run, Runnable::run);
        List<Boolean> allowed = new ArrayList<>();
        // Holds because the task has two waypoints and its serialized status is 2. The status 4
        // rule fails.
        TaskActionRuleEvaluator.INSTANCE.isAllowed(1, "task.way_points.length == 2 && task.status == 2", allowed::add);
        TaskActionRuleEvaluator.INSTANCE.isAllowed(1, "task.status == 4", allowed::add);
        assertEquals(Arrays.asList(true, false), allowed);
    }
}
