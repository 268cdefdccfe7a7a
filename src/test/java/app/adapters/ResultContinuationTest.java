package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.galvoria.client.ui.activities.TaskListActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Date;
import java.util.concurrent.CountDownLatch;

/** The update dialog's Play Store action, the Crashlytics latch and the Remote Config fetch result. */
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
        new ResultContinuation(latch).then(Tasks.forException(new IllegalStateException()));
        assertEquals(0, latch.getCount());
    }

    @Test
    public void cachedFetchResolvesToTheFetchResponse() {
        ConfigFetchHandler.FetchResponse response = new ConfigFetchHandler.FetchResponse(new Date(5), null);
        Task<?> task = new ResultContinuation(response).then((Object) null);
        assertSame(response, task.getResult());
    }
}
