package com.galvoria.client.controllers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.galvoria.client.R;
import com.galvoria.client.ui.activities.TaskListActivity;
import com.galvoria.client.util.NotificationUtil;

import java.util.HashSet;
import java.util.Set;

import evlaria.logging.BringgLog;
import evlaria.models.configuration.Configuration;
import evlaria.models.tasks.Task;

/**
 * The task alarms: the reminder to accept a task and the reminder to start it before it is late.
 * Each alarm sends a broadcast to the app's alarm receiver with the task id.
 */
public final class AlertManager {

    public static final String TAG = "AlertManager";
    public static final String ACTION_ACCEPT_TASK_ALERT = "accept task alert";
    public static final String ACTION_START_TASK_ALERT = "start task alert";
    public static final String START_TASK_REMINDER_TAG = "start_task_reminder_alert";

    /** The tasks the driver has already been alerted to, or that need no "new task" alert. */
    public static final Set<Long> displayedAlerts = new HashSet<>();

    private AlertManager() {
    }

    public static void addTaskToDisplayedAlerts(long taskId) {
        displayedAlerts.add(taskId);
    }

    /**
     * A reminder is set for a task not started yet, due in the future, when the configuration asks
     * for reminders.
     */
    public static boolean shouldShowStartTaskAlert(@NonNull Configuration config, @NonNull Task task) {
        return config.getTimeToRemindBeforeTaskStart() > 0 && !task.isStarted()
                && task.getTimeWillBeLateIfNotStarted() > System.currentTimeMillis();
    }

    /**
     * Sets the start reminder at {@code remindBefore} milliseconds before the task would be late.
     */
    public static void setStartTaskAlert(@NonNull Context context, long taskId, long lateTime, long remindBefore) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long alertTime = Math.max(System.currentTimeMillis(), lateTime - remindBefore);
        BringgLog.debug(TAG, "start task alert set - taskId:" + taskId + " at:" + alertTime);
        alarmManager.set(AlarmManager.RTC_WAKEUP, alertTime, pendingIntent(context, ACTION_START_TASK_ALERT, taskId));
    }

    public static void cancelAcceptTaskAlert(@NonNull Context context, long taskId) {
        cancel(context, ACTION_ACCEPT_TASK_ALERT, taskId);
    }

    public static void cancelAllTaskAlarms(@NonNull Context context, long taskId) {
        cancel(context, ACTION_ACCEPT_TASK_ALERT, taskId);
        cancel(context, ACTION_START_TASK_ALERT, taskId);
    }

    private static void cancel(@NonNull Context context, @NonNull String action, long taskId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent = pendingIntent(context, action, taskId);
        alarmManager.cancel(intent);
        intent.cancel();
    }

    /** A start alarm that went off posts the reminder; tapped, it starts the task from the task list. */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long taskId = intent.getLongExtra("taskId", 0);
            NotificationUtil.notify(context, START_TASK_REMINDER_TAG, context.getString(R.string.start_task_reminder),
                    new Intent(context, TaskListActivity.class).setAction(ACTION_START_TASK_ALERT).putExtra("taskId", taskId),
                    Task.formatIdAsInteger(taskId), NotificationCompat.PRIORITY_HIGH);
        }
    }

    @NonNull
    private static PendingIntent pendingIntent(@NonNull Context context, @NonNull String action, long taskId) {
        Intent intent = new Intent(context, AlarmReceiver.class).setAction(action).putExtra("taskId", taskId);
        return PendingIntent.getBroadcast(context, Task.formatIdAsInteger(taskId), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
