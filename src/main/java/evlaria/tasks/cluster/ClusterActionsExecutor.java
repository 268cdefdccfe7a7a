/*
 * Checks in or out at a cluster. The cluster task's ClusterArea lists waypoints that belong to
 * other tasks, and each one gets its own TaskStateRequest for the task that owns it. A shared
 * counter collects the answers. The callback fires once, when the count reaches the number of
 * waypoints, with the tasks that took the change; a skipped or failed waypoint counts as answered
 * without adding a task.
 */
package evlaria.tasks.cluster;

import androidx.annotation.NonNull;

import evlaria.BringgTaskStateListener;
import evlaria.connection.http.api.ApiManager;
import evlaria.content.ResultCallback;
import evlaria.content.infrastracture.AsyncDBAccessor;
import evlaria.content.tasks.TaskMemoryUpdater;
import evlaria.controllers.TaskActionsProvider;
import evlaria.logging.BringgLog;
import evlaria.models.tasks.ClusterArea;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;
import evlaria.providers.ConfigProvider;
import evlaria.providers.ShiftStateProvider;
import evlaria.providers.TaskProvider;
import evlaria.tasks.TaskStateRequest;
import evlaria.util.Executors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Checks in or out at every waypoint of a cluster, each through its own task, and answers once all
 * have answered.
 */
public class ClusterActionsExecutor implements ClusterActions {
    private static final String TAG = "ClusterActionsExecutor";

    @NonNull
    private final ShiftStateProvider shiftStateProvider;
    @NonNull
    private final TaskProvider taskProvider;
    @NonNull
    private final ApiManager waypointApi;
    @NonNull
    private final AsyncDBAccessor asyncDBAccessor;
    @NonNull
    private final TaskMemoryUpdater taskMemoryUpdater;
    @NonNull
    private final Executors executors;

    public ClusterActionsExecutor(@NonNull ShiftStateProvider shiftStateProvider, @NonNull ConfigProvider configProvider,
                                  @NonNull TaskProvider taskProvider, @NonNull Object inventoryActionsExecutor,
                                  @NonNull AsyncDBAccessor asyncDBAccessor, @NonNull ApiManager api,
                                  @NonNull ApiManager waypointApi, @NonNull Object etaHomeSender,
                                  @NonNull TaskMemoryUpdater taskMemoryUpdater,
                                  @NonNull BringgTaskStateListener taskStateListener,
                                  @NonNull TaskActionsProvider taskActionsProvider, @NonNull Executors executors) {
        this.shiftStateProvider = shiftStateProvider;
        this.taskProvider = taskProvider;
        this.waypointApi = waypointApi;
        this.asyncDBAccessor = asyncDBAccessor;
        this.taskMemoryUpdater = taskMemoryUpdater;
        this.executors = executors;
    }

    @Override
    public void checkInCluster(long clusterTaskId, @NonNull ResultCallback<List<Task>> callback) {
        forEachWaypoint(clusterTaskId, true, callback);
    }

    @Override
    public void checkOutCluster(long clusterTaskId, @NonNull ResultCallback<List<Task>> callback) {
        forEachWaypoint(clusterTaskId, false, callback);
    }

    private void forEachWaypoint(long clusterTaskId, boolean checkIn, @NonNull ResultCallback<List<Task>> callback) {
        Task cluster = taskProvider.getTaskById(clusterTaskId);
        ClusterArea area = cluster == null ? null : cluster.getClusterArea();
        // With no cluster area, or when off shift, the callback gets an empty list at once and
        // nothing is sent.
        if (area == null || !shiftStateProvider.isOnShift()) {
            BringgLog.error(TAG, "no cluster to act on, taskId=" + clusterTaskId + ", onShift=" + shiftStateProvider.isOnShift());
            callback.onResult(Collections.emptyList());
            return;
        }
        // Null entries are dropped first so the expected answer count matches the answers that
        // will actually come.
        List<Waypoint> waypoints = new ArrayList<>();
        for (Waypoint waypoint : area.getWayPoints()) {
            if (waypoint != null) {
                waypoints.add(waypoint);
            }
        }
        List<Task> done = new ArrayList<>();
        // A one-element array lets each lambda raise a shared count. Answers come either inline,
        // for skipped waypoints, or on the main thread from TaskStateRequest.
        int[] answered = {0};
        for (Waypoint waypoint : waypoints) {
            ResultCallback<Task> each = task -> {
                if (task != null) {
                    done.add(task);
                }
                // Example with three waypoints, one already done: the done one answers null
                // inline, so the count is 1. The other two add their tasks as they succeed,
                // bringing the count to 2 and then 3, and at 3 the callback gets both tasks.
                if (++answered[0] == waypoints.size()) {
                    callback.onResult(done);
                }
            };
            Task task = taskProvider.getTaskById(waypoint.getTaskId());
            // A waypoint whose task isn't held locally, or that is already done, counts as
            // answered with no task, so the total can still be reached.
            if (task == null || waypoint.isDone()) {
                each.onResult(null);
                continue;
            }
            waypointApi.updateWaypointState(task.getId(), waypoint.getId(), checkIn ? "checkin" : "checkout",
                    new TaskStateRequest(task, waypoint.getId(), checkIn ? Waypoint.STATUS_CHECKED_IN : Waypoint.STATUS_DONE,
                            taskMemoryUpdater, asyncDBAccessor, executors, null, each));
        }
        // With no waypoints the loop never calls back, so the empty list is sent here; otherwise
        // the counter sends the result.
        if (waypoints.isEmpty()) {
            callback.onResult(done);
        }
    }
}
