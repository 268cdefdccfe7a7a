/*
 * Observes two unrelated LiveData streams, picked by the constructor. For a ShiftAwareActivity
 * (type 0), each LocationState is passed on to onLocationStateChanged. For a TaskActivity (type
 * 1), each UnGroupTaskResult hides the progress indicator. A success then finishes the activity,
 * and any other result shows the cancel-group-failed alert.
 */
package com.galvoria.client.ui.activities;

import androidx.lifecycle.Observer;

import com.galvoria.client.R;
import com.galvoria.client.content.res.BringgResources;
import com.galvoria.client.ui.viewmodels.LocationState;
import com.galvoria.client.util.ui.dialogs.DialogUtil;

import evlaria.driver.model.result.UnGroupTaskResult;

public final class ShiftOrUngroupObserver implements Observer {
    public final int type;
    public final Object target;

    public ShiftOrUngroupObserver(ShiftAwareActivity target) {
        this.type = 0;
        this.target = target;
    }

    public ShiftOrUngroupObserver(TaskActivity target) {
        this.type = 1;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        switch (type) {
            case 0:
                ShiftAwareActivity activity = (ShiftAwareActivity) target;
                LocationState locationState = (LocationState) value;
                activity.onLocationStateChanged(locationState);
                return;
            default:
                TaskActivity taskActivity = (TaskActivity) target;
                UnGroupTaskResult result = (UnGroupTaskResult) value;
                // Progress is hidden first, so it clears whether the ungroup succeeded or not.
                taskActivity.showProgress(false);
                // Only UnGroupTaskResult.Success counts as success. Every other variant, and null,
                // shows the alert and keeps the activity open.
                if (result instanceof UnGroupTaskResult.Success) {
                    taskActivity.finish();
                    return;
                } else {
                    DialogUtil.showAlert(taskActivity, null, BringgResources.INSTANCE.getString(R.string.cancel_group_failed));
                    return;
                }
        }
    }
}
