/*
 * Builds, for one action on one cluster, a map from each clustered task to its own copy of a
 * waypoint. It uses the configuration's cluster-mode switch, two task lookups and the rule check
 * in NoteActionsExecutor.
 */
package evlaria.controllers.task;

import androidx.annotation.NonNull;

import evlaria.logging.BringgLog;
import evlaria.models.configuration.TaskActionItem;
import evlaria.models.tasks.ClusterArea;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;
import evlaria.providers.ConfigProvider;
import evlaria.providers.TaskProvider;
import evlaria.tasks.NoteActionsExecutor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Resolves an action done on a cluster to the clustered tasks' own waypoints: those the action's
 * rule allows, or, in a cancel flow, every waypoint not done yet.
 */
public class ClusterTaskActionsProvider {
    private static final String TAG = "ClusterTaskActionsProvider";

    @NonNull
    private final ConfigProvider configProvider;
    @NonNull
    private final TaskProvider taskProvider;

    public ClusterTaskActionsProvider(@NonNull ConfigProvider configProvider, @NonNull TaskProvider taskProvider) {
        this.configProvider = configProvider;
        this.taskProvider = taskProvider;
    }

    /**
     * The given provider is tried first and the field's provider is the fallback. The done check
     * uses the cluster's copy of the waypoint, but the rule check and the result use the task's
     * own copy, found by id. In a cancel flow the rule is skipped, not the done check. Results are
     * keyed by task, so when two waypoints of one task qualify, the later one replaces the
     * earlier. The LinkedHashMap keeps the cluster's waypoint order. Null waypoints and tasks
     * found in neither provider are skipped.
     */
    @NonNull
    public Map<Task, Waypoint> getWaypointsForAction(@NonNull TaskProvider provider, @NonNull ClusterArea clusterArea,
                                                     @NonNull TaskActionItem actionItem, boolean isCancelFlow) {
        Map<Task, Waypoint> result = new LinkedHashMap<>();
        // Outside cluster mode a cluster left in memory is not acted on as a whole.
        if (!configProvider.getConfiguration().isClusterMode()) {
            BringgLog.warn(TAG, "cluster mode is off, no waypoints for action " + actionItem.getId());
            return result;
        }
        for (Waypoint waypoint : clusterArea.getWayPoints()) {
            if (waypoint == null) {
                continue;
            }
            Task task = provider.getTaskById(waypoint.getTaskId());
            if (task == null) {
                task = taskProvider.getTaskById(waypoint.getTaskId());
            }
            if (task == null || waypoint.isDone()) {
                continue;
            }
            Waypoint own = task.getWayPointById(waypoint.getId());
            if (own == null) {
                continue;
            }
            if (isCancelFlow || NoteActionsExecutor.isAllowed(actionItem.getRule(), task, own)) {
                result.put(task, own);
            }
        }
        return result;
    }
}
