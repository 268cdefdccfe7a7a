/*
 * Timer job that closes a dialog shown over the task list activity and clears the activity's
 * reference to it.
 */
package com.galvoria.client.ui.activities;

import androidx.appcompat.app.AlertDialog;

import java.util.TimerTask;

public class DismissDialogTimerTask extends TimerTask {
    public final TaskListActivity activity;

    public final AlertDialog dialog;

    public DismissDialogTimerTask(TaskListActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // If the dialog was already closed, activeDialog on the activity is left as it is.
        if (dialog.isShowing()) {
            dialog.dismiss();
            activity.activeDialog = null;
        }
    }
}
