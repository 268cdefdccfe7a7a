package com.galvoria.client.controllers.actions.task.checkout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;

/**
 * The outcome of checking out of a waypoint.
 */
public abstract class TaskCheckoutResult {

    private TaskCheckoutResult() {
    }

    /** The waypoint was checked out; the task as it is now, and its next waypoint if one is left. */
    public static final class Success extends TaskCheckoutResult {
        @NonNull
        private final Task task;
        @Nullable
        private final Waypoint nextWaypoint;

        public Success(@NonNull Task task, @Nullable Waypoint nextWaypoint) {
            this.task = task;
            this.nextWaypoint = nextWaypoint;
        }

        @NonNull
        public Task getTask() {
            return task;
        }

        @Nullable
        public Waypoint getNextWaypoint() {
            return nextWaypoint;
        }

        @NonNull
        @Override
        public String toString() {
            return "Success{taskId=" + task.getId() + ", nextWaypointId=" + (nextWaypoint == null ? 0 : nextWaypoint.getId()) + '}';
        }
    }

    /** The checkout was not done (not reached or refused by the server). */
    public static final class Failure extends TaskCheckoutResult {
        public final long taskId;
        public final long wayPointId;

        public Failure(long taskId, long wayPointId) {
            this.taskId = taskId;
            this.wayPointId = wayPointId;
        }

        @NonNull
        @Override
        public String toString() {
            return "Failure{taskId=" + taskId + ", wayPointId=" + wayPointId + '}';
        }
    }
}
