package evlaria.content;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;
import evlaria.providers.TaskProvider;
import evlaria.storage.content.SdkDbStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns tasks into the JSON kept in the database: the task as the server sent it, with the state
 * the driver changed since (task status, paid waypoints) taken from the tasks in memory.
 */
public class SdkTaskSerializer {
    static final String KEY_PAID = "paid";

    @NonNull
    private final TaskProvider taskProvider;
    @NonNull
    private final SdkDbStorage storage;

    public SdkTaskSerializer(@NonNull TaskProvider taskProvider, @NonNull SdkDbStorage storage) {
        this.taskProvider = taskProvider;
        this.storage = storage;
    }

    /** The stored JSON of the task with its in-memory state; null when the task was never stored. */
    @Nullable
    public JSONObject serialize(long taskId) throws JSONException {
        JSONObject json = storage.getTaskJson(taskId);
        Task task = taskProvider.getTaskById(taskId);
        if (json == null || task == null) {
            return json;
        }
        json.put("status", task.getStatus());
        JSONArray wayPoints = json.optJSONArray("way_points");
        if (wayPoints != null) {
            for (int i = 0; i < wayPoints.length(); i++) {
                JSONObject wayPointJson = wayPoints.getJSONObject(i);
                Waypoint wayPoint = task.getWayPointById(wayPointJson.optLong("id"));
                if (wayPoint != null && wayPoint.isPaid()) {
                    wayPointJson.put(KEY_PAID, true);
                }
            }
        }
        return json;
    }

    @NonNull
    public Task deserialize(@NonNull JSONObject json) {
        Task task = new Task(json);
        JSONArray wayPoints = json.optJSONArray("way_points");
        if (wayPoints != null) {
            for (int i = 0; i < wayPoints.length(); i++) {
                JSONObject wayPointJson = wayPoints.optJSONObject(i);
                if (wayPointJson != null && wayPointJson.optBoolean(KEY_PAID, false)) {
                    Waypoint wayPoint = task.getWayPointById(wayPointJson.optLong("id"));
                    if (wayPoint != null) {
                        wayPoint.setPaid(true);
                    }
                }
            }
        }
        return task;
    }

    /** The tasks kept in the database. */
    @NonNull
    public List<Task> getStoredTasks() {
        List<Task> tasks = new ArrayList<>();
        for (JSONObject json : storage.getTasksJson()) {
            tasks.add(deserialize(json));
        }
        return tasks;
    }
}
