package callbacks;

import androidx.annotation.NonNull;

import com.galvoria.client.controllers.actions.task.start.AppTaskStartResult;

import evlaria.content.ResultCallback;
import evlaria.logging.BringgLog;

/**
 * Result of a task start replayed by the app itself: it is logged only.
 */
public final class StartTaskResultCallback implements ResultCallback<AppTaskStartResult> {

    public static final StartTaskResultCallback INSTANCE = new StartTaskResultCallback();

    private StartTaskResultCallback() {
    }

    @Override
    public void onResult(@NonNull AppTaskStartResult result) {
        BringgLog.debug("StartTaskResultCallback", "start task result: " + result);
    }
}
