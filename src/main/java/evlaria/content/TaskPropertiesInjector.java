package evlaria.content;

import androidx.annotation.NonNull;

import evlaria.logging.BringgLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Gives a task the properties a merchant script extracts from it. The script runs on the
 * computation executor; the caller gets the properties on the main thread.
 */
public enum TaskPropertiesInjector {
    INSTANCE;

    private static final String TAG = "TaskPropertiesInjector";

    private SdkTaskSerializer serializer;
    private TaskPropertiesJsExtractor extractor;
    private Executor computation;
    private Executor mainThread;

    public void init(@NonNull SdkTaskSerializer serializer, @NonNull TaskPropertiesJsExtractor extractor,
                     @NonNull Executor computation, @NonNull Executor mainThread) {
        this.serializer = serializer;
        this.extractor = extractor;
        this.computation = computation;
        this.mainThread = mainThread;
    }

    public void injectProperties(long taskId, @NonNull String script, @NonNull ResultCallback<Map<String, String>> callback) {
        computation.execute(() -> {
            Map<String, String> properties = Collections.emptyMap();
            try {
                JSONObject json = serializer.serialize(taskId);
                if (json != null) {
                    properties = extractor.extract(script, json);
                }
            } catch (JSONException e) {
                BringgLog.error(TAG, "task " + taskId + " not serialized, " + e);
            }
            final Map<String, String> result = properties;
            mainThread.execute(() -> callback.onResult(result));
        });
    }
}
