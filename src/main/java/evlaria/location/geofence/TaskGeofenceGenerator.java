package evlaria.location.geofence;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.logging.BringgLog;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;
import evlaria.providers.ConfigProvider;
import evlaria.providers.TaskProvider;
import evlaria.tasks.start.autoStart.TaskAutomator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes the geofences of the waypoints still ahead of the driver, task by task in the order the
 * tasks are done, up to the number of geofences the device keeps.
 */
public class TaskGeofenceGenerator {
    public static final String TAG = "TaskGeofenceGenerator";
    /** The device keeps at most this many geofences for one app. */
    public static final int MAX_GEOFENCES = 100;
    public static final float WAYPOINT_RADIUS_METERS = 100f;

    @NonNull
    public final ConfigProvider configProvider;
    @NonNull
    public final BringgGeofenceProvider geofenceProvider;
    @NonNull
    public final TaskProvider taskProvider;
    @NonNull
    private List<BringgGeofence> futureGeofences = Collections.emptyList();
    /** Whether the last list left out waypoints for lack of room. */
    private boolean truncated;

    public TaskGeofenceGenerator(@NonNull ConfigProvider configProvider,
                                 @NonNull BringgGeofenceProvider geofenceProvider,
                                 @NonNull TaskProvider taskProvider) {
        this.configProvider = configProvider;
        this.geofenceProvider = geofenceProvider;
        this.taskProvider = taskProvider;
    }

    /**
     * The home geofences, then those of the sorted tasks' open waypoints. With
     * shouldUpdateGeofencesList the result becomes the generator's list.
     */
    @NonNull
    public synchronized List<BringgGeofence> getFutureGeofences(@NonNull List<BringgGeofence> homeGeofences,
                                                                @NonNull TaskAutomator taskAutomator,
                                                                boolean shouldUpdateGeofencesList) {
        List<BringgGeofence> geofences = new ArrayList<>(homeGeofences.subList(0, Math.min(homeGeofences.size(), MAX_GEOFENCES)));
        boolean cut = addTaskGeofences(geofences, tasksToFollow(taskAutomator.getSortedTasks()), MAX_GEOFENCES);
        if (shouldUpdateGeofencesList) {
            futureGeofences = geofences;
            truncated = cut;
        }
        BringgLog.info(TAG, "future geofences: " + geofences.size() + (cut ? ", some left out" : ""));
        return geofences;
    }

    /** The geofences of the tasks' open waypoints, in the tasks' order. */
    @NonNull
    public synchronized List<BringgGeofence> getGeofencesForFutureTasks(@NonNull List<Task> tasks) {
        List<BringgGeofence> geofences = new ArrayList<>();
        for (BringgGeofence geofence : futureGeofences) {
            if (geofence.getTaskId() == 0) {
                geofences.add(geofence);
            }
        }
        truncated = addTaskGeofences(geofences, tasksToFollow(tasks), MAX_GEOFENCES);
        futureGeofences = geofences;
        return geofences;
    }

    /** The geofences of the task's open waypoints, as many as there is room for. */
    @NonNull
    public List<BringgGeofence> getGeofenceForFutureWayPoints(@NonNull Task task) {
        int room = MAX_GEOFENCES - geofenceProvider.getCurrentGeofences().size();
        List<BringgGeofence> geofences = new ArrayList<>();
        addTaskGeofences(geofences, Collections.singletonList(task), Math.max(room, 0));
        return geofences;
    }

    public boolean allowMoreFutureGeofences() {
        return geofenceProvider.getCurrentGeofences().size() < MAX_GEOFENCES;
    }

    /** After tasks went away, the list is made again only when the last one left waypoints out. */
    public synchronized boolean shouldRecalculateFor(int tasksCount) {
        return truncated && tasksCount > 0;
    }

    /** A checked-in waypoint keeps its geofence, so leaving it is noticed. */
    public void setGeofenceForWayPoint(@NonNull Waypoint waypoint) {
        BringgGeofence geofence = geofenceOf(waypoint);
        if (geofence != null && geofenceProvider.getGeofenceById(geofence.getId()) == null) {
            geofenceProvider.registerGeofences(Collections.singletonList(geofence));
        }
    }

    /** In route mode every task of the route is followed ahead, otherwise the started ones. */
    @NonNull
    private List<Task> tasksToFollow(@NonNull List<Task> tasks) {
        if (configProvider.getConfiguration().isRouteMode()) {
            return tasks;
        }
        List<Task> started = new ArrayList<>();
        for (Task task : tasks) {
            if (task.isStarted()) {
                started.add(task);
            }
        }
        return started;
    }

    /** Adds the open waypoints' geofences until the list holds max; true when some did not fit. */
    private boolean addTaskGeofences(@NonNull List<BringgGeofence> geofences, @NonNull List<Task> tasks, int max) {
        for (Task task : tasks) {
            for (Waypoint waypoint : task.getWayPoints()) {
                BringgGeofence geofence = waypoint.isDone() ? null : geofenceOf(waypoint);
                if (geofence == null) {
                    continue;
                }
                if (geofences.size() >= max) {
                    return true;
                }
                geofences.add(geofence);
            }
        }
        return false;
    }

    @Nullable
    private static BringgGeofence geofenceOf(@NonNull Waypoint waypoint) {
        if (waypoint.getLat() == 0 && waypoint.getLng() == 0) {
            return null;
        }
        return new BringgGeofence("task_" + waypoint.getTaskId() + "_wp_" + waypoint.getId(), waypoint.getTaskId(),
                waypoint.getId(), waypoint.getLat(), waypoint.getLng(), WAYPOINT_RADIUS_METERS);
    }
}
