package callbacks;

import androidx.annotation.Nullable;

import evlaria.content.ResultCallback;
import evlaria.logging.BringgLog;
import evlaria.models.tasks.Task;

/**
 * Result of a check-in replayed by the app itself: it is logged only.
 */
public final class CheckInResultCallback implements ResultCallback<Task> {

    public static final CheckInResultCallback INSTANCE = new CheckInResultCallback();

    private CheckInResultCallback() {
    }

    @Override
    public void onResult(@Nullable Task result) {
        BringgLog.debug("CheckInResultCallback", "check in result: " + (result == null ? "failed" : "task " + result.getId() + " status=" + result.getStatus()));
    }
}
