/*
 * Two outcomes of ungrouping a group task. Both carry the group task's id, so a caller can tell
 * which group the outcome belongs to.
 */
package evlaria.driver.model.result;

import androidx.annotation.NonNull;

/** The outcome of splitting a group task back into its tasks. */
public abstract class UnGroupTaskResult {
    /**
     * The private constructor leaves Success and Failure as the only subclasses.
     */
    private UnGroupTaskResult() {
    }

    public static final class Success extends UnGroupTaskResult {
        public final long groupTaskId;

        public Success(long groupTaskId) {
            this.groupTaskId = groupTaskId;
        }

        @NonNull
        @Override
        public String toString() {
            // Success and Failure print the same id field and differ only by prefix.
            return "Success{groupTaskId=" + groupTaskId + '}';
        }
    }

    public static final class Failure extends UnGroupTaskResult {
        public final long groupTaskId;

        public Failure(long groupTaskId) {
            this.groupTaskId = groupTaskId;
        }

        @NonNull
        @Override
        public String toString() {
            return "Failure{groupTaskId=" + groupTaskId + '}';
        }
    }
}
