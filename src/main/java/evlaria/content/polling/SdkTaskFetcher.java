/*
 * Fetches the driver's tasks from the server on the network executor and hands the results to the
 * main thread. A full open-task fetch raises a removal, through TaskRemovedEventHandler, for each
 * task in memory that the server no longer lists, then passes the whole list to TaskMemoryUpdater,
 * which stores it and replaces the memory. A single-task fetch goes straight to TaskMemoryUpdater.
 * Future tasks are parsed and given to a listener instead of being stored. A splayed fetch runs
 * the open-task fetch after a random delay on the main looper.
 */
package evlaria.content.polling;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.polling.BreakClearTask;

import evlaria.SDKExecutors;
import evlaria.account.LoginStateProvider;
import evlaria.connection.http.api.ApiManager;
import evlaria.connection.services.RequestQueueExecutor;
import evlaria.content.tasks.TaskMemoryUpdater;
import evlaria.content.tasks.TaskRemovedEventHandler;
import evlaria.logging.BringgLog;
import evlaria.models.tasks.Task;
import evlaria.providers.BreakProvider;
import evlaria.providers.ShiftStateProvider;
import evlaria.providers.TaskProvider;
import evlaria.storage.content.SdkDbStorage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Fetches the driver's tasks from the server and hands them to the task memory: the open tasks as a
 * whole (tasks the server no longer lists are removed) or one task again.
 */
public class SdkTaskFetcher implements TaskFetcher {
    private static final String TAG = "SdkTaskFetcher";
    /** Open tasks fetched after a reconnect wait up to this long, so devices reconnecting together spread out. */
    public static final long MAX_SPLAY_MILLIS = TimeUnit.SECONDS.toMillis(30);

    @NonNull
    private final TaskProvider taskProvider;
    @NonNull
    public final BreakProvider breakProvider;
    @NonNull
    private final ApiManager apiManager;
    @NonNull
    private final TaskMemoryUpdater taskMemoryUpdater;
    @NonNull
    private final TaskRemovedEventHandler taskRemovedEventHandler;
    @NonNull
    private final LoginStateProvider loginStateProvider;
    @NonNull
    private final SDKExecutors executors;
    /**
     * Runs the delayed open-task fetch on the main looper, so the splayed fetch starts from the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    /**
     * One Runnable instance is shared by getOpenTasksSplayed and clear, so removeCallbacks can
     * find and drop a pending post.
     */
    private final Runnable splayedFetch = this::getOpenTasks;

    public SdkTaskFetcher(@NonNull ShiftStateProvider shiftStateProvider,
                          @NonNull TaskProvider taskProvider,
                          @NonNull BreakProvider breakProvider,
                          @NonNull Object pollingServiceProvider,
                          @NonNull RequestQueueExecutor requestQueueExecutor,
                          @NonNull Object pollingHandler,
                          @NonNull ApiManager apiManager,
                          @NonNull ApiManager tasksApi,
                          @NonNull Object runDataProvider,
                          @NonNull SdkDbStorage sdkDbStorage,
                          @NonNull SdkDbStorage taskStorage,
                          @NonNull TaskMemoryUpdater taskMemoryUpdater,
                          @NonNull TaskRemovedEventHandler taskRemovedEventHandler,
                          @NonNull LoginStateProvider loginStateProvider,
                          @NonNull SDKExecutors executors) {
        this.taskProvider = taskProvider;
        this.breakProvider = breakProvider;
        // The field takes the tasksApi argument; the apiManager argument is not kept, and neither
        // are several other constructor arguments.
        this.apiManager = tasksApi;
        this.taskMemoryUpdater = taskMemoryUpdater;
        this.taskRemovedEventHandler = taskRemovedEventHandler;
        this.loginStateProvider = loginStateProvider;
        this.executors = executors;
    }

    @Override
    public void retrieveTasksIfAllowed() {
        // When logged out, nothing is fetched and memory stays as it is.
        if (!loginStateProvider.isLoggedIn()) {
            BringgLog.info(TAG, "not logged in, tasks not retrieved");
            return;
        }
        getOpenTasks();
    }

    @Override
    public void getFutureTasks(@NonNull FutureTasksListener listener) {
        // The parse runs on the network thread and only the listener call moves to the main
        // thread.
        executors.network().execute(() -> {
            JSONArray array = apiManager.getFutureTasks();
            List<Task> tasks = new ArrayList<>();
            // A null array skips the loop, and entries that are not objects are dropped; for
            // example, [obj, 5, obj] gives two tasks.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    tasks.add(new Task(json));
                }
            }
            executors.mainThread().execute(() -> {
                // A null array means the request failed; an empty array still reaches
                // onFutureTasksFetched, with an empty list.
                if (array == null) {
                    listener.onFutureTasksFailed();
                } else {
                    listener.onFutureTasksFetched(tasks);
                }
            });
        });
    }

    @Override
    public void getOpenTasks() {
        executors.network().execute(() -> {
            JSONArray array = apiManager.getOpenTasks();
            // On failure, no removal is raised and memory keeps its tasks.
            if (array == null) {
                BringgLog.warn(TAG, "open tasks not fetched");
                return;
            }
            List<JSONObject> tasks = new ArrayList<>();
            Set<Long> ids = new HashSet<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    tasks.add(json);
                    // An entry without an id adds 0 to the set.
                    ids.add(json.optLong("id"));
                }
            }
            executors.mainThread().execute(() -> {
                // Removals are raised here, while the stale tasks are still in memory, because
                // TaskRemovedEventHandler looks each one up and ignores ids it cannot find. The
                // ids are copied first so the iteration does not run over the live collection
                // while removals are made.
                for (long taskId : new ArrayList<>(taskProvider.getTaskIds())) {
                    if (!ids.contains(taskId)) {
                        taskRemovedEventHandler.onTaskRemoved(taskId);
                    }
                }
                // onTasksFetched replaces memory only later, after its own disk step, so the
                // removals above always come first.
                taskMemoryUpdater.onTasksFetched(tasks);
            });
        });
    }

    @Override
    public void getOpenTasksSplayed() {
        handler.removeCallbacks(splayedFetch);
        // The delay is a uniform fraction of MAX_SPLAY_MILLIS; a draw of 0.25 gives 7500 ms.
        // Removing the pending post first means repeated calls leave one fetch, timed from the
        // last call. The post runs getOpenTasks directly, so it does not pass through the login
        // check in retrieveTasksIfAllowed.
        handler.postDelayed(splayedFetch, (long) (random.nextDouble() * MAX_SPLAY_MILLIS));
    }

    @Override
    public void clear() {
        // Drops any splayed fetch that has not run yet.
        handler.removeCallbacks(splayedFetch);
        // The breaks belong to the shift and the session that end here.
        executors.mainThread().execute(new BreakClearTask(this));
    }

    @Override
    public void fetchTask(long taskId) {
        executors.network().execute(() -> {
            // On a null answer, the task in memory is left as it was.
            JSONObject json = apiManager.getTask(taskId);
            if (json == null) {
                BringgLog.warn(TAG, "task " + taskId + " not fetched");
                return;
            }
            taskMemoryUpdater.onTaskFetched(json);
        });
    }
}
