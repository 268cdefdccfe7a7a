/*
 * Receives the activity type the driver picks in the waypoint pager, logs it with the waypoint id,
 * and resumes checkout of the task and waypoint fixed at construction; the same three references
 * are reused on every selection.
 */
package com.galvoria.client.ui.activities;

import androidx.annotation.NonNull;

import com.galvoria.client.ui.fragments.WaypointPagerFragment;

import evlaria.logging.BringgLog;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;

/**
 * The driver chose how they travel on from the waypoint: the checkout that asked for it goes on.
 */
public class TransportationSelectedCallback implements WaypointPagerFragment.ActivityTypeSelectedListener {
    public final TaskActivity activity;
    public final Task task;
    public final Waypoint waypoint;

    public TransportationSelectedCallback(@NonNull TaskActivity activity, @NonNull Task task, @NonNull Waypoint waypoint) {
        this.activity = activity;
        this.task = task;
        this.waypoint = waypoint;
    }

    @Override
    public void onActivityTypeSelected(int activityType) {
        BringgLog.info(TaskActivity.TAG, "transportation selected, type=" + activityType + " way_point_id=" + waypoint.getId());
        // The type only reaches the log; checkout gets the same task and waypoint whatever value
        // arrives.
        activity.checkout(task, waypoint);
    }
}
