/*
 * Base activity that adds driving-based screen locking and task-start handling on top of
 * CustomBarActivity. When shouldDetectDriving holds on resume, it registers with the app's
 * LockScreenSupervisor and listens for local driving and parking broadcasts. Those broadcasts lock
 * or unlock the app and start or stop speech recognition. The supervisor is unregistered in
 * onPause and the receiver in onStop. Task starts go through canStartTask to the state manager.
 * handleTaskStartResult turns start failures into dialogs, toasts or logs, including a priority
 * dialog whose answer can retry a start or open a task. Most lock-screen callbacks delegate to the
 * supervisor or swap fragments over android.R.id.content.
 */
package com.galvoria.client.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvoria.client.R;
import com.galvoria.client.content.res.BringgResources;
import com.galvoria.client.controllers.LockScreenSupervisor;
import com.galvoria.client.controllers.actions.task.start.AppTaskStartResult;
import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.ui.dialogs.TaskStartByPriorityDialog;
import com.galvoria.client.ui.fragments.BaseLockScreenFragment;
import com.galvoria.client.ui.fragments.LockScreenFragment;
import com.galvoria.client.ui.fragments.UnlockScreenFragment;
import com.galvoria.client.util.NavigationUtil;
import com.galvoria.client.util.Utils;
import com.galvoria.client.util.ui.dialogs.DialogUtil;
import com.galvoria.client.util.ui.toasts.ToastUtil;

import app.callbacks2.ResultForwardingCallback;
import evlaria.content.ResultCallback;
import evlaria.driver.model.result.TaskStartResult;
import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;
import evlaria.models.TaskPriorityEnforcementType;
import evlaria.models.tasks.Task;

