package evlaria.util.js;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.logging.BringgLog;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Runs the merchant's JavaScript snippets (task properties, action rules) on Mozilla Rhino, in
 * interpreted mode as Android has no class generation. One evaluation at a time.
 */
public class DuktapeJsEvaluator {
    private static final String TAG = "DuktapeJsEvaluator";

    /** The script's last value as a string, or null when it has none or fails. */
    @Nullable
    public synchronized String evaluate(@NonNull String script) {
        Context rhino = Context.enter();
        try {
            rhino.setOptimizationLevel(-1);
            ScriptableObject scope = rhino.initSafeStandardObjects();
            Object result = rhino.evaluateString(scope, script, "task-script", 1, null);
            if (result == null || result instanceof org.mozilla.javascript.Undefined || result == Scriptable.NOT_FOUND) {
                return null;
            }
            return Context.toString(result);
        } catch (RuntimeException e) {
            BringgLog.error(TAG, "script failed: " + e.getMessage());
            return null;
        } finally {
            Context.exit();
        }
    }
}
