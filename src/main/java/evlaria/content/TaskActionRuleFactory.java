package evlaria.content;

import android.content.Context;

import androidx.annotation.NonNull;

import evlaria.util.js.DuktapeJsEvaluator;

import org.json.JSONObject;

/**
 * Makes the action rules a merchant writes as a JavaScript condition over `task` (the task's JSON),
 * for the actions whose rule is USE_RULE_FACTORY.
 */
public class TaskActionRuleFactory {

    /** A condition over a task: true when the action is allowed. */
    public interface TaskActionRule {
        boolean isAllowed(@NonNull JSONObject taskJson);
    }

    @NonNull
    private final Context context;
    @NonNull
    private final DuktapeJsEvaluator jsEvaluator;

    public TaskActionRuleFactory(@NonNull Context context, @NonNull DuktapeJsEvaluator jsEvaluator) {
        this.context = context.getApplicationContext();
        this.jsEvaluator = jsEvaluator;
    }

    @NonNull
    public TaskActionRule create(@NonNull String condition) {
        // A rule that fails to run or gives no value does not allow the action.
        return taskJson -> "true".equals(jsEvaluator.evaluate(
                "(function(task){return !!(" + condition + ");})(" + taskJson + ")"));
    }
}
