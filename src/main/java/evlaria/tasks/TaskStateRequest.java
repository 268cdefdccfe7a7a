/*
 * Serves as the ResponseCallback for one status update, whether it targets the task or one of its
 * waypoints. For a waypoint, the task's own status is then derived from its waypoints. The order
 * is fixed: change the status in memory, save it, tell the change listener, run the optional
 * onDone, and only then answer the caller.
 */
package evlaria.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.content.ResultCallback;
import evlaria.content.infrastracture.AsyncDBAccessor;
import evlaria.logging.BringgLog;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;
import evlaria.util.Executors;

import org.json.JSONObject;

/**
 * A task or waypoint state change sent to the server. On success the new state is kept in memory
 * and in the database, the task listener hears of it, and the caller gets the task on the main
 * thread; on failure the caller gets null.
 */
public class TaskStateRequest implements ResponseCallback {
    private static final String TAG = "TaskStateRequest";

    @NonNull
    private final Task task;
    private final long wayPointId;
    private final int status;
    @NonNull
    private final TaskChangedListener taskChangedListener;
    @NonNull
    private final AsyncDBAccessor asyncDBAccessor;
    @NonNull
    private final Executors executors;
    @Nullable
    private final Runnable onDone;
    @NonNull
    private final ResultCallback<Task> callback;

    /** wayPointId 0 changes the task's status, another the waypoint's. */
    public TaskStateRequest(@NonNull Task task, long wayPointId, int status, @NonNull TaskChangedListener taskChangedListener,
                     @NonNull AsyncDBAccessor asyncDBAccessor, @NonNull Executors executors,
                     @Nullable Runnable onDone, @NonNull ResultCallback<Task> callback) {
        this.task = task;
        this.wayPointId = wayPointId;
        this.status = status;
        this.taskChangedListener = taskChangedListener;
        this.asyncDBAccessor = asyncDBAccessor;
        this.executors = executors;
        this.onDone = onDone;
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject response) {
        // The object changes and every listener call happen on the main thread, so callers can
        // touch the UI from the callback.
        executors.mainThread().execute(() -> {
            if (wayPointId == 0) {
                task.setStatus(status);
            } else {
                Waypoint waypoint = task.getWayPointById(wayPointId);
                // An unknown waypoint id is skipped, yet the task status is still derived below.
                if (waypoint != null) {
                    waypoint.setStatus(status);
                }
                // The first matching rule wins. For example, checking out the last open waypoint
                // makes the task done. A check-in with waypoints still open marks it checked in,
                // and a check-out with others open puts it back to started; any other status
                // leaves it as it is.
                if (task.areAllWayPointsDone()) {
                    task.setStatus(Task.STATUS_DONE);
                } else if (status == Waypoint.STATUS_CHECKED_IN) {
                    task.setStatus(Task.STATUS_CHECKED_IN);
                } else if (status == Waypoint.STATUS_DONE) {
                    task.setStatus(Task.STATUS_STARTED);
                }
            }
            // Only the task's status is written to the database, on the waypoint path as well, and
            // only after the change in memory.
            asyncDBAccessor.updateTaskStatus(task.getId(), task.getStatus());
            taskChangedListener.onTaskChanged(task);
            if (onDone != null) {
                onDone.run();
            }
            callback.onResult(task);
        });
    }

    @Override
    public void onError(int statusCode, int responseCode, String message) {
        BringgLog.error(TAG, "state " + status + " not taken, taskId=" + task.getId() + ", wayPointId=" + wayPointId
                + ", statusCode=" + statusCode + ", responseCode=" + responseCode + ", message=" + message);
        // A failure also answers on the main thread, so callers get success and failure on the
        // same thread.
        executors.mainThread().execute(() -> callback.onResult(null));
    }
}
