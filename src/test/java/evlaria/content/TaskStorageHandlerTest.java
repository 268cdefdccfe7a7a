/*
 * Checks that queued task writes reach the database once the storage thread runs. Two tasks are
 * saved, and task 5 is also placed in an in-memory map that a proxy TaskProvider serves to the
 * serializer. Four writes are posted to a TaskStorageHandler on its own HandlerThread looper. Only
 * after that looper is idled are the stored tasks read back.
 */
package evlaria.content;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.*;

import evlaria.*;
import evlaria.connection.http.api.ApiFixture;
import evlaria.content.actions.*;
import evlaria.models.tasks.*;
import evlaria.providers.*;
import evlaria.storage.content.*;
import evlaria.storage.kvs.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class TaskStorageHandlerTest {
    /**
     * Backs the proxy from memoryProvider, which only answers getTaskById.
     */
    private final Map<Long, Task> memory = new HashMap<>();

    @Test
    public void taskWritesReachTheDatabaseOnTheStorageThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SdkDbStorage db = new SdkDbStorage(context, new BringgKeyValueStorage(context, new SDKExecutors().mainThread()));
        assertTrue(db.initDB(() -> db, 3, "pw"));
        // Task 5 has one waypoint, 50, carrying one inventory item, 500. The cash update below
        // refers to these ids.
        JSONObject json = new JSONObject("{\"id\":5,\"status\":1,\"way_points\":[{\"id\":50,\"inventory\":[{\"id\":500}]}]}");
        db.saveTask(5, json);
        db.saveTask(6, new JSONObject("{\"id\":6}"));
        SdkTaskSerializer serializer = new SdkTaskSerializer(memoryProvider(), db);
        // Puts a deserialized task 5 where the proxy provider can find it by id.
        memory.put(5L, serializer.deserialize(json));

        HandlerThread thread = new HandlerThread("storage");
        thread.start();
        // Each handler call below is posted to this thread's looper, not run inline.
        TaskStorageHandler handler = new TaskStorageHandler(db, serializer, () -> db, thread.getLooper());
        handler.updateTaskStatus(5, Task.STATUS_STARTED);
        handler.updateCashCollected(50, 500);
        handler.addTaskAlert(5, 2, 1000L);
        handler.removeTask(6);
        // Drains the posted writes. Without this, the assertions would read the database before
        // any update lands.
        shadowOf(thread.getLooper()).idle();

        // removeTask(6) must leave only task 5 stored.
        Task stored = serializer.getStoredTasks().get(0);
        assertEquals(1, serializer.getStoredTasks().size());
        assertEquals(Task.STATUS_STARTED, stored.getStatus());
        // Recording cash collected on waypoint 50 is expected to mark that waypoint paid.
        assertTrue(stored.getWayPointById(50).isPaid());
        assertTrue(db.taskHadAlert(5, 2));
        assertFalse(db.taskHadAlert(5, 3));
        thread.quit();
    }

    private TaskProvider memoryProvider() {
        return ApiFixture.proxy(TaskProvider.class, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getTaskById": return memory.get((Long) a[0]);
                        // Any other lookup fails the test, so the handler under test may only
                        // resolve tasks by id.
                        default: throw new UnsupportedOperationException(m.getName());
                    }
                });
    }
}
