package evlaria.content;

import android.content.Context;

import androidx.annotation.NonNull;

import evlaria.util.js.DuktapeJsEvaluator;

/**
 * Extracts display properties of a task with a merchant script.
 */
public class TaskPropertiesJsExtractor {
    public TaskPropertiesJsExtractor(@NonNull Context context, @NonNull DuktapeJsEvaluator jsEvaluator) {
    }
}
