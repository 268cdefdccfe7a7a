/*
 * Posts each write as a Runnable to the handler's looper, so writes run one after another in call
 * order on that looper's thread. Each write reads the stored task JSON, edits it and saves the
 * whole task back. Note and done-question edits share updateWayPoint: it finds the waypoint by id,
 * creates the named array if it is absent and hands the array to an ArrayUpdate. Cash collection
 * scans every stored task for the waypoint. A status write starts from the serializer, so the
 * saved JSON also carries the in-memory paid state. stopAll drops writes that have not run yet.
 */
package evlaria.content.actions;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import evlaria.actions.ActionData;
import evlaria.content.SdkTaskSerializer;
import evlaria.content.infrastracture.AsyncDBAccessor;
import evlaria.logging.BringgLog;
import evlaria.models.NoteData;
import evlaria.storage.content.SdkDbStorage;
import evlaria.storage.db.SecuredStorageProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the task writes on its own looper thread, one after the other, so callers on the main thread
 * never wait on the database.
 */
public class TaskStorageHandler extends Handler implements AsyncDBAccessor {
    private static final String TAG = "TaskStorageHandler";

    @NonNull
    private final SdkDbStorage storage;
    @NonNull
    private final SdkTaskSerializer serializer;
    @NonNull
    private final SecuredStorageProvider storageProvider;

    public TaskStorageHandler(@NonNull SdkDbStorage storage, @NonNull SdkTaskSerializer serializer,
                              @NonNull SecuredStorageProvider storageProvider, @NonNull Looper looper) {
        // The looper decides which thread runs the writes. Passing the main looper would put
        // database work back on the main thread.
        super(looper);
        this.storage = storage;
        this.serializer = serializer;
        this.storageProvider = storageProvider;
    }

    @Override
    public void addTaskAlert(long taskId, int alertType, long timeStamp) {
        post(() -> storage.addTaskAlert(taskId, alertType, timeStamp));
    }

    @Override
    public void removeTask(long taskId) {
        post(() -> storage.removeTask(taskId));
    }

    @Override
    public void updateCashCollected(long wayPointId, long inventoryId) {
        post(() -> {
            try {
                // No task id is given, so the waypoint id is searched across all stored tasks.
                // Only the first match is updated and saved, then the task returns.
                for (JSONObject task : storage.getTasksJson()) {
                    JSONArray wayPoints = task.optJSONArray("way_points");
                    for (int i = 0; wayPoints != null && i < wayPoints.length(); i++) {
                        JSONObject wayPoint = wayPoints.getJSONObject(i);
                        if (wayPoint.optLong("id") != wayPointId) {
                            continue;
                        }
                        // The waypoint is marked paid even when no inventory item matches
                        // inventoryId.
                        wayPoint.put("paid", true);
                        JSONArray inventory = wayPoint.optJSONArray("inventory");
                        for (int j = 0; inventory != null && j < inventory.length(); j++) {
                            JSONObject item = inventory.getJSONObject(j);
                            if (item.optLong("id") == inventoryId) {
                                item.put("paid", true);
                            }
                        }
                        storage.saveTask(task.optLong("id"), task);
                        return;
                    }
                }
                // Reached only when no stored task has the waypoint. Nothing is saved.
                BringgLog.warn(TAG, "no stored waypoint for cash collected, wayPointId=" + wayPointId);
            } catch (JSONException e) {
                BringgLog.error(TAG, "failed storing cash collected, wayPointId=" + wayPointId + ", " + e);
            }
        });
    }

    @Override
    public void updateTaskStatus(long taskId, int taskStatus) {
        post(() -> {
            try {
                // serialize takes the stored JSON and adds status and paid waypoints from the task
                // in memory; taskStatus then overrides that status. A task that is stored but not
                // in memory comes back as its stored JSON. null means the task was never stored.
                JSONObject task = serializer.serialize(taskId);
                if (task == null) {
                    BringgLog.warn(TAG, "task not stored, status not saved, taskId=" + taskId);
                    return;
                }
                task.put("status", taskStatus);
                storage.saveTask(taskId, task);
            } catch (JSONException e) {
                BringgLog.error(TAG, "failed storing status of task " + taskId + ", " + e);
            }
        });
    }

