/*
 * When a waypoint dialog is dismissed, clears the task activity's waypointDialog reference and
 * then tells the activity which waypoint's dialog closed.
 */
package com.galvoria.client.ui.activities;

import android.content.DialogInterface;

import evlaria.models.tasks.Waypoint;

public final class WaypointDismissListener implements DialogInterface.OnDismissListener {
    public final TaskActivity activity;
    public final Waypoint waypoint;

    public WaypointDismissListener(TaskActivity taskActivity, Waypoint waypoint) {
        this.activity = taskActivity;
        this.waypoint = waypoint;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // This is cleared before the callback, so onWaypointDismissed already sees waypointDialog
        // as null.
        activity.waypointDialog = null;
        activity.onWaypointDismissed(waypoint);
    }
}
