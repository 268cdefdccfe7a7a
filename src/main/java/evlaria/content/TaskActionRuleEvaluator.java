package evlaria.content;

import androidx.annotation.NonNull;

import evlaria.logging.BringgLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Executor;

/**
 * Tells whether a merchant's action rule allows an action on a task. The rule runs on the
 * computation executor; the answer comes on the main thread, false for a task not found.
 */
public enum TaskActionRuleEvaluator {
    INSTANCE;

    private static final String TAG = "TaskActionRuleEvaluator";

    private SdkTaskSerializer serializer;
    private TaskActionRuleFactory factory;
    private Executor computation;
    private Executor mainThread;

    public void init(@NonNull SdkTaskSerializer serializer, @NonNull TaskActionRuleFactory factory,
                     @NonNull Executor computation, @NonNull Executor mainThread) {
        this.serializer = serializer;
        this.factory = factory;
        this.computation = computation;
        this.mainThread = mainThread;
    }

    public void isAllowed(long taskId, @NonNull String condition, @NonNull ResultCallback<Boolean> callback) {
        computation.execute(() -> {
            boolean allowed = false;
            try {
                JSONObject json = serializer.serialize(taskId);
                allowed = json != null && factory.create(condition).isAllowed(json);
            } catch (JSONException e) {
                BringgLog.error(TAG, "task " + taskId + " not serialized, " + e);
            }
            final boolean result = allowed;
            mainThread.execute(() -> callback.onResult(result));
        });
    }
}
