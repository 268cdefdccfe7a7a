/*
 * When auto checkout is enabled, takes a new device location and checks out every checked-in
 * waypoint of checked-in, non-cluster tasks that lies more than 1600 m away. One copied Location
 * is reused to hold each waypoint's coordinates.
 */
package com.galvoria.client.controllers;

import android.location.Location;

import androidx.annotation.NonNull;

import app.callbacks2.StatusVerifierCheckoutCallback;

import evlaria.models.tasks.Waypoint;
import evlaria.models.tasks.Task;

import java.util.List;

public class AppStatusVerifier {

	@NonNull
	public BringgApp app;

	public AppStatusVerifier(@NonNull BringgApp app) {
		this.app = app;
	}

	public void verify(@NonNull final Location location) {
		if (app.getConfig().shouldAutoCheckout()) {
			// Copied once and only latitude and longitude are overwritten per waypoint, so the
			// loop creates no new objects.
			final Location waypointLocation = new Location(location);
			// Only checked-in tasks are checked, and cluster tasks are skipped.
			final List<Task> taskList = app.getContentManager().getTasksByStatus(Task.STATUS_CHECKED_IN);
			for (final Task task : taskList) {
				if (task.isCluster()) continue;

				for (Waypoint waypoint : task.getWayPoints()) {
					if (!waypoint.isCheckedIn()) continue;
					if (waypoint.isIgnoreAutoCheckout()) continue;
					waypointLocation.setLatitude(waypoint.getLat());
					waypointLocation.setLongitude(waypoint.getLng());
					final float meters = location.distanceTo(waypointLocation);
					// Strictly greater: e.g. 1700 m triggers checkout, and exactly 1600 m does
					// not.
					if (meters > 1600) { //1.6km or 1mile
						// Can fire for several waypoints of the same task in one pass.
						app.getStateManager().checkOut(task, waypoint.getId(), 4, new StatusVerifierCheckoutCallback(this));
					}
				}
			}
		}
	}
}
