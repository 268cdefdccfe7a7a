/*
 * Defers a task cancellation until a required task action has finished. The activity's
 * pendingActionCallback holds this instance while that action runs, and onActionDone then has the
 * cancel view model cancel using the saved reasons.
 */
package com.galvoria.client.ui.activities;

import com.galvoria.client.ui.actions.OnActionDoneCallback;

import evlaria.models.configuration.TaskActionItem;

public class CancelTaskActionCallback extends OnActionDoneCallback {
    public final TaskActivity activity;
    public final String cancellationReason;
    public final String customReason;

    public CancelTaskActionCallback(TaskActivity activity, TaskActionItem taskActionItem, String cancellationReason, String customReason) {
        super(taskActionItem);
        this.activity = activity;
        this.cancellationReason = cancellationReason;
        this.customReason = customReason;
    }

    @Override
    public void onActionDone() {
        // The pending slot is cleared first, so the activity stops holding this callback once it
        // has run, even if cancelTask does not return normally.
        activity.pendingActionCallback = null;
        activity.cancelTaskViewModel.cancelTask(cancellationReason, customReason);
    }
}
