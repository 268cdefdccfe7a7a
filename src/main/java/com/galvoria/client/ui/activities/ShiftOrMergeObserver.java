/*
 * Observes one of two LiveData streams for TaskListActivity, selected by the int passed in. Type 0
 * receives a Boolean on-shift flag and calls onShiftStart or onShiftEnd. Any other type receives
 * the CreateGroupTaskResult of a merge request. DialogActionHandler registers it with type 1 after
 * showing progress.
 */
package com.galvoria.client.ui.activities;

import androidx.lifecycle.Observer;

import com.galvoria.client.R;
import com.galvoria.client.content.res.BringgResources;
import com.galvoria.client.controllers.AlertManager;
import com.galvoria.client.util.ui.dialogs.DialogUtil;

import evlaria.driver.model.result.CreateGroupTaskResult;

public final class ShiftOrMergeObserver implements Observer {
    public final int type;
    public final TaskListActivity activity;

    public ShiftOrMergeObserver(TaskListActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        switch (type) {
            case 0:
                Boolean onShift = (Boolean) value;
                // The Boolean is unboxed here, so a null emission throws NullPointerException.
                if (onShift) {
                    activity.onShiftStart();
                } else {
                    activity.onShiftEnd();
                }
                return;
            default:
                CreateGroupTaskResult result = (CreateGroupTaskResult) value;
                // Progress stops before the result is checked, so it ends on both outcomes.
                activity.getApp().stopProgress();
                // Only CreateGroupTaskResult.Success adds the new group task's id to the displayed
                // alerts and turns multi-selection off. Any other variant, or null, shows the
                // merge-failed alert instead.
                if (result instanceof CreateGroupTaskResult.Success) {
                    AlertManager.addTaskToDisplayedAlerts(((CreateGroupTaskResult.Success) result).getTask().getId());
                    activity.disableMultiSelection();
                } else {
                    DialogUtil.showAlert(activity, null,
                            BringgResources.INSTANCE.getString(R.string.multi_select_merge_failed));
                }
        }
    }
}
