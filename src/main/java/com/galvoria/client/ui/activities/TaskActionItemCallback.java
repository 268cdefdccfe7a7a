package com.galvoria.client.ui.activities;

import androidx.annotation.NonNull;

import com.galvoria.client.ui.actions.OnActionDoneCallback;

import evlaria.logging.BringgLog;
import evlaria.models.configuration.TaskActionItem;

/**
 * One waypoint action started from the task screen is done: the waypoint is shown as it now is.
 */
public class TaskActionItemCallback extends OnActionDoneCallback {
    public final TaskActivity activity;

    public TaskActionItemCallback(@NonNull TaskActivity activity, @NonNull TaskActionItem taskActionItem) {
        super(taskActionItem);
        this.activity = activity;
    }

    @Override
    public void onActionDone() {
        BringgLog.info(TaskActivity.TAG, "action done, action=" + taskActionItem);
        activity.pendingActionCallback = null;
        activity.refreshWayPoint();
    }
}
