/*
 * Deferred action that starts a task through the task list screen's state manager and then cancels
 * that task's start reminder notification.
 */
package com.galvoria.client.ui.activities;

import com.galvoria.client.ui.interfaces.OnShiftExecutable;
import com.galvoria.client.util.NotificationUtil;

import evlaria.models.tasks.Task;

public final class StartTaskAction implements OnShiftExecutable {
    public final TaskListActivity activity;

    public final Task task;
    public final long taskId;

    public StartTaskAction(TaskListActivity taskListActivity, Task task, long taskId) {
        this.activity = taskListActivity;
        this.task = task;
        this.taskId = taskId;
    }

    @Override
    public final void execute() {
        activity.getStateManager().startTask(task);
        // The reminder is identified by the int form of taskId from Task.formatIdAsInteger,
        // together with the tag string.
        NotificationUtil.cancelNotification(activity, Task.formatIdAsInteger(taskId), "start_task_reminder_alert");
    }
}
