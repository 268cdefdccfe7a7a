/*
 * Routes an asynchronous result back to one of two screens: a pickup activity, which logs a
 * cluster action outcome and then closes itself, or a waypoint fragment, which records a manual
 * task start and then lets the fragment handle it. The kind field is fixed by whichever
 * constructor ran, and it decides how onResult casts both target and the incoming result.
 */
package com.galvoria.client.ui.activities;

import com.galvoria.client.controllers.actions.task.start.AppTaskStartResult;
import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.ui.fragments.WayPointFragment;

import evlaria.content.ResultCallback;
import evlaria.driver.model.result.ClusterActionResult;
import evlaria.logging.BringgLog;

public final class ActivityResultCallback implements ResultCallback {
    /**
     * Set to 0 when built from a PickupActivity and to 1 from a WayPointFragment; any value other
     * than 0 falls to the waypoint branch.
     */
    public final int kind;
    public final Object target;

    public ActivityResultCallback(PickupActivity pickupActivity) {
        this.kind = 0;
        this.target = pickupActivity;
    }

    @Override
    public final void onResult(Object result) {
        switch (this.kind) {
            case 0:
                PickupActivity pickupActivity = (PickupActivity) this.target;
                ClusterActionResult clusterActionResult = (ClusterActionResult) result;
                if (clusterActionResult instanceof ClusterActionResult.Success) {
                    BringgLog.info("PickupActivity", "cluster pickup finished with result=" + clusterActionResult);
                } else {
                    BringgLog.error("PickupActivity", "can't complete cluster, finish waypoints result=" + clusterActionResult);
                }
                // The activity finishes on both success and failure; only the log level differs.
                pickupActivity.finish();
                return;
            default:
                WayPointFragment wayPointFragment = (WayPointFragment) this.target;
                // In this branch the result must be an AppTaskStartResult, otherwise the cast
                // throws ClassCastException.
                AppTaskStartResult appTaskStartResult = (AppTaskStartResult) result;
                ActionMonitor.getInstance().onAction(ActionMonitor.UserAction.start, "waypoint fragment manual start task result=" + appTaskStartResult);
                wayPointFragment.handleStartTaskResult();
                return;
        }
    }

    public ActivityResultCallback(WayPointFragment wayPointFragment) {
        this.kind = 1;
        this.target = wayPointFragment;
    }
}
