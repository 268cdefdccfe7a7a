package com.galvoria.client.controllers;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.galvoria.client.R;
import com.galvoria.client.controllers.actions.task.checkout.TaskCheckoutResult;
import com.galvoria.client.controllers.actions.task.start.AppTaskStartResult;
import com.galvoria.client.ui.activities.MultiStepResultCallback;
import com.galvoria.client.ui.activities.TaskListActivity;
import com.galvoria.client.util.Utils;

import callbacks.StartTaskResultCallback;
import evlaria.BringgSDKClient;
import evlaria.content.ResultCallback;
import evlaria.driver.model.result.TaskStartResult;
import evlaria.logging.BringgLog;
import evlaria.models.DoneQuestion;
import evlaria.models.configuration.TaskActionItem;
import evlaria.models.enums.ActionRule;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;
import evlaria.tasks.NoteActionsExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The driver's state as the app drives it: shift, task start, check-in and check-out, the active
 * task and what hangs on it. The actions go to the SDK client; its answers update the task memory.
 */
public class StateManager {

    public static final String TAG = "StateManager";
    /** Preference written when dispatch reports the planning done; cleared once the driver saw it. */
    public static final String PLANNING_DONE_KEY = "planning done";
    public static final String ACTIVE_TASK_ID_KEY = "active task id";
    public static final String ACTIVE_TASK_SHORTCUT_ID = "active_task";

    @NonNull
    public final BringgApp app;

    public StateManager(@NonNull BringgApp app) {
        this.app = app;
    }

    @NonNull
    private BringgSDKClient sdk() {
        return app.getSDKClientInstance();
    }

    public boolean isOnShift() {
        return sdk().isOnShift();
    }

    /** The driver starts the task from the task list, which opens it once started (MultiStepResultCallback kind 2). */
    public void startTask(@NonNull Task task) {
        startTask(task, 1, result -> {
            if (app.resumedActivity instanceof TaskListActivity) {
                new MultiStepResultCallback((TaskListActivity) app.resumedActivity, task).onResult(result);
            } else {
                StartTaskResultCallback.INSTANCE.onResult(result);
            }
        });
    }

    /**
     * A task already started (its start came before the app knew it, or memory holds it started)
     * is only made active here; a task scheduled for a later day, or further ahead than the merchant
     * lets a task start, is not started; otherwise the start goes to the server. The callback gets an {@link AppTaskStartResult}.
     */
    public void startTask(@NonNull Task task, int startMode, @NonNull ResultCallback<? super AppTaskStartResult> callback) {
        BringgLog.info(TAG, "startTask taskId=" + task.getId() + " startMode=" + startMode);
        Task stored = app.getContentManager().getTaskById(task.getId());
        if (task.isStarted() || (stored != null && stored.isStarted())) {
            onTaskStarted(task);
            callback.onResult(new AppTaskStartResult.Success(stored != null ? stored : task));
            return;
        }
        if (isScheduledForLaterDay(task)) {
            callback.onResult(new AppTaskStartResult.Error(TaskStartResult.ErrorCode.TASK_IS_FUTURE));
            return;
        }
        int minutesBefore = app.getConfig().getMinutesBeforeDriverCanStartTask();
        if (minutesBefore > 0 && Utils.getMinutesBeforeDriverCanStartTask(task, minutesBefore) > 0) {
            callback.onResult(new AppTaskStartResult.StartTimeError());
            return;
        }
        sdk().getTaskActions().startTask(task.getId(), result -> {
            if (result != null) {
                onTaskStarted(result);
                callback.onResult(new AppTaskStartResult.Success(result));
            } else {
                callback.onResult(new AppTaskStartResult.Error(TaskStartResult.ErrorCode.REQUEST_FAILED));
            }
        });
    }

    private static boolean isScheduledForLaterDay(@NonNull Task task) {
        long scheduledAt = task.getTimeWillBeLateIfNotStarted();
        if (scheduledAt <= 0) {
            return false;
        }
        Calendar endOfToday = Calendar.getInstance();
        endOfToday.set(Calendar.HOUR_OF_DAY, 23);
        endOfToday.set(Calendar.MINUTE, 59);
        endOfToday.set(Calendar.SECOND, 59);
        return scheduledAt > endOfToday.getTimeInMillis();
    }

    private void onTaskStarted(@NonNull Task task) {
        Task stored = app.getContentManager().getTaskById(task.getId());
        app.getContentManager().setActiveTask(stored != null ? stored : task);
    }

    /**
     * A waypoint already checked in (the check-in came before the app knew it) is only reported to
     * the callback; otherwise the check-in goes to the server. The callback gets the task, or null.
     */
    public void checkIn(@NonNull Task task, long wayPointId, int reason, @NonNull ResultCallback<? super Task> callback) {
        BringgLog.info(TAG, "checkIn taskId=" + task.getId() + " wayPointId=" + wayPointId + " reason=" + reason);
        Waypoint waypoint = task.getWayPointById(wayPointId);
        if (waypoint != null && waypoint.isCheckedIn()) {
            onTaskStarted(task);
            callback.onResult(task);
            return;
        }
        sdk().getWaypointActions().checkIn(task.getId(), wayPointId, callback::onResult);
    }

