/*
 * Drives an offered task (status 0, one waypoint) through postpone and then reject with
 * TaskActionsExecutor against fx.server. Postponing must put the id in the server's postponed set
 * yet leave the task listed. Rejecting must empty the server's list and pass the id to the
 * listener's onTaskRemoved. Both actions finish later, so each check first waits with
 * ApiFixture.await.
 */
package evlaria.tasks;

import static org.junit.Assert.*;

import com.google.gson.*;

import evlaria.*;
import evlaria.connection.http.api.*;
import evlaria.content.tasks.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class OfferedTaskActionsTest {
    @Rule
    public ApiFixture fx = new ApiFixture();

    @Test
    public void offeredTaskIsPostponedThenRejectedOnTheServer() throws Exception {
        fx.server.tasks.add(JsonParser.parseString("{\"id\":4,\"status\":0,\"way_points\":[{\"id\":40}]}").getAsJsonObject());
        List<Object> removed = new ArrayList<>();
        // The handler records the first argument of each onTaskRemoved call and gives null for
        // every method; the ternary only forces the add to run.
        BringgTaskStateListener client = ApiFixture.proxy(BringgTaskStateListener.class, (p, m, a) -> m.getName().equals("onTaskRemoved") && removed.add(a[0]) ? null : null);
        TaskMemoryUpdater updater = new TaskMemoryUpdater(client, null, null, null, null, null, null, null, "", "", fx.executors);
        TaskActionsExecutor taskActions = new TaskActionsExecutor(null, null, null, client, null, updater, null, fx.api,
                null, null, null, "", null, fx.executors);

        taskActions.postpone(Collections.singletonList(4L));
        ApiFixture.await(() -> fx.server.postponedTasks.contains(4L));
        assertEquals(1, fx.server.tasks.size());
        taskActions.reject(Collections.singletonList(4L));
        // Waits for the listener's callback, by which point the server's list is expected to be
        // empty too.
        ApiFixture.await(() -> !removed.isEmpty());
        assertTrue(fx.server.tasks.isEmpty());
        assertEquals(4L, removed.get(0));
    }
}
