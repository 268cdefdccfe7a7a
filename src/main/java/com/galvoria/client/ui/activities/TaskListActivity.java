package com.galvoria.client.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.galvoria.client.R;

import java.util.Timer;

/**
 * The driver's task list. Its top notification line tells of changes made by dispatch.
 */
public class TaskListActivity extends ShiftAwareActivity {
    /** Intent extra: the list was opened because the shift ended. */
    public static final String SHIFT_OFF_FLAG = "shift_off_flag";

    /** Rounds the list's corner once the layout is measured. */
    public static final class LayoutListener {
        public final TaskListActivity taskListActivity;

        public LayoutListener(@NonNull TaskListActivity taskListActivity) {
            this.taskListActivity = taskListActivity;
        }
    }

    @Nullable
    public TextView topNotificationView;
    @Nullable
    public View roundedView;
    /** The dialog shown with a timeout; cleared when the timeout closes it. */
    @Nullable
    public AlertDialog activeDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);
        topNotificationView = findViewById(R.id.top_notification_view);
        roundedView = findViewById(R.id.rounded_view);
    }

    /** Shows the dialog and closes it after the delay if the driver has not. */
    public void showDialogWithTimeout(@NonNull AlertDialog dialog, long timeoutMillis) {
        activeDialog = dialog;
        dialog.show();
        new Timer().schedule(new DismissDialogTimerTask(this, dialog), timeoutMillis);
    }
}