    /**
     * The actions of the task's configuration for the waypoint: with no rules given, those the
     * waypoint allows now; else those of the given rules that are not done yet.
     */
    @NonNull
    public List<TaskActionItem> getWaypointActions(@NonNull Task task, @NonNull Waypoint waypoint, @NonNull ActionRule... rules) {
        List<TaskActionItem> actions = new ArrayList<>();
        for (TaskActionItem item : app.getConfig().getTaskActions(task)) {
            if (rules.length == 0 ? NoteActionsExecutor.isAllowed(item.getRule(), task, waypoint)
                    : Arrays.asList(rules).contains(item.getRule())
                    && !waypoint.getDoneQuestions().contains(new DoneQuestion(item.getId(), 0, waypoint.getId()))) {
                actions.add(item);
            }
        }
        return actions;
    }

    /**
     * Mandatory actions not taken yet, then the actions that run at checkout, come back to the
     * callback first; else the check-out goes to the server. The callback gets a {@link TaskCheckoutResult}.
     */
    public void checkOut(@NonNull Task task, long wayPointId, int reason, @NonNull ResultCallback<? super TaskCheckoutResult> callback) {
        BringgLog.info(TAG, "checkOut taskId=" + task.getId() + " wayPointId=" + wayPointId + " reason=" + reason);
        Waypoint checkedOut = task.getWayPointById(wayPointId);
        List<TaskActionItem> required = checkedOut == null ? Collections.emptyList()
                : getWaypointActions(task, checkedOut, ActionRule.MANDATORY_AFTER_CHECK_IN, ActionRule.MANDATORY_BEFORE_CHECKOUT);
        List<TaskActionItem> auto = checkedOut == null ? Collections.emptyList()
                : getWaypointActions(task, checkedOut, ActionRule.AUTO_ON_CHECKOUT);
        if (!required.isEmpty() || !auto.isEmpty()) {
            callback.onResult(required.isEmpty() ? new TaskCheckoutResult.AutoCheckoutActions(auto)
                    : new TaskCheckoutResult.RequiredActions(required));
            return;
        }
        sdk().getWaypointActions().checkOut(task.getId(), wayPointId, result -> {
            if (result == null) {
                callback.onResult(new TaskCheckoutResult.Failure(task.getId(), wayPointId));
                return;
            }
            Waypoint next = null;
            for (Waypoint waypoint : result.getWayPoints()) {
                if (!waypoint.isDone()) {
                    next = waypoint;
                    break;
                }
            }
            callback.onResult(new TaskCheckoutResult.Success(result, next));
        });
    }

    /** In route mode with no started task, starts the first task of the route. */
    public void autoStartNextTask(int startMode) {
        if (!app.getConfig().isRouteMode() || app.getContentManager().hasStartedTasks()) {
            return;
        }
        Task next = app.getContentManager().getNextOrActiveTaskInRoute();
        if (next != null) {
            BringgLog.info(TAG, "autoStartNextTask taskId=" + next.getId());
            startTask(next, startMode, StartTaskResultCallback.INSTANCE);
        }
    }

    public void onTaskAdded(@NonNull Task task) {
        sdk().onTaskAdded(task);
        if (AlertManager.shouldShowStartTaskAlert(app.getConfig(), task)) {
            AlertManager.setStartTaskAlert(app, task.getId(), task.getTimeWillBeLateIfNotStarted(),
                    app.getConfig().getTimeToRemindBeforeTaskStart());
        }
    }

    public void onTaskRemoved(long taskId) {
        sdk().onActiveTaskCleared(taskId);
    }

    /** Keeps the active task's id, so it is known again after a restart. */
    public void saveActiveTask(@Nullable Task task) {
        app.getSharedPreferencesWrapper().edit().putLong(ACTIVE_TASK_ID_KEY, task == null ? 0 : task.getId()).apply();
    }

    /** The launcher shortcut opens the active task; without one it is removed. */
    public void updateShortcuts(@Nullable Task task) {
        if (task == null) {
            ShortcutManagerCompat.removeDynamicShortcuts(app, Collections.singletonList(ACTIVE_TASK_SHORTCUT_ID));
            return;
        }
        Intent intent = new Intent(app, TaskListActivity.class).setAction(Intent.ACTION_VIEW).putExtra("taskId", task.getId());
        String label = task.getTitle() != null && !task.getTitle().isEmpty() ? task.getTitle() : "#" + task.getId();
        ShortcutManagerCompat.pushDynamicShortcut(app, new ShortcutInfoCompat.Builder(app, ACTIVE_TASK_SHORTCUT_ID)
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(app, R.drawable.logo_placeholder))
                .setIntent(intent)
                .build());
    }

    public void clearPlanningDoneEvent() {
        app.getSharedPreferencesWrapper().edit().remove(PLANNING_DONE_KEY).apply();
    }

    /** The shift ended: the app lets go of its active task and the planning-done notice. */
    public void endShiftLocally() {
        app.getContentManager().setActiveTask(null);
        clearPlanningDoneEvent();
    }
}
