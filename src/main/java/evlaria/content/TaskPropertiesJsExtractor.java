package evlaria.content;

import android.content.Context;

import androidx.annotation.NonNull;

import evlaria.logging.BringgLog;
import evlaria.util.js.DuktapeJsEvaluator;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extracts display properties of a task with a merchant script: the script's body sees the task's
 * JSON as `task` and returns an object whose fields become the properties.
 */
public class TaskPropertiesJsExtractor {
    private static final String TAG = "TaskPropertiesJsExtractor";

    @NonNull
    private final Context context;
    @NonNull
    private final DuktapeJsEvaluator jsEvaluator;

    public TaskPropertiesJsExtractor(@NonNull Context context, @NonNull DuktapeJsEvaluator jsEvaluator) {
        this.context = context.getApplicationContext();
        this.jsEvaluator = jsEvaluator;
    }

    @NonNull
    public Map<String, String> extract(@NonNull String script, @NonNull JSONObject taskJson) {
        Map<String, String> properties = new LinkedHashMap<>();
        String result = jsEvaluator.evaluate("JSON.stringify((function(task){" + script + "})(" + taskJson + "))");
        if (result == null) {
            return properties;
        }
        try {
            JSONObject json = new JSONObject(result);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                properties.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            BringgLog.error(TAG, "script of " + context.getPackageName() + " gave no object: " + result);
        }
        return properties;
    }
}
