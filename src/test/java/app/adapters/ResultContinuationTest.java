/*
 * Checks three uses of ResultContinuation, each chosen by its constructor argument. With an
 * activity, onClick starts the store page. With a latch, then counts it down. With a cached fetch
 * response, then resolves to a task holding that same response.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.*;

import com.galvoria.client.ui.activities.*;
import com.google.android.gms.tasks.*;
import com.google.firebase.remoteconfig.internal.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class ResultContinuationTest {
    @Test
    public void updateDialogOpensTheStorePage() {
        TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        new ResultContinuation(activity).onClick();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.client", intent.getDataString());
    }

    @Test
    public void finishedTaskCountsTheLatchDown() {
        CountDownLatch latch = new CountDownLatch(1);
        // The task given is already failed, so reaching zero shows that the countdown does not
        // depend on success.
        new ResultContinuation(latch).then(Tasks.forException(new IllegalStateException()));
        assertEquals(0, latch.getCount());
    }

    @Test
    public void cachedFetchResolvesToTheFetchResponse() {
        ConfigFetchHandler.FetchResponse response = new ConfigFetchHandler.FetchResponse(new Date(5), null);
        // The null argument shows the result comes from the response held by the continuation, not
        // from the input.
        Task<?> task = new ResultContinuation(response).then((Object) null);
        assertSame(response, task.getResult());
    }
}
