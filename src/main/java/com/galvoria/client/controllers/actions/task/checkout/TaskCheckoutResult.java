package com.galvoria.client.controllers.actions.task.checkout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.configuration.TaskActionItem;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;

import java.util.Collection;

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

    /** Actions the driver must still take before the waypoint can be checked out. */
    public static final class RequiredActions extends TaskCheckoutResult {
        @NonNull
        private final Collection<TaskActionItem> requiredActions;

        public RequiredActions(@NonNull Collection<TaskActionItem> requiredActions) {
            this.requiredActions = requiredActions;
        }

        @NonNull
        public Collection<TaskActionItem> getRequiredActions() {
            return requiredActions;
        }
    }

    /** Actions that run by themselves at checkout. */
    public static final class AutoCheckoutActions extends TaskCheckoutResult {
        @NonNull
        private final Collection<TaskActionItem> autoActions;

        public AutoCheckoutActions(@NonNull Collection<TaskActionItem> autoActions) {
            this.autoActions = autoActions;
        }

        @NonNull
        public Collection<TaskActionItem> getAutoActions() {
            return autoActions;
        }
    }

    /** The driver is asked how they leave the waypoint (walking or driving) before the checkout. */
    public static final class SelectTransportation extends TaskCheckoutResult {
        @NonNull
        private final Task task;
        @NonNull
        private final Waypoint waypoint;

        public SelectTransportation(@NonNull Task task, @NonNull Waypoint waypoint) {
            this.task = task;
            this.waypoint = waypoint;
        }

        @NonNull
        public Task getTask() {
            return task;
        }

        @NonNull
        public Waypoint getWaypoint() {
            return waypoint;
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
