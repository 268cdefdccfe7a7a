/*
 * Routes the result of a waypoint checkout to the next step in the task activity. Required actions
 * open a dialog tied to this checkout's callbackId, and auto-checkout actions are passed back to
 * the activity. A transportation request asks the waypoint pager to let the driver choose an
 * activity type. Success either moves to the next waypoint or finishes the activity, possibly with
 * a result code for the caller.
 */
package com.galvoria.client.ui.activities;

import com.galvoria.client.R;
import com.galvoria.client.controllers.actions.task.checkout.TaskCheckoutResult;
import com.galvoria.client.ui.fragments.WaypointPagerFragment;

import evlaria.content.ResultCallback;
import evlaria.models.configuration.TaskActionItem;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;

import java.util.Collection;

public final class TaskCheckoutResultCallback implements ResultCallback {

    public final TaskActivity activity;

    public final Waypoint waypoint;

    public final long callbackId;

    public final Task task;


    public TaskCheckoutResultCallback(TaskActivity activity, Waypoint waypoint, long callbackId, Task task) {
        this.activity = activity;
        this.waypoint = waypoint;
        this.callbackId = callbackId;
        this.task = task;
    }

    @Override
    public void onResult(Object object) {
        TaskCheckoutResult result = (TaskCheckoutResult) object;
        if (result instanceof TaskCheckoutResult.RequiredActions) {
            Collection<TaskActionItem> requiredActions = ((TaskCheckoutResult.RequiredActions) result)
                    .getRequiredActions();
            // An empty required-actions list shows nothing.
            if (!requiredActions.isEmpty()) {
                activity.showActionsDialog(R.string.error_mandatory_actions_not_taken_dialog, requiredActions,
                        waypoint, false, activity.createPendingActionCallbackForCheckoutAction(null, callbackId, true));
            }
        } else if (result instanceof TaskCheckoutResult.AutoCheckoutActions) {
            activity.onAutoCheckoutActions(((TaskCheckoutResult.AutoCheckoutActions) result).getAutoActions());
        } else if (result instanceof TaskCheckoutResult.SelectTransportation) {
            WaypointPagerFragment wayPointPagerFragment = activity.getWayPointPagerFragment();
            // Without a waypoint pager fragment, the transportation request is dropped.
            if (wayPointPagerFragment != null) {
                TaskCheckoutResult.SelectTransportation transportation =
                        (TaskCheckoutResult.SelectTransportation) result;
                wayPointPagerFragment.showChooseActivityTypeView(transportation.getTask().getId(),
                        transportation.getWaypoint().getId(),
                        new TransportationSelectedCallback(activity, task, waypoint));
            }
        } else if (result instanceof TaskCheckoutResult.Success) {
            TaskCheckoutResult.Success success = (TaskCheckoutResult.Success) result;
            Task checkedOutTask = success.getTask();
            Waypoint nextWaypoint = success.getNextWaypoint();
            // Moves on only when the checked-out task is not done and a next waypoint exists. In
            // the background, the delayed replacement is used instead of the immediate one.
            if (!checkedOutTask.isDone() && nextWaypoint != null) {
                if (activity.isInForeground()) {
                    activity.replaceWayPointFragment(task.getId(), nextWaypoint.getId());
                } else {
                    activity.replaceWayPointFragmentWithDelay(task.getId(), nextWaypoint.getId());
                }
            } else {
                // When proceeding to the next order, result 111 carries the id of the next or
                // active task in the route, and no result is set if there is none. Otherwise,
                // result 114 is set only when the configuration suggests starting. The activity
                // finishes in every case.
                if (activity.shouldProceedToNextOrder(checkedOutTask.getId(), waypoint)) {
                    Task nextOrActiveTaskInRoute = activity.getContentManager().getNextOrActiveTaskInRoute();
                    if (nextOrActiveTaskInRoute != null) {
                        activity.setResult(111,
                                activity.getIntent().putExtra("taskId", nextOrActiveTaskInRoute.getId()));
                    }
                } else if (activity.getConfig().shouldSuggestStart()) {
                    activity.setResult(114, activity.getIntent());
                }
                activity.finish();
            }
        }
    }
}
