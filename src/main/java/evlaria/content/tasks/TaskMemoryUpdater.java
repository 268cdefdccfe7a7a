/*
 * Keeps the tasks in memory, in TaskMemoryStorage, in step with the SDK database. Parsing and
 * database writes run on the disk executor, while memory changes and listener calls are posted to
 * the main thread; onTasksRemoved and the onTaskChanged paths act on the caller's thread instead.
 * A full fetch saves every task, deletes the stored tasks it lacks, works out which tasks are new,
 * and then swaps the whole list. A single fetch adds or replaces one task. Most changes end in
 * notifyTaskListChanged, and new or updated tasks also go to the RemoteTaskEventsCallback list.
 */
package evlaria.content.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import evlaria.BringgTaskStateListener;
import evlaria.SDKExecutors;
import evlaria.account.LoginSupervisor;
import evlaria.content.SdkTaskSerializer;
import evlaria.content.inventory.TaskInventoryChangedListener;
import evlaria.controllers.TaskActionsProvider;
import evlaria.models.tasks.Task;
import evlaria.notifications.RemoteTaskEventsCallback;
import evlaria.providers.TaskProvider;
import evlaria.storage.content.SdkDbStorage;
import evlaria.tasks.TaskChangedListener;
import evlaria.tasks.TaskMemoryStorage;
import evlaria.logging.BringgLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the task list in the app's memory and in the SDK database in step: tasks stored for the user
 * are loaded on init, tasks from the server replace them, removed tasks leave both, and the listeners
 * hear of every change.
 */
public class TaskMemoryUpdater implements TaskInventoryChangedListener, TaskChangedListener {
    private static final String TAG = "TaskMemoryUpdater";

    @NonNull
    private final BringgTaskStateListener taskStateListener;
    @NonNull
    private final TaskProvider taskProvider;
    @NonNull
    private final TaskMemoryStorage taskMemoryStorage;
    @NonNull
    private final SdkDbStorage taskStorage;
    @NonNull
    private final SdkTaskSerializer serializer;
    @NonNull
    private final SDKExecutors executors;
    /**
     * Holds the stored tasks once init has read them, and is set to null by clear.
     */
    @NonNull
    private final MutableLiveData<Collection<Task>> tasksLoadedLiveData = new MutableLiveData<>();
    /**
     * Copy-on-write lets a listener register or unregister from inside onTaskListChanged without
     * disturbing the loop in notifyTaskListChanged.
     */
    @NonNull
    private final List<TaskListChangedListener> taskListChangedListeners = new CopyOnWriteArrayList<>();
    @Nullable
    private OnNewTaskEventListener onNewTaskEventListener;
    @NonNull
    private final List<RemoteTaskEventsCallback> taskEventsCallbacks = new CopyOnWriteArrayList<>();

    public TaskMemoryUpdater(@NonNull BringgTaskStateListener taskStateListener,
                             @NonNull TaskProvider taskProvider,
                             @NonNull TasksBreaksMemoryStorage breaksStorage,
                             @NonNull TaskActionsProvider taskActionsProvider,
                             @NonNull LoginSupervisor loginSupervisor,
                             @NonNull TaskMemoryStorage taskMemoryStorage,
                             @NonNull SdkDbStorage sdkDbStorage,
                             @NonNull SdkDbStorage taskStorage,
                             @NonNull Object runDataProvider,
                             @NonNull Object inventoryUpdateExecutor,
                             @NonNull SDKExecutors executors) {
        this.taskStateListener = taskStateListener;
        this.taskProvider = taskProvider;
        this.taskMemoryStorage = taskMemoryStorage;
        this.taskStorage = taskStorage;
        // The serializer reads and parses through sdkDbStorage, while saves and deletes of task
        // JSON go through taskStorage.
        this.serializer = new SdkTaskSerializer(taskProvider, sdkDbStorage);
        this.executors = executors;
    }

    /** Loads the tasks stored for the user into memory; tasksLoadedLiveData emits them when done. */
    public void init() {
        // The database read stays off the main thread. Memory is set before the LiveData emits, so
        // an observer that reacts to it already finds the tasks in memory.
        executors.disk().execute(() -> {
            List<Task> tasks = serializer.getStoredTasks();
            BringgLog.info(TAG, "loaded " + tasks.size() + " stored tasks");
            executors.mainThread().execute(() -> {
                setTasksInMemory(tasks);
                tasksLoadedLiveData.setValue(tasks);
            });
        });
    }

    @NonNull
    public LiveData<Collection<Task>> getTasksLoadedLiveData() {
        return tasksLoadedLiveData;
    }

