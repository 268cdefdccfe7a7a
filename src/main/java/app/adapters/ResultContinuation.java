/*
 * Wraps one stored value for three callbacks: a dialog action that passes a fixed package name to
 * Utils.startGooglePlayActivity, a continuation that releases a latch, and a success continuation
 * that replays a fetch response. Each casts value, so each works only on an instance built with
 * the matching constructor.
 */
package app.adapters;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.galvoria.client.ui.activities.ShiftAwareActivity;
import com.galvoria.client.util.Utils;
import com.galvoria.client.util.ui.dialogs.IDialogAction;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;

public final class ResultContinuation implements Continuation, SuccessContinuation, IDialogAction {
    public final Object value;

    @Override
    public void onClick() {
        final ShiftAwareActivity shiftAwareActivity = (ShiftAwareActivity) value;
        Objects.requireNonNull(shiftAwareActivity);
        Utils.startGooglePlayActivity(shiftAwareActivity, "com.example.client");
    }

    @Override
    public Object then(Task task) {
        CountDownLatch countDownLatch = (CountDownLatch) value;
        // Counts down whether the task succeeded or failed, so a thread awaiting the latch is
        // released in both cases; returns null.
        countDownLatch.countDown();
        return null;
    }

    @Override
    public Task then(Object obj) {
        // Whatever container arrives, the chained task completes at once with the fetch response
        // captured at construction.
        ConfigFetchHandler.FetchResponse fetchResponse = (ConfigFetchHandler.FetchResponse) value;
        ConfigContainer configContainer = (ConfigContainer) obj;
        return Tasks.forResult(fetchResponse);
    }

    public ResultContinuation(ConfigFetchHandler.FetchResponse fetchResponse) {
        this.value = fetchResponse;
    }

    public ResultContinuation(ShiftAwareActivity shiftAwareActivity) {
        this.value = shiftAwareActivity;
    }

    public ResultContinuation(CountDownLatch countDownLatch) {
        this.value = countDownLatch;
    }
}
