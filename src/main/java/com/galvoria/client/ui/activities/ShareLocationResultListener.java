/*
 * Reports the outcome of a share-location task back to the task activity. Both paths clear the
 * activity's task reference and hide progress, then give feedback only while the activity is in
 * the foreground.
 */
package com.galvoria.client.ui.activities;

import android.widget.Toast;

import com.galvoria.client.R;
import com.galvoria.client.content.res.BringgResources;
import com.galvoria.client.ui.asyncTasks.ShareLocationTask;
import com.galvoria.client.util.ui.dialogs.SimpleMessageDialog;
import com.galvoria.client.util.ui.toasts.ToastUtil;

public class ShareLocationResultListener implements ShareLocationTask.ShareLocationCallback {

    public final TaskActivity activity;

    public ShareLocationResultListener(TaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShareLocationSuccess() {
        activity.shareLocationTask = null;
        activity.showProgress(false);

        if (activity.isInForeground()) {
            ToastUtil.showToast(activity, "location shared with customer", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onShareLocationFailed(String message) {
        activity.shareLocationTask = null;
        activity.showProgress(false);

        if (activity.isInForeground()) {
            // A null message falls back to the connection error title string.
            if (message == null) {
                message = BringgResources.INSTANCE.getString(R.string.connection_error_title);
            }

            // Showing a dialog fragment can throw IllegalStateException, for example after the
            // activity has saved its state. The exception is caught and printed, and the failure
            // is not shown to the user.
            try {
                SimpleMessageDialog.newInstance(message).show(activity.getSupportFragmentManager(), "error share location");
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
}
