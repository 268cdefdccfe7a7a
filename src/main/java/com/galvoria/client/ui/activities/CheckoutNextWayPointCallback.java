/*
 * Wraps a checkout of one waypoint of a task as WayPointFragment's next-waypoint action. The
 * activity, task and waypoint are captured at construction, and onNext hands them unchanged to
 * TaskActivity.checkout.
 */
package com.galvoria.client.ui.activities;

import com.galvoria.client.ui.fragments.WayPointFragment;

import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;

public class CheckoutNextWayPointCallback extends WayPointFragment.NextWayPointActionCallback {
    public final TaskActivity activity;
    public final Task task;
    public final Waypoint waypoint;

    public CheckoutNextWayPointCallback(TaskActivity activity, Task task, Waypoint waypoint) {
        this.activity = activity;
        this.task = task;
        this.waypoint = waypoint;
    }

    @Override
    public void onNext() {
        activity.checkout(task, waypoint);
    }
}
