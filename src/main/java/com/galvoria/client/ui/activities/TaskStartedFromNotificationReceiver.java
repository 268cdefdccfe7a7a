/*
 * Forwards broadcasts about a task started from a notification to the task list activity's intent
 * handler, the same handler ChooseNextOrderReceiver uses; other actions are ignored.
 */
package com.galvoria.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TaskStartedFromNotificationReceiver extends BroadcastReceiver {
    public final TaskListActivity activity;

    public TaskStartedFromNotificationReceiver(TaskListActivity taskListActivity) {
        this.activity = taskListActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ACTION_TASK_STARTED_FROM_NOTIFICATION".equals(intent.getAction())) {
            activity.handleTaskIntent(intent);
        }
    }
}
