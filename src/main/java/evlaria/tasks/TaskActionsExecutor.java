/*
 * Sends the driver's task actions to the server through ApiManager and mirrors each confirmed
 * outcome in memory through TaskMemoryUpdater. Accept and start first check the task held locally
 * and answer null at once, without a request, when it doesn't qualify; otherwise a
 * TaskStateRequest applies the new status when the server agrees. Grouping, ungrouping and
 * cancelling return a LiveData that gets one value once the server answers. The list actions send
 * one request per id, and their outcomes are only logged.
 */
package evlaria.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import evlaria.BringgTaskStateListener;
import evlaria.TaskActions;
import evlaria.connection.http.api.ApiManager;
import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.content.ResultCallback;
import evlaria.content.infrastracture.AsyncDBAccessor;
import evlaria.content.polling.TaskFetcher;
import evlaria.content.tasks.TaskMemoryUpdater;
import evlaria.driver.model.result.CreateGroupTaskResult;
import evlaria.driver.model.result.UnGroupTaskResult;
import evlaria.controllers.TaskActionsProvider;
import evlaria.logging.BringgLog;
import evlaria.models.tasks.Task;
import evlaria.providers.ConfigProvider;
import evlaria.providers.LocalUserProvider;
import evlaria.providers.ShiftStateProvider;
import evlaria.providers.TaskProvider;
import evlaria.tasks.start.autoStart.StartTaskReporter;
import evlaria.util.Executors;

import org.json.JSONObject;

import java.util.List;

/**
 * Accepts and starts tasks through the server. A task is accepted while assigned, and started on
 * shift only; a refused start fetches the task again, since the server's state then differs.
 */
public class TaskActionsExecutor implements TaskActions {
    private static final String TAG = "TaskActionsExecutor";

    @NonNull
    private final ShiftStateProvider shiftStateProvider;
    @NonNull
    private final TaskProvider taskProvider;
    @NonNull
    private final BringgTaskStateListener taskStateListener;
    @NonNull
    private final TaskMemoryUpdater taskMemoryUpdater;
    @NonNull
    private final ApiManager api;
    @NonNull
    private final TaskFetcher taskFetcher;
    @NonNull
    private final AsyncDBAccessor asyncDBAccessor;
    @NonNull
    private final Executors executors;

    public TaskActionsExecutor(@NonNull ShiftStateProvider shiftStateProvider, @NonNull ConfigProvider configProvider,
                               @NonNull TaskProvider taskProvider, @NonNull BringgTaskStateListener taskStateListener,
                               @NonNull TaskActionsProvider taskActionsProvider, @NonNull TaskMemoryUpdater taskMemoryUpdater,
                               @NonNull TaskMemoryStorage taskMemoryStorage, @NonNull ApiManager api,
                               @NonNull TaskFetcher taskFetcher, @NonNull AsyncDBAccessor asyncDBAccessor,
                               @NonNull LocalUserProvider localUserProvider, @NonNull Object taskGeofenceGenerator,
                               @NonNull StartTaskReporter startTaskReporter, @NonNull Executors executors) {
        this.shiftStateProvider = shiftStateProvider;
        this.taskProvider = taskProvider;
        this.taskStateListener = taskStateListener;
        this.taskMemoryUpdater = taskMemoryUpdater;
        this.api = api;
        this.taskFetcher = taskFetcher;
        this.asyncDBAccessor = asyncDBAccessor;
        this.executors = executors;
    }

    @Override
    public void acceptTask(long taskId, @NonNull ResultCallback<Task> callback) {
        Task task = taskProvider.getTaskById(taskId);
        // The task must be known locally, still assigned and available; failing that, the callback
        // gets null on the calling thread and nothing is sent.
        if (task == null || !task.isAssigned() || !task.isAvailable()) {
            BringgLog.error(TAG, "can't accept task " + taskId + ", task=" + task);
            callback.onResult(null);
            return;
        }
        // Waypoint id 0 makes TaskStateRequest change the task's own status. taskMemoryUpdater is
        // passed as its change listener, so the accepted status reaches the in-memory store. No
        // onDone is given, so only the caller's callback hears of it.
        api.updateTaskState(taskId, "accept", new TaskStateRequest(task, 0, Task.STATUS_ACCEPTED, taskMemoryUpdater,
                asyncDBAccessor, executors, null, callback));
    }