    /** The server's open tasks replace those kept in memory and in the database. */
    public void onTasksFetched(@NonNull List<JSONObject> tasksJson) {
        // First it saves each fetched task, then it deletes each stored task whose id is not among
        // them. For example, stored {1,2,3} and fetched {2,4} save 2 and 4, then remove 1 and 3.
        // An empty fetch deletes every stored task.
        executors.disk().execute(() -> {
            List<Task> tasks = new ArrayList<>();
            List<Long> ids = new ArrayList<>();
            for (JSONObject json : tasksJson) {
                Task task = serializer.deserialize(json);
                taskStorage.saveTask(task.getId(), json);
                tasks.add(task);
                ids.add(task.getId());
            }
            for (JSONObject stored : taskStorage.getTasksJson()) {
                long id = stored.optLong("id");
                if (!ids.contains(id)) {
                    taskStorage.removeTask(id);
                }
            }
            executors.mainThread().execute(() -> {
                // New tasks are picked out before setTasksInMemory, because after it every fetched
                // task would be found in memory.
                List<Task> added = new ArrayList<>();
                for (Task task : tasks) {
                    if (taskProvider.getTaskById(task.getId()) == null) {
                        added.add(task);
                    }
                }
                setTasksInMemory(tasks);
                // The new-task listener and the callbacks hear of a task only after the list in
                // memory already holds it.
                for (Task task : added) {
                    if (onNewTaskEventListener != null) {
                        onNewTaskEventListener.onTaskAdded(task);
                    }
                    for (RemoteTaskEventsCallback callback : taskEventsCallbacks) {
                        callback.onNewTask(task);
                    }
                }
            });
        });
    }

    /** A task fetched again from the server is stored and put in memory in place of the old one. */
    public void onTaskFetched(@NonNull JSONObject json) {
        // The JSON is parsed and saved on the disk thread; then addTask decides, on the main
        // thread, whether the task is new or updated.
        executors.disk().execute(() -> {
            Task task = serializer.deserialize(json);
            taskStorage.saveTask(task.getId(), json);
            executors.mainThread().execute(() -> {
                addTask(task);
                notifyTaskListChanged();
            });
        });
    }

    /** Removes a task the server no longer gives the driver, through the client's removal hooks. */
    public void removeTask(long taskId) {
        // Only forwards to the task-state listener; it changes neither TaskMemoryStorage nor the
        // database by itself.
        taskStateListener.onTaskRemoved(taskId);
    }

    public void onTasksRemoved(@NonNull List<Long> taskIds) {
        for (long taskId : taskIds) {
            // Memory and the callbacks change on the caller's thread, while the database rows go
            // later, on the disk executor. So listeners notified below can see the task gone from
            // memory while it is still stored.
            taskMemoryStorage.removeTask(taskId);
            for (RemoteTaskEventsCallback callback : taskEventsCallbacks) {
                callback.onTaskRemoved(taskId);
            }
        }
        executors.disk().execute(() -> {
            for (long taskId : taskIds) {
                taskStorage.removeTask(taskId);
            }
        });
        notifyTaskListChanged();
    }

    public void clear() {
        taskMemoryStorage.clearTasks();
        // setValue is posted to the main thread, as LiveData requires, so observers may see the
        // null after the listener call below has already run.
        executors.mainThread().execute(() -> tasksLoadedLiveData.setValue(null));
        notifyTaskListChanged();
    }

    /** The task's items are read through the inventory memory storage; its listeners see the change. */
    @Override
    public void onTaskInventoryChanged(long taskId) {
        notifyTaskListChanged();
    }

    /** Told of the tasks the server adds, changes and removes. */
    public void registerTaskEventsCallback(@NonNull RemoteTaskEventsCallback callback) {
        // A callback registered twice is kept once, so it hears each event once.
        if (!taskEventsCallbacks.contains(callback)) {
            taskEventsCallbacks.add(callback);
        }
    }

    public void setOnNewTaskEventListener(@Nullable OnNewTaskEventListener listener) {
        this.onNewTaskEventListener = listener;
    }

    /** A task changed in memory by an action is stored again and the listeners hear of it. */
    @Override
    public void onTaskChanged(@NonNull Task task) {
        // A single task takes the same path as a batch.
        onTasksChanged(java.util.Collections.singletonList(task));
    }

    @Override
    public void onTasksChanged(@NonNull Collection<? extends Task> tasks) {
        for (Task task : tasks) {
            // Only memory is updated here. The listeners are told once for the whole batch, not
            // once per task.
            taskMemoryStorage.addTask(task);
        }
        notifyTaskListChanged();
    }

    /** A task not in memory before is told to the new-task listener. */
    private void addTask(@NonNull Task task) {
        // This is read before addTask because afterwards the task would always be found. A task
        // already in memory goes to the callbacks as updated and never reaches the new-task
        // listener.
        final boolean isNew = taskProvider.getTaskById(task.getId()) == null;
        taskMemoryStorage.addTask(task);
        if (isNew && onNewTaskEventListener != null) {
            onNewTaskEventListener.onTaskAdded(task);
        }
        for (RemoteTaskEventsCallback callback : taskEventsCallbacks) {
            if (isNew) {
                callback.onNewTask(task);
            } else {
                callback.onTaskUpdated(task);
            }
        }
    }

    public void registerTaskListChangedListener(@NonNull TaskListChangedListener listener) {
        if (!taskListChangedListeners.contains(listener)) {
            taskListChangedListeners.add(listener);
        }
    }

    public void unRegisterTaskListChangedListener(@NonNull TaskListChangedListener listener) {
        taskListChangedListeners.remove(listener);
    }

    /**
     * Memory is replaced first, so both onTaskListSet and the list listeners read the new list.
     */
    private void setTasksInMemory(@NonNull List<Task> tasks) {
        taskMemoryStorage.setTasks(tasks);
        taskStateListener.onTaskListSet();
        notifyTaskListChanged();
    }

    private void notifyTaskListChanged() {
        for (TaskListChangedListener listener : taskListChangedListeners) {
            listener.onTaskListChanged();
        }
    }
}
