/*
 * Check-in and check-out share one path. Each looks up the task and waypoint locally, checks that
 * the action is allowed, and sends a TaskStateRequest through the waypoint API with an onDone that
 * tells the task state listener what happened. Check-in sets the waypoint to checked in and
 * check-out sets it to done. TaskStateRequest derives the task's status from that before onDone
 * runs.
 */
package evlaria.tasks;

import androidx.annotation.NonNull;

import evlaria.BringgTaskStateListener;
import evlaria.connection.http.api.ApiManager;
import evlaria.content.ResultCallback;
import evlaria.content.infrastracture.AsyncDBAccessor;
import evlaria.controllers.TaskActionsProvider;
import evlaria.logging.BringgLog;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;
import evlaria.providers.ConfigProvider;
import evlaria.providers.LocalUserProvider;
import evlaria.providers.ShiftStateProvider;
import evlaria.providers.TaskProvider;
import evlaria.util.Executors;

/**
 * Checks the driver in and out of waypoints through the server, on shift and for a started task
 * only.
 */
public class WaypointActionsExecutor implements WaypointActions {
    private static final String TAG = "WaypointActionsExecutor";

    @NonNull
    private final ShiftStateProvider shiftStateProvider;
    @NonNull
    private final TaskProvider taskProvider;
    @NonNull
    private final TaskChangedListener taskChangedListener;
    @NonNull
    private final ApiManager api;
    @NonNull
    private final AsyncDBAccessor asyncDBAccessor;
    @NonNull
    private final BringgTaskStateListener taskStateListener;
    @NonNull
    private final Executors executors;

    /**
     * The api field is set from waypointApi, so every request made here goes through that
     * instance.
     */
    public WaypointActionsExecutor(@NonNull ShiftStateProvider shiftStateProvider, @NonNull ConfigProvider configProvider,
                                   @NonNull TaskProvider taskProvider, @NonNull TaskChangedListener taskChangedListener,
                                   @NonNull ApiManager api, @NonNull ApiManager waypointApi,
                                   @NonNull AsyncDBAccessor asyncDBAccessor,
                                   @NonNull BringgTaskStateListener taskStateListener,
                                   @NonNull Object wayPointOrderVerifier, @NonNull TaskActionsProvider taskActionsProvider,
                                   @NonNull Object etaHomeSender, @NonNull Executors executors,
                                   @NonNull LocalUserProvider localUserProvider, @NonNull Object geofenceEventHandler,
                                   @NonNull Object geofenceTimelineEventReporter) {
        this.shiftStateProvider = shiftStateProvider;
        this.taskProvider = taskProvider;
        this.taskChangedListener = taskChangedListener;
        this.api = waypointApi;
        this.asyncDBAccessor = asyncDBAccessor;
        this.taskStateListener = taskStateListener;
        this.executors = executors;
    }

    @Override
    public void checkIn(long taskId, long wayPointId, @NonNull ResultCallback<Task> callback) {
        send(taskId, wayPointId, "checkin", Waypoint.STATUS_CHECKED_IN, callback);
    }

    @Override
    public void checkOut(long taskId, long wayPointId, @NonNull ResultCallback<Task> callback) {
        send(taskId, wayPointId, "checkout", Waypoint.STATUS_DONE, callback);
    }

    private void send(long taskId, long wayPointId, @NonNull String action, int status,
                      @NonNull ResultCallback<Task> callback) {
        Task task = taskProvider.getTaskById(taskId);
        Waypoint waypoint = task == null ? null : task.getWayPointById(wayPointId);
        // A waypoint that isn't null means the task isn't null either, which the isStarted call
        // depends on. A waypoint already done can't be checked in or out again. Any failed check
        // answers null at once, without a request.
        if (!shiftStateProvider.isOnShift() || waypoint == null || !task.isStarted() || waypoint.isDone()) {
            BringgLog.error(TAG, "can't " + action + ", onShift=" + shiftStateProvider.isOnShift() + ", task=" + task
                    + ", wayPointId=" + wayPointId);
            callback.onResult(null);
            return;
        }
        // A task left with no open waypoint is over: the client drops it from memory and geofences.
        api.updateWaypointState(taskId, wayPointId, action, new TaskStateRequest(task, wayPointId, status,
                taskChangedListener, asyncDBAccessor, executors,
                () -> {
                    // onDone runs after TaskStateRequest has set the statuses, so task.isDone()
                    // already reflects this check-out. For example, with two waypoints of which
                    // one is done, checking out the other makes the task done and the listener
                    // hears onTaskRemoved. With one still open, it hears onTaskCheckOutAndNotDone.
                    if (status == Waypoint.STATUS_CHECKED_IN) {
                        taskStateListener.onWayPointCheckIn(waypoint);
                    } else if (task.isDone()) {
                        taskStateListener.onTaskRemoved(taskId);
                    } else {
                        taskStateListener.onTaskCheckOutAndNotDone(task, wayPointId, taskId);
                    }
                }, callback));
    }
}
