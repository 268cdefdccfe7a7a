package callbacks;

import androidx.annotation.Nullable;

import evlaria.content.ResultCallback;
import evlaria.logging.BringgLog;
import evlaria.models.tasks.Task;

/**
 * Result of a task start replayed by the app itself: it is logged only.
 */
public final class StartTaskResultCallback implements ResultCallback<Task> {

    public static final StartTaskResultCallback INSTANCE = new StartTaskResultCallback();

    private StartTaskResultCallback() {
    }

    @Override
    public void onResult(@Nullable Task result) {
        BringgLog.debug("StartTaskResultCallback", "start task result: " + (result == null ? "failed" : "task " + result.getId() + " status=" + result.getStatus()));
    }
}
