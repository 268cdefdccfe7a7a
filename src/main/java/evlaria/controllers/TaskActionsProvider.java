/*
 * Gates the cluster actions lookup on the shift and reports its result through a callback,
 * synchronously on the caller's thread. The cluster task actions provider does the lookup itself.
 * The configuration is read only to mark route mode in the log.
 */
package evlaria.controllers;

import androidx.annotation.NonNull;

import evlaria.controllers.task.ClusterTaskActionsProvider;
import evlaria.logging.BringgLog;
import evlaria.models.configuration.TaskActionItem;
import evlaria.models.tasks.ClusterArea;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;
import evlaria.providers.ConfigProvider;
import evlaria.providers.ShiftStateProvider;
import evlaria.providers.TaskProvider;

import java.util.Collections;
import java.util.Map;

/**
 * Tells on which waypoints a task action is done. A cluster's actions go to the clustered tasks'
 * waypoints; off shift no waypoint takes an action.
 */
public class TaskActionsProvider {
    private static final String TAG = "TaskActionsProvider";

    @NonNull
    private final ConfigProvider configProvider;
    @NonNull
    private final ShiftStateProvider shiftStateProvider;
    @NonNull
    private final ClusterTaskActionsProvider clusterTaskActionsProvider;

    public TaskActionsProvider(@NonNull ConfigProvider configProvider, @NonNull ShiftStateProvider shiftStateProvider,
                               @NonNull ClusterTaskActionsProvider clusterTaskActionsProvider) {
        this.configProvider = configProvider;
        this.shiftStateProvider = shiftStateProvider;
        this.clusterTaskActionsProvider = clusterTaskActionsProvider;
    }

    public void getWaypointsForAction(@NonNull TaskProvider taskProvider, @NonNull ClusterArea clusterArea,
                                      @NonNull TaskActionItem actionItem, boolean isCancelFlow,
                                      @NonNull WaypointsForActionCallback callback) {
        if (!shiftStateProvider.isOnShift()) {
            BringgLog.warn(TAG, "off shift, no waypoints for action " + actionItem.getId());
            // An empty, unmodifiable map, so the callback must not add to it. The callback is
            // still called, so callers get an answer on both paths.
            callback.onWaypointsForAction(Collections.<Task, Waypoint>emptyMap());
            return;
        }
        // The cancel flag is passed through unchanged; which waypoints it selects is decided by
        // the cluster provider.
        Map<Task, Waypoint> waypoints = clusterTaskActionsProvider.getWaypointsForAction(taskProvider, clusterArea,
                actionItem, isCancelFlow);
        BringgLog.info(TAG, "action " + actionItem.getId() + " goes to " + waypoints.size() + " cluster waypoints"
                + (configProvider.getConfiguration().isRouteMode() ? " in route mode" : ""));
        callback.onWaypointsForAction(waypoints);
    }
}