    @Override
    public void storeNote(@NonNull NoteData note, long taskId, long wayPointId) {
        final JSONObject noteJson = note.toJson();
        post(() -> updateWayPoint(taskId, wayPointId, "notes", notes -> {
            // Any note with this id is removed first, so storing a note again replaces it rather
            // than duplicating it. The new entry goes last.
            removeById(notes, "id", note.getId());
            notes.put(noteJson);
        }));
    }

    @Override
    public void removeNote(long taskId, long wayPointId, long noteId) {
        post(() -> updateWayPoint(taskId, wayPointId, "notes", notes -> removeById(notes, "id", noteId)));
    }

    @Override
    public void markActionAsDone(@NonNull ActionData actionData) {
        // An action is recorded with its action id in the place of a question id.
        storeDoneQuestion(actionData, actionData.getActionId());
    }

    @Override
    public void markQuestionAsDone(@NonNull ActionData actionData) {
        // Only the first question result is recorded. With no results, nothing is stored.
        if (actionData.getQuestionsResults().isEmpty()) {
            return;
        }
        storeDoneQuestion(actionData, actionData.getQuestionsResults().get(0).getQuestionId());
    }

    /** Kept as the waypoint's "done_questions", which Waypoint reads back. */
    private void storeDoneQuestion(@NonNull ActionData actionData, long questionId) {
        final long taskInventoryId = actionData.getTaskInventoryId();
        post(() -> updateWayPoint(actionData.getTaskId(), actionData.getWayPointId(), "done_questions", done -> {
            for (int i = 0; i < done.length(); i++) {
                JSONObject item = done.getJSONObject(i);
                // A pair already present (same question_id and task_inventory_id) is left alone,
                // so marking twice keeps one entry. The same question with another inventory id
                // adds a new entry.
                if (item.optLong("question_id") == questionId && item.optLong("task_inventory_id") == taskInventoryId) {
                    return;
                }
            }
            done.put(new JSONObject().put("question_id", questionId).put("task_inventory_id", taskInventoryId));
        }));
    }

    private interface ArrayUpdate {
        void apply(@NonNull JSONArray array) throws JSONException;
    }

    /**
     * Runs on the looper thread. Only the first waypoint with this id is changed and then the
     * whole task is saved. A missing task or waypoint is only logged.
     */
    private void updateWayPoint(long taskId, long wayPointId, @NonNull String key, @NonNull ArrayUpdate update) {
        try {
            JSONObject task = storage.getTaskJson(taskId);
            JSONArray wayPoints = task == null ? null : task.optJSONArray("way_points");
            for (int i = 0; wayPoints != null && i < wayPoints.length(); i++) {
                JSONObject wayPoint = wayPoints.getJSONObject(i);
                if (wayPoint.optLong("id") != wayPointId) {
                    continue;
                }
                JSONArray array = wayPoint.optJSONArray(key);
                // A missing or non-array value is replaced by a new empty array attached to the
                // waypoint, so what the update adds is saved with the task.
                if (array == null) {
                    array = new JSONArray();
                    wayPoint.put(key, array);
                }
                update.apply(array);
                storage.saveTask(taskId, task);
                return;
            }
            BringgLog.warn(TAG, "no stored waypoint for " + key + ", taskId=" + taskId + ", wayPointId=" + wayPointId);
        } catch (JSONException e) {
            BringgLog.error(TAG, "failed storing " + key + ", taskId=" + taskId + ", wayPointId=" + wayPointId + ", " + e);
        }
    }

    private static void removeById(@NonNull JSONArray array, @NonNull String key, long id) {
        // Walks backwards so that removing index i does not shift items still to be checked. For
        // ids [3,3] and id 3 it removes index 1 then index 0, where a forward walk would skip the
        // second.
        for (int i = array.length() - 1; i >= 0; i--) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && item.optLong(key) == id) {
                array.remove(i);
            }
        }
    }

    @Override
    public void stopAll() {
        // Removes only queued writes. A write already running finishes.
        removeCallbacksAndMessages(null);
    }
}
