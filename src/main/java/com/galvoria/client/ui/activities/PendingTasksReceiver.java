/*
 * Broadcast receiver for the task list screen. While the activity allows pending tasks, it either
 * shows the pending-tasks panel with counts taken from the intent or switches back to the task
 * list.
 */
package com.galvoria.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PendingTasksReceiver extends BroadcastReceiver {
    public final TaskListActivity activity;

    public PendingTasksReceiver(TaskListActivity taskListActivity) {
        this.activity = taskListActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the setting is off, both actions are ignored entirely.
        if (this.activity.isAllowGettingPendingTasksEnabled()) {
            if ("pending_tasks_data".equals(intent.getAction())) {
                // A missing extra defaults to 0, so a broadcast without counts shows zeros.
                this.activity.openPendingTasksDataFragment(true, intent.getIntExtra("being_prepared", 0), intent.getIntExtra("ready", 0), intent.getIntExtra("drivers_in_queue", 0));
            } else if ("action_remove_pending_tasks_data_fragment".equals(intent.getAction())) {
                this.activity.openTaskListFragment();
            }
        }
    }
}