    @Override
    public void startTask(long taskId, @NonNull ResultCallback<Task> callback) {
        Task task = taskProvider.getTaskById(taskId);
        // Starting needs an active shift and an available task that isn't started yet; the check
        // is made only on the local copy before any request.
        if (!shiftStateProvider.isOnShift() || task == null || !task.isAvailable() || task.isStarted()) {
            BringgLog.error(TAG, "can't start task " + taskId + ", onShift=" + shiftStateProvider.isOnShift() + ", task=" + task);
            callback.onResult(null);
            return;
        }
        // onDone runs only on success and before the callback, so the task listener hears of the
        // start before the caller does.
        api.updateTaskState(taskId, "start", new TaskStateRequest(task, 0, Task.STATUS_STARTED, taskMemoryUpdater,
                asyncDBAccessor, executors, () -> taskStateListener.onTaskStarted(task), result -> {
                    // TaskStateRequest answers null only on a server error; the task is then
                    // fetched again so the local copy catches up with the server, and the caller
                    // still gets null.
                    if (result == null) {
                        taskFetcher.fetchTask(taskId);
                    }
                    callback.onResult(result);
                }));
    }

    @Override
    public void accept(@NonNull List<Long> taskIds) {
        // Each id goes through acceptTask on its own, so a task that fails the check or the
        // request doesn't stop the rest.
        for (long taskId : taskIds) {
            acceptTask(taskId, result -> BringgLog.info(TAG, "accept task " + taskId + ", result=" + result));
        }
    }

    @NonNull
    @Override
    public LiveData<UnGroupTaskResult> unGroupTask(long groupTaskId) {
        MutableLiveData<UnGroupTaskResult> result = new MutableLiveData<>();
        // On success the group leaves memory and the open tasks are fetched again to refresh
        // memory from the server. postValue may be called from the response thread; observers get
        // the value on the main thread.
        api.updateTaskState(groupTaskId, "ungroup", new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                taskMemoryUpdater.removeTask(groupTaskId);
                taskFetcher.getOpenTasks();
                result.postValue(new UnGroupTaskResult.Success(groupTaskId));
            }

            @Override
            public void onError(int statusCode, int responseCode, String message) {
                BringgLog.error(TAG, "ungroup task " + groupTaskId + " failed, " + statusCode + "/" + responseCode + " " + message);
                result.postValue(new UnGroupTaskResult.Failure(groupTaskId));
            }
        });
        return result;
    }

    @NonNull
    @Override
    public LiveData<CreateGroupTaskResult> createGroup(@NonNull CreateGroupTaskRequest request) {
        MutableLiveData<CreateGroupTaskResult> result = new MutableLiveData<>();
        api.createGroupTask(request.taskIds, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The new group comes from the "task" key of the response and is used both for the
                // store and for the posted result.
                JSONObject group = response.optJSONObject("task");
                // The merged orders are dropped from memory before the group is added, so
                // afterwards the store holds the group in their place.
                for (long taskId : request.taskIds) {
                    taskMemoryUpdater.removeTask(taskId);
                }
                taskMemoryUpdater.onTaskFetched(group);
                result.postValue(new CreateGroupTaskResult.Success(new Task(group)));
            }

            @Override
            public void onError(int statusCode, int responseCode, String message) {
                BringgLog.error(TAG, "group tasks " + request.taskIds + " failed, " + statusCode + "/" + responseCode + " " + message);
                result.postValue(new CreateGroupTaskResult.Failure());
            }
        });
        return result;
    }

    /** Cancels the task on the server; once it is cancelled it leaves the driver's tasks. The outcome is posted. */
    @NonNull
    public LiveData<Boolean> cancel(long taskId, @NonNull String reason, @Nullable String comment) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        api.cancelTask(taskId, reason, comment, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Only a confirmed cancel removes the task; on error memory is untouched and false
                // is posted, so observers can tell the two apart.
                taskMemoryUpdater.removeTask(taskId);
                result.postValue(true);
            }

            @Override
            public void onError(int statusCode, int responseCode, String message) {
                BringgLog.error(TAG, "cancel task " + taskId + " failed, " + statusCode + "/" + responseCode + " " + message);
                result.postValue(false);
            }
        });
        return result;
    }

    @Override
    public void reject(@NonNull List<Long> taskIds) {
        // A rejected task leaves memory only once the server confirms; on error it is only logged
        // and the task stays where it was.
        for (long taskId : taskIds) {
            api.updateTaskState(taskId, "reject", new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    taskMemoryUpdater.removeTask(taskId);
                }

                @Override
                public void onError(int statusCode, int responseCode, String message) {
                    BringgLog.error(TAG, "reject task " + taskId + " failed, " + statusCode + "/" + responseCode + " " + message);
                }
            });
        }
    }

    @Override
    public void postpone(@NonNull List<Long> taskIds) {
        for (long taskId : taskIds) {
            // Only onError is overridden, so success falls to ResponseCallback's default onSuccess
            // and memory isn't touched here.
            api.updateTaskState(taskId, "not_now", new ResponseCallback() {
                @Override
                public void onError(int statusCode, int responseCode, String message) {
                    BringgLog.error(TAG, "postpone task " + taskId + " failed, " + statusCode + "/" + responseCode + " " + message);
                }
            });
        }
    }
}
