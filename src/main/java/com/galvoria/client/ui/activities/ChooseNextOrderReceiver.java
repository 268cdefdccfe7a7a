/*
 * Forwards broadcasts whose action is "choose next order" to the task list activity's intent
 * handler and ignores every other action.
 */
package com.galvoria.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ChooseNextOrderReceiver extends BroadcastReceiver {
    public final TaskListActivity activity;

    public ChooseNextOrderReceiver(TaskListActivity taskListActivity) {
        this.activity = taskListActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the literal means a null action simply fails the check instead of
        // throwing.
        if ("choose next order".equals(intent.getAction())) {
            activity.handleTaskIntent(intent);
        }
    }
}
