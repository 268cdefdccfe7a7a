/*
 * Holds a request to merge orders into a group task: the task fields plus the order ids. The ids
 * are gathered through the builder, and the built request holds the builder's own list.
 */
package evlaria.tasks;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Merges the driver's orders into one group task, created with the given task fields. */
public class CreateGroupTaskRequest {
    @NonNull
    public final CreateTaskRequest task;
    @NonNull
    public final List<Long> taskIds;

    CreateGroupTaskRequest(@NonNull CreateTaskRequest task, @NonNull List<Long> taskIds) {
        this.task = task;
        this.taskIds = taskIds;
    }

    public static class Builder {
        private final CreateTaskRequest task;
        private final List<Long> taskIds = new ArrayList<>();

        public Builder(@NonNull CreateTaskRequest task) {
            this.task = task;
        }

        /**
         * Appends rather than replaces, so repeated calls add up and duplicate ids are kept.
         */
        public Builder taskIds(@NonNull Collection<Long> taskIds) {
            this.taskIds.addAll(taskIds);
            return this;
        }

        public CreateGroupTaskRequest build() {
            return new CreateGroupTaskRequest(task, taskIds);
        }
    }
}
