/*
 * Keeps the task list screen in step with task broadcasts. List updates and additions trigger a
 * full refresh. A single-task update looks the task up by id and passes it to the task list
 * fragment. A suggest-orders broadcast only sets a flag on the activity.
 */
package com.galvoria.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import evlaria.logging.BringgLog;
import evlaria.models.tasks.Task;

public class TaskUpdateReceiver extends BroadcastReceiver {
    public final TaskListActivity activity;

    public TaskUpdateReceiver(TaskListActivity taskListActivity) {
        this.activity = taskListActivity;
    }

    @Override
    public void onReceive(Context context, @NonNull Intent intent) {
        String action = intent.getAction();
        if ("task list updated".equals(action)) {
            this.activity.refreshTaskList();
        } else if ("task added".equals(action)) {
            this.activity.refreshTaskList();
        } else if ("task updated".equals(action)) {
            // The default of -1 marks a missing extra; any negative id is treated as absent and
            // logged.
            long taskId = intent.getLongExtra("taskId", -1L);
            if (taskId < 0L) {
                BringgLog.error("TaskListActivity", "got task update broadcast with no task id");
                return;
            }
            Task task = activity.getContentManager().getTaskById(taskId);
            // An id that is not found in memory is logged and dropped, with no refresh as a
            // fallback.
            if (task == null) {
                BringgLog.error("TaskListActivity", "got task update broadcast but task can't be found in memory, taskId=" + taskId);
                return;
            }
            activity.taskListFragment.onTaskUpdated(task);
        } else if ("ACTION_SUGGEST_ORDERS".equals(action)) {
            this.activity.suggestOrders = true;
        }
    }
}
