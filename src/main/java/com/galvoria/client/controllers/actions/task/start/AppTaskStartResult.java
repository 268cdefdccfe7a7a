package com.galvoria.client.controllers.actions.task.start;

import androidx.annotation.NonNull;

import evlaria.driver.model.result.TaskStartResult;
import evlaria.models.TaskPriorityEnforcementType;
import evlaria.models.tasks.Task;

/**
 * The outcome of the driver starting a task.
 */
public abstract class AppTaskStartResult {

    private AppTaskStartResult() {
    }

    /** The task is started. */
    public static final class Success extends AppTaskStartResult {
        @NonNull
        private final Task task;

        public Success(@NonNull Task task) {
            this.task = task;
        }

        @NonNull
        public Task getTask() {
            return task;
        }

        @NonNull
        @Override
        public String toString() {
            return "Success{taskId=" + task.getId() + '}';
        }
    }

    /** It is too early to start the task. */
    public static final class StartTimeError extends AppTaskStartResult {
    }

    /** A task linked before this one is not completed yet. */
    public static final class TaskNotCompleted extends AppTaskStartResult {
    }

    /** A task of higher priority waits; the rule tells whether this one may start anyway. */
    public static final class HigherPriorityTaskStartFound extends AppTaskStartResult {
        @NonNull
        private final Task higherPriorityTask;
        @NonNull
        private final TaskPriorityEnforcementType rule;

        public HigherPriorityTaskStartFound(@NonNull Task higherPriorityTask, @NonNull TaskPriorityEnforcementType rule) {
            this.higherPriorityTask = higherPriorityTask;
            this.rule = rule;
        }

        @NonNull
        public Task getHigherPriorityTask() {
            return higherPriorityTask;
        }

        @NonNull
        public TaskPriorityEnforcementType getRule() {
            return rule;
        }
    }

    /** The SDK did not start the task. */
    public static final class Error extends AppTaskStartResult {
        @NonNull
        private final TaskStartResult.ErrorCode errorCode;

        public Error(@NonNull TaskStartResult.ErrorCode errorCode) {
            this.errorCode = errorCode;
        }

        @NonNull
        public TaskStartResult.ErrorCode getErrorCode() {
            return errorCode;
        }

        @NonNull
        @Override
        public String toString() {
            return "Error{errorCode=" + errorCode + '}';
        }
    }
}
