/*
 * Two outcomes of creating a group task. Success holds the new task, and Failure carries no data.
 */
package evlaria.driver.model.result;

import androidx.annotation.NonNull;

import evlaria.models.tasks.Task;

/** The outcome of merging tasks into one group task. */
public abstract class CreateGroupTaskResult {
    /**
     * The private constructor leaves Success and Failure as the only subclasses.
     */
    private CreateGroupTaskResult() {
    }

    public static final class Success extends CreateGroupTaskResult {
        @NonNull
        private final Task task;

        public Success(@NonNull Task task) {
            this.task = task;
        }

        /** The new group task. */
        @NonNull
        public Task getTask() {
            return task;
        }

        @NonNull
        @Override
        public String toString() {
            // Logs only the id of the group task, so a log line stays short.
            return "Success{taskId=" + task.getId() + '}';
        }
    }

    public static final class Failure extends CreateGroupTaskResult {
        @NonNull
        @Override
        public String toString() {
            return "Failure";
        }
    }
}