public abstract class TaskOverlayActivity extends CustomBarActivity
        implements LockScreenFragment.LockScreenCallback, BaseLockScreenFragment.LockScreenAnalyticsCallback, BaseLockScreenFragment.BaseLockScreenCallback,
        UnlockScreenFragment.UnlockScreenCallback, LockScreenSupervisor.LockScreenFragmentsInteractionCallback, LockScreenSupervisor.LockScreenUiStateListener {

    /**
     * Created once in onCreate and reused across resumes; it is registered under two filters in
     * onResume and removed in onStop.
     */
    public BroadcastReceiver drivingDetectionReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drivingDetectionReceiver = new DrivingDetectionReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When neither lock-while-driving nor voice assistance applies, nothing is registered on
        // resume.
        if (shouldDetectDriving()) {
            getLockScreenSupervisor().register(this, this);
            registerDrivingDetectionReceiver();
            getLockScreenSupervisor().setLockScreenByDrivingState("detectDrivingIfNeeded");
        }
    }

    @Override
    public void onPause() {
        // Unregisters on every pause, even when onResume skipped registration.
        getLockScreenSupervisor().unregister();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The receiver stays registered until onStop, so broadcasts arriving between pause and
        // stop still reach the driving and parking handlers. LocalBroadcastManager ignores a
        // receiver that was never registered.
        unregisterDrivingDetectionReceiver();
    }

    @NonNull
    LockScreenSupervisor getLockScreenSupervisor() {
        return getApp().getLockScreenSupervisor();
    }

    /**
     * Wraps resultCallback in a ResultForwardingCallback built from this activity and the task,
     * then hands the start request to the state manager. startMode is passed through as given.
     */
    public void canStartTask(@NonNull Task taskToStart, int startMode, @NonNull ResultCallback<AppTaskStartResult> resultCallback) {
        getStateManager().startTask(taskToStart, startMode, new ResultForwardingCallback(this, taskToStart, resultCallback));
    }

    /**
     * Marks the task active, shows a toast, and pops one back-stack entry if any exists, such as
     * one added by showRelevantFragment. It then opens TaskActivity with its waypoint shown and
     * runs the start navigation, and it always returns true.
     */
    public boolean onTaskStarted(@NonNull Task task) {
        getContentManager().setActiveTask(task);
        ToastUtil.showToast(this, R.string.task_started_label, Toast.LENGTH_SHORT);
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
        startActivity(new Intent(this, TaskActivity.class).putExtra("show_waypoint", true));
        NavigationUtil.navigateOnTaskStart(this, task);
        return true;
    }

    /**
     * Results matching none of the four checked types are ignored here. An Error is toasted only
     * for TASK_IS_FUTURE and is otherwise just logged.
     */
    public void handleTaskStartResult(@NonNull Task taskToStart, @NonNull AppTaskStartResult appTaskStartResult) {
        if (appTaskStartResult instanceof AppTaskStartResult.StartTimeError) {
            showDialogEarlyForStartTask(taskToStart);
        } else if (appTaskStartResult instanceof AppTaskStartResult.TaskNotCompleted) {
            showDialogIsLinkedTaskAndPreviousNotCompleted();
        } else if (appTaskStartResult instanceof AppTaskStartResult.HigherPriorityTaskStartFound) {
            AppTaskStartResult.HigherPriorityTaskStartFound result = (AppTaskStartResult.HigherPriorityTaskStartFound) appTaskStartResult;
            showTaskStartByPriorityFailed(taskToStart, result.getHigherPriorityTask().getId(), result.getRule());
        } else if (appTaskStartResult instanceof AppTaskStartResult.Error) {
            if (TaskStartResult.ErrorCode.TASK_IS_FUTURE == ((AppTaskStartResult.Error) appTaskStartResult).getErrorCode()) {
                ToastUtil.showToast(this, "Future task can't be started", Toast.LENGTH_LONG);
            } else {
                BringgLog.error(LogTag.TASK_START, "can't start task, error=" + appTaskStartResult);
            }
        }
    }

    /**
     * show relevant dialog for if we want to start a task before we can start it
     *
     * @param taskToStart task to start
     */
    @VisibleForTesting
    public void showDialogEarlyForStartTask(@NonNull Task taskToStart) {
        // Minutes left come from the task and the configured lead time. Above 1 the count is
        // formatted into the message, while 1, 0 or a negative value uses the less-than-a-minute
        // text. For example, 5 yields the formatted message and 1 yields the fixed one.
        final int time_in_minutes_until_can_start_order = Utils.getMinutesBeforeDriverCanStartTask(taskToStart, getConfig().getMinutesBeforeDriverCanStartTask());
        final String message;
        if (time_in_minutes_until_can_start_order > 1) {
            message = BringgResources.INSTANCE.getStringFormat(R.string.message_dialog_early_for_start_task)
                    .with("time_in_minutes_until_can_start_order", time_in_minutes_until_can_start_order).format();
        } else {
            message = BringgResources.INSTANCE.getString(R.string.message_dialog_early_for_start_task_less_one_minute);
        }
        DialogUtil.showAlertMessage(this, message);
    }

    /**
     * show relevant dialog for is a task is linked to another and the previous is not completed
     */
    @VisibleForTesting
    public void showDialogIsLinkedTaskAndPreviousNotCompleted() {
        DialogUtil.showAlertMessage(this, BringgResources.INSTANCE.getString(R.string.message_dialog_linked_task_previous_not_completed));
    }

    /**
     * show a different task start by priority dialog depending on the current higher priority order
     *
     * @param taskToStart  task to start
     * @param higherTaskId the higher active task
     */
    public void showTaskStartByPriorityFailed(@NonNull Task taskToStart, long higherTaskId, @NonNull TaskPriorityEnforcementType taskPriorityEnforcementType) {
        // Showing the dialog fragment on a finishing activity is skipped and logged instead.
        if (isActivityFinishing()) {
            BringgLog.error("TaskOverlayActivity", "trying to show start task by priority dialog after activity state saved, ignoring");
            return;
        }
        TaskStartByPriorityDialog.Companion.newInstance(
                taskToStart.getId(),
                higherTaskId,
                taskPriorityEnforcementType,
                new ResultReceiver(new Handler()) {
                    @Override
                    public void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);
                        // Only RESULT_OK is acted on; other result codes are dropped silently. A
                        // missing task_id reads as -1 and is passed on unchanged.
                        if (resultCode == Activity.RESULT_OK) {
                            String actionKey = resultData.getString("action");
                            long taskId = resultData.getLong("task_id", -1);
                            // An empty or missing action key is logged, and nothing is started.
                            if (TextUtils.isEmpty(actionKey)) {
                                ActionMonitor.getInstance().onError("task_start_priority_dialog",
                                        "task with higher priority dialog shown, but no action found in the bundle when clicking dialog button, taskId=" + taskId);
                                return;
                            }
                            switch (actionKey) {
                                case "start_task":
                                    // The task id from the dialog goes through startTaskById with
                                    // start mode 7.
                                    startTaskById(taskId, 7);
                                    break;
                                case "open_task":
                                    // Opens TaskActivity on that task with the update_current_task
                                    // action and waits for a result under TaskListActivity's
                                    // open-task request code.
                                    startActivityForResult(new Intent(TaskOverlayActivity.this, TaskActivity.class)
                                                    .setAction("update_current_task")
                                                    .putExtra("taskId", taskId)
                                                    .putExtra("show_waypoint", true),
                                            TaskListActivity.REQUEST_CODE_OPEN_TASK);
                                    break;
                                default:
                                    ActionMonitor.getInstance().onError("task_start_priority_dialog",
                                            "task with higher priority dialog shown, but action found in the bundle when clicking dialog button is not supported," +
                                                    " action=" + actionKey);
                            }
                        }
                    }
                })
                .show(getSupportFragmentManager(), "TaskStartByPriorityDialog");
    }

    /**
     * Looks the task up in the content manager, and an unknown id is logged and dropped. A found
     * task is started through canStartTask with a MultiStepResultCallback for this activity and
     * task.
     */
    public void startTaskById(long taskId, int taskStartMode) {
        final Task taskToStart = getContentManager().getTaskById(taskId);
        if (taskToStart == null) {
            ActionMonitor.getInstance().onError("task_start_priority_dialog",
                    "task could not be started after positive button click on priority dialog, taskToStart= null");
            return;
        }
        canStartTask(taskToStart, taskStartMode, new MultiStepResultCallback(this, taskToStart));
    }

    /**
     * Popups are allowed only while the screen is in the foreground and not finishing.
     */
    public boolean allowedShowingPopup() {
        return inForeground && !isActivityFinishing();
    }

    /**
     * True only while on shift with the planning done preference set; that flag defaults to false.
     */
    public boolean planningDoneEventReceived() {
        return getStateManager().isOnShift() && getApp().getSharedPreferencesWrapper()
                .getBoolean("planning done", false);
    }



    @Override
    public void onBackPressed() {
        // A back press is swallowed only when a fragment sits on the back stack while the app is
        // locked. The blocked press is logged and reported as a lock screen event for the next or
        // active task. With an empty back stack, back proceeds normally even while locked.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && getLockScreenSupervisor().isAppLocked()) {
            ActionMonitor.getInstance().onError("TaskOverlayActivity", "back press is locked while app is locked");
            reportLockScreenEvent(getNextOrActiveTask(), 4,
                    1, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void reportLockScreenEvent(Task task, int screenName, int detail, String errorMessage) {
        // Delegates straight to the supervisor, which receives the same task, codes and message.
        getLockScreenSupervisor().reportLockScreenEvent(task, screenName, detail, errorMessage);
    }

    @VisibleForTesting
    public void onParkingDetected(String source) {
        // Unlocking needs both the lock-while-driving config and a foreground screen. Speech
        // recognition stops on every parking event regardless of either.
        if (getConfig().shouldLockScreenDisplayedWhileDriving() && isInForeground()) {
            getLockScreenSupervisor().unlockApplication(getNextOrActiveTask(), source);
        }
        stopSpeechRecognitionService();
    }

    @VisibleForTesting
    public void onDrivingDetected(String source) {
        // Locking goes through lockApplicationIfEnoughTimePassed under the same two conditions.
        // Speech recognition starts on every driving event regardless.
        if (getConfig().shouldLockScreenDisplayedWhileDriving() && isInForeground()) {
            getLockScreenSupervisor().lockApplicationIfEnoughTimePassed(source);
        }
        startSpeechRecognitionService();
    }

    @VisibleForTesting
    public boolean shouldDetectDriving() {
        // Any one of the three flags is enough. Voice assistance alone still enables detection,
        // since the driving and parking handlers start and stop speech recognition even without
        // the lock screen.
        return getConfig().shouldLockScreenDisplayedWhileDriving()
                || getApp().getVoiceAssistancePreference().isEnabled()
                || getApp().getVoiceAssistancePreference().isDialogShouldBeShown();
    }

    @VisibleForTesting
    public void registerDrivingDetectionReceiver() {
        // One receiver is registered under two filters. A single unregisterReceiver call removes
        // both; it runs first, as a resume after a pause without a stop finds it still registered.
        unregisterDrivingDetectionReceiver();
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(drivingDetectionReceiver, new IntentFilter("action_driving_detected"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(drivingDetectionReceiver, new IntentFilter("action_parking_detected"));
    }

    @VisibleForTesting
    public void unregisterDrivingDetectionReceiver() {
        // The receiver is null until onCreate has run.
        if (drivingDetectionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(drivingDetectionReceiver);
        }
    }


    @Override
    public int getAppForegroundState() {
        return getApp().getForegroundState();
    }

    @Override
    public boolean isScreenInForeground() {
        return isInForeground();
    }

    @Nullable
    @Override
    public Task getNextOrActiveTask() {
        // May return null when the route has no next or active task; callers such as onBackPressed
        // pass that on as is.
        return getContentManager().getNextOrActiveTaskInRoute();
    }

    @Override
    public void showUnlockScreen() {
        getLockScreenSupervisor().showUnlockScreen();
    }

    @Override
    public void showLockScreen(@NonNull String tag) {
        getLockScreenSupervisor().showLockScreen(tag);
    }

    @Override
    public void removeFragmentByTag(@NonNull String tag) {
        // An unknown tag is a no-op, so this can be called whether or not the fragment is showing.
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        if (f == null) {
            return;
        }

        removeFragment(f);
    }

    @Override
    public void showRelevantFragment(@NonNull Fragment fragment, @NonNull String tag) {
        // The tag also serves as the back-stack entry name.
        showRelevantFragment(fragment, tag, tag);
    }

    /**
     * Replaces whatever is in the activity's root content view and records the change on the back
     * stack. A back press that is not blocked, or the pop in onTaskStarted, removes it again.
     * commit is asynchronous and throws IllegalStateException once the state has been saved.
     */
    public void showRelevantFragment(@NonNull Fragment fragment, @Nullable String backStackName, @Nullable String tag) {
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(backStackName)
                .replace(android.R.id.content, fragment, tag)
                .commit();
    }

    @Override
    public void dismissUnlockScreen(@NonNull String dismissBy) {
        getLockScreenSupervisor().dismissUnlockScreen(getNextOrActiveTask(), dismissBy);
    }

    public boolean isTaskAvailable(long taskId) {
        // A task counts as available only when it exists locally and the config allows it.
        Task task = getLocalTask(taskId);
        return task != null && getConfig().isAllowed(task);
    }

    /**
     * BroadcastReceiver to wait for motion detection status.
     */
    public class DrivingDetectionReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            String action = intent.getAction();
            // An action-less intent is logged and ignored.
            if (action == null) {
                ActionMonitor.getInstance().onError("TaskOverlayActivity", "drivingDetectionReceiver - onReceive: action is null");
                return;
            }

            // triggered_by may be absent, in which case null is passed on as the source.
            String source = intent.getStringExtra("triggered_by");
            // Actions other than the two registered filters are ignored.
            switch (action) {
                case "action_driving_detected":
                    onDrivingDetected(source);
                    break;
                case "action_parking_detected":
                    onParkingDetected(source);
                    break;
            }
        }
    }

}
