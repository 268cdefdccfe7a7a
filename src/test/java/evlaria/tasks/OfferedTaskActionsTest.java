package evlaria.tasks;

import static org.junit.Assert.*;

import com.google.gson.JsonParser;

import evlaria.BringgTaskStateListener;
import evlaria.connection.http.api.ApiFixture;
import evlaria.content.tasks.TaskMemoryUpdater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.*;

/** An offered task answered "not now" stays offered; a rejected one leaves the driver. */
@RunWith(RobolectricTestRunner.class)
public class OfferedTaskActionsTest {
    @Rule
    public ApiFixture fx = new ApiFixture();

    @Test
    public void offeredTaskIsPostponedThenRejectedOnTheServer() throws Exception {
        fx.server.tasks.add(JsonParser.parseString("{\"id\":4,\"status\":0,\"way_points\":[{\"id\":40}]}").getAsJsonObject());
        List<Object> removed = new ArrayList<>();
        BringgTaskStateListener client = (BringgTaskStateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{BringgTaskStateListener.class},
                (p, m, a) -> m.getName().equals("onTaskRemoved") && removed.add(a[0]) ? null : null);
        TaskMemoryUpdater updater = new TaskMemoryUpdater(client, null, null, null, null, null, null, null, "", "", fx.executors);
        TaskActionsExecutor taskActions = new TaskActionsExecutor(null, null, null, client, null, updater, null, fx.api,
                null, null, null, "", null, fx.executors);

        taskActions.postpone(Collections.singletonList(4L));
        ApiFixture.await(() -> fx.server.postponedTasks.contains(4L));
        assertEquals(1, fx.server.tasks.size());
        taskActions.reject(Collections.singletonList(4L));
        ApiFixture.await(() -> !removed.isEmpty());
        assertTrue(fx.server.tasks.isEmpty());
        assertEquals(4L, removed.get(0));
    }
}
