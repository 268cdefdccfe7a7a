/*
 * Acts as one Kotlin Function1 for four different dialog results, picked by the constructor used.
 * Type 0 forwards a form back-press choice to ShiftAwareActivity, and type 1 opens the camera or
 * gallery for a photo action. Type 2 runs a required task action before cancelling a task, and any
 * other type merges the selected tasks into a group. The primary and secondary fields hold the
 * constructor arguments untyped, and invoke casts them back by type. A mismatched pair therefore
 * fails with ClassCastException. Every branch except type 0 returns Unit.INSTANCE.
 */
package com.galvoria.client.ui.activities;

import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.ui.actions.PhotoActionSelectionDialog;
import com.galvoria.client.ui.actions.viewmodels.CancelTaskViewModel;
import com.galvoria.client.ui.dialogs.FormBackPressDialog;
import com.galvoria.client.ui.dialogs.MergeTasksConfirmDialog;
import com.galvoria.client.util.WayPointActionHandler;

import evlaria.actions.ActionData;
import evlaria.models.configuration.TaskActionItem;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;
import evlaria.tasks.CreateGroupTaskRequest;
import evlaria.tasks.CreateTaskRequest;

import java.util.Collection;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DialogActionHandler implements Function1 {
    /**
     * Branch selector fixed by the constructor, from 0 to 3; invoke handles every value other than
     * 0, 1 and 2 as the merge case.
     */
    public final int type;
    public final Object primary;
    public final Object secondary;

    public DialogActionHandler(ShiftAwareActivity primary, FormBackPressDialog secondary) {
        this.type = 0;
        this.primary = primary;
        this.secondary = secondary;
    }

    public DialogActionHandler(TaskActivity primary, ActionData secondary) {
        this.type = 1;
        this.primary = primary;
        this.secondary = secondary;
    }

    public DialogActionHandler(TaskActivity primary, CancelTaskViewModel.CancelTaskResult.RequiredActions secondary) {
        this.type = 2;
        this.primary = primary;
        this.secondary = secondary;
    }

    public DialogActionHandler(TaskListActivity primary, Collection secondary) {
        this.type = 3;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final Object invoke(Object value) {
        // The value is the dialog's output, and its expected class depends on the branch. It is a
        // FormBackPressDialog.DialogAction, a PhotoActionSelectionDialog.DialogAction, a
        // TaskActionItem or a MergeTasksConfirmDialog.DialogAction.
        switch (type) {
            case 0:
                return ShiftAwareActivity.onFormBackPressDialogAction((ShiftAwareActivity) primary, (FormBackPressDialog) secondary, (FormBackPressDialog.DialogAction) value);
            case 1:
                TaskActivity activity = (TaskActivity) primary;
                ActionData actionData = (ActionData) secondary;
                PhotoActionSelectionDialog.DialogAction photoAction = (PhotoActionSelectionDialog.DialogAction) value;
                // Any photo action other than CAMERA or GALLERY starts nothing and still returns
                // Unit.
                switch (photoAction) {
                    case CAMERA:
                        WayPointActionHandler.startCameraActivityForResult(activity, actionData);
                        return Unit.INSTANCE;
                    case GALLERY:
                        WayPointActionHandler.startGalleryActivityForResult(activity, actionData);
                        return Unit.INSTANCE;
                    default:
                        return Unit.INSTANCE;
                }
            case 2:
                TaskActivity taskActivity = (TaskActivity) primary;
                CancelTaskViewModel.CancelTaskResult.RequiredActions requiredActions = (CancelTaskViewModel.CancelTaskResult.RequiredActions) secondary;
                TaskActionItem taskActionItem = (TaskActionItem) value;

                // The reasons chosen in the cancel flow travel inside the callback built below, so
                // they are applied only after the task action completes.
                final String cancellationReason = requiredActions.getCancellationReason();
                final String customReason = requiredActions.getCustomReason();

                // A missing local task or waypoint is only reported to ActionMonitor with both
                // ids, and in that case the cancellation is never started.
                final Task task = taskActivity.getLocalTask(taskActivity.taskId);
                if (task == null) {
                    ActionMonitor.getInstance().onError("TaskActivity", "task is null, task_id = " + taskActivity.taskId + " way_point_id = " + taskActivity.wayPointId + ", taskActionItem=" + taskActionItem);
                } else {
                    final Waypoint waypoint = taskActivity.getWayPoint();
                    if (waypoint == null) {
                        ActionMonitor.getInstance().onError("TaskActivity", "waypoint is null, task_id = " + taskActivity.taskId + " way_point_id = " + taskActivity.wayPointId + ", taskActionItem=" + taskActionItem);
                    } else {
                        // The callback is stored on the activity as well as passed in, so
                        // CancelTaskActionCallback can clear this same pendingActionCallback slot
                        // when it fires.
                        taskActivity.pendingActionCallback = new CancelTaskActionCallback(taskActivity, taskActionItem, cancellationReason, customReason);
                        taskActivity.executeTaskAction(waypoint, true, taskActivity.pendingActionCallback, taskActivity.actionsConfiguration.getActionItems(), taskActionItem, task, true);
                    }
                }
                return Unit.INSTANCE;
            default:
                TaskListActivity taskListActivity = (TaskListActivity) primary;
                Collection tasks = (Collection) secondary;
                MergeTasksConfirmDialog.DialogAction dialogAction = (MergeTasksConfirmDialog.DialogAction) value;
                // Only the positive button acts; any other choice returns without sending a
                // request.
                if (dialogAction == MergeTasksConfirmDialog.DialogAction.BUTTON_POSITIVE) {
                    // This progress indicator is stopped by ShiftOrMergeObserver's non-zero
                    // branch, which the 1 passed below selects, on success and failure alike.
                    taskListActivity.getApp().showProgress(taskListActivity);
                    // The group request wraps a CreateTaskRequest built with no fields set and
                    // adds the selected task ids; the observer is bound to the activity's
                    // lifecycle.
                    taskListActivity.getApp().getTaskActions().createGroup(new CreateGroupTaskRequest.Builder(new CreateTaskRequest.Builder().build()).taskIds(tasks).build()).observe(taskListActivity, new ShiftOrMergeObserver(taskListActivity, 1));
                }
                return Unit.INSTANCE;
        }
    }
}
