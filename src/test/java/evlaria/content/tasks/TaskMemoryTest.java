/*
 * Follows tasks from the fake server through SdkTaskFetcher and TaskMemoryUpdater into an
 * in-memory map and the database. A task dropped from the server must be removed and reported as
 * cancelled. A single refetched task must be updated, and a cleared memory must be reloaded from
 * the database by init. One proxy acts as both the memory storage and the task provider, so both
 * views share the map `memory`. The state listener routes task removals back into the updater.
 */
package evlaria.content.tasks;

import static org.junit.Assert.*;

import com.google.gson.*;

import evlaria.*;
import evlaria.connection.http.api.*;
import evlaria.content.polling.*;
import evlaria.models.tasks.*;
import evlaria.providers.*;
import evlaria.storage.content.*;
import evlaria.tasks.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.lang.reflect.*;
import java.util.*;
import evlaria.controllers.*;
import evlaria.controllers.task.*;
import evlaria.notifications.*;

@RunWith(RobolectricTestRunner.class)
public class TaskMemoryTest {
    @Rule
    public ApiFixture fx = new ApiFixture();
    final Map<Long, Task> memory = new LinkedHashMap<>();
    /**
     * Any method outside the listed names throws. The test thereby fails if the code under test
     * relies on other storage or provider calls.
     */
    final Object store = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[]{TaskMemoryStorage.class, TaskProvider.class}, (p, m, a) -> {
                switch (m.getName()) {
                    // setTasks replaces the whole map rather than merging into it.
                    case "setTasks": memory.clear(); for (Task t : (List<Task>) a[0]) memory.put(t.getId(), t); return null;
                    case "addTask": memory.put(((Task) a[0]).getId(), (Task) a[0]); return null;
                    case "removeTask": memory.remove((Long) a[0]); return null;
                    case "clearTasks": memory.clear(); return null;
                    case "getTaskById": return memory.get((Long) a[0]);
                    case "getTaskIds": return new ArrayList<>(memory.keySet());
                    default: throw new UnsupportedOperationException(m.getName());
                }
            });
    /**
     * Kept as a field because the listener built in the test calls back into the updater, and that
     * listener must exist before the updater is constructed.
     */
    TaskMemoryUpdater updater;

    @Test
    public void fetchedTasksLandInMemoryAndDbAndRemovedOnesAreCancelled() throws Exception {
        SdkDbStorage db = fx.db();
        BringgTaskStateListener client = new BringgTaskStateListener() {
            public void onTaskListSet() { }
            // Removal notices from the updater's client are passed straight back to the updater as
            // a one-element list.
            public void onTaskRemoved(long id) { updater.onTasksRemoved(Collections.singletonList(id)); }
            public void onActiveTaskCleared(long id) { }
            public void onTaskStarted(Task t) { }
            public void onCurrentTaskResume(Task t) { }
            public void onWayPointCheckIn(Waypoint w) { }
            public void onTaskCheckOutAndNotDone(Task t, long w, long id) { }
        };
        ConfigProvider config = () -> null;
        updater = new TaskMemoryUpdater(client, (TaskProvider) store, new TasksBreaksMemoryStorage(),
                new TaskActionsProvider(config, () -> true,
                        new ClusterTaskActionsProvider(config, (TaskProvider) store)), null, (TaskMemoryStorage) store,
                db, db, "", "", fx.executors);
        TaskRemovedEventHandler removed = new TaskRemovedEventHandler((TaskProvider) store, updater);
        // The fetcher and the updater share the proxy store and the database. Fetch results
        // therefore reach the same map and tables the assertions read.
        SdkTaskFetcher fetcher = new SdkTaskFetcher(() -> true, (TaskProvider) store, new TasksBreaksMemoryStorage(), "", fx.queue, "", fx.api, fx.api, "", db, db,
                updater, removed, () -> true, fx.executors);
        List<String> events = new ArrayList<>();
        updater.registerTaskEventsCallback(new RemoteTaskEventsCallback() {
            public void onNewTask(Task t) { events.add("new " + t.getId()); }
            public void onTaskUpdated(Task t) { events.add("updated " + t.getId()); }
            public void onTaskRemoved(long id) { events.add("removed " + id); }
        });
        task(1, "a");
        task(2, "b");
        // The first fetch must put both tasks in memory and in the database.
        fetcher.retrieveTasksIfAllowed();
        assertEquals(Set.of(1L, 2L), memory.keySet());
        assertEquals(2, db.getTasksJson().size());

        // Removes the second server entry, task 2, by index. Task 1 is renamed, and the open tasks
        // are then fetched again.
        fx.server.tasks.remove(1);
        fx.server.tasks.get(0).addProperty("title", "a2");
        fetcher.getOpenTasks();
        // Cancellation is reported through LiveData, so the test waits until the cancelled list
        // has an entry before checking it.
        ApiFixture.await(() -> !removed.getCancelledTasks().getValue().isEmpty());
        assertEquals(Set.of(1L), memory.keySet());
        assertEquals(1, db.getTasksJson().size());
        assertEquals(2, removed.getCancelledTasks().getValue().get(0).getTask().getId());

        fx.server.tasks.get(0).addProperty("title", "a3");
        fetcher.fetchTask(1);
        assertEquals("a3", memory.get(1L).getTitle());
        // The expected event order holds one "updated" entry, which follows the single-task fetch.
        assertEquals(List.of("new 1", "new 2", "removed 2", "updated 1"), events);

        // With memory wiped, init must rebuild it from the database, including the latest title
        // a3.
        memory.clear();
        updater.init();
        assertEquals(1, updater.getTasksLoadedLiveData().getValue().size());
        assertEquals("a3", memory.get(1L).getTitle());
    }

    private void task(long id, String title) {
        JsonObject task = new JsonObject();
        task.addProperty("id", id);
        task.addProperty("title", title);
        fx.server.tasks.add(task);
    }
}
