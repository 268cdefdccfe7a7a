/*
 * Two outcomes of a cluster action. Success carries the tasks acted on, and Failure carries the id
 * of the cluster task.
 */
package evlaria.driver.model.result;

import androidx.annotation.NonNull;

import evlaria.models.tasks.Task;

import java.util.List;

/** The outcome of finishing the waypoints of a cluster's tasks together. */
public abstract class ClusterActionResult {
    /**
     * Being private, this constructor lets only the nested classes extend the type, so Success and
     * Failure are the only cases to handle.
     */
    private ClusterActionResult() {
    }

    public static final class Success extends ClusterActionResult {
        @NonNull
        public final List<Task> tasks;

        public Success(@NonNull List<Task> tasks) {
            this.tasks = tasks;
        }

        @NonNull
        @Override
        public String toString() {
            // Logs only the number of tasks, not their contents.
            return "Success{tasks=" + tasks.size() + '}';
        }
    }

    public static final class Failure extends ClusterActionResult {
        public final long clusterTaskId;

        public Failure(long clusterTaskId) {
            this.clusterTaskId = clusterTaskId;
        }

        @NonNull
        @Override
        public String toString() {
            return "Failure{clusterTaskId=" + clusterTaskId + '}';
        }
    }
}
