package evlaria.controllers;

import androidx.annotation.NonNull;

import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;

import java.util.Map;

/** Receives the waypoints of a cluster on which an action is done, each with its own task. */
public interface WaypointsForActionCallback {
    void onWaypointsForAction(@NonNull Map<Task, Waypoint> waypoints);
}
