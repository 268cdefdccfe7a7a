/*
 * Models one cash deposit of the driver, read from JSON and written back with the same keys, so a
 * saved deposit can be rebuilt by the JSON constructor. Status is kept as the raw string, and only
 * isDone compares it, to STATUS_DONE, so any other value counts as not done.
 */
package evlaria.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A cash deposit of the driver: the amount handed in for the tasks it lists, "open" until it is
 * submitted and "done" after.
 */
public class Deposit {
    public static final String STATUS_OPEN = "open";
    public static final String STATUS_DONE = "done";

    private final long id;
    private final float amount;
    @Nullable
    private final String notes;
    @NonNull
    private final String status;
    @NonNull
    private final List<Long> taskIds;

    public Deposit(long id, float amount, @Nullable String notes, @NonNull String status, @NonNull List<Long> taskIds) {
        this.id = id;
        this.amount = amount;
        this.notes = notes;
        this.status = status;
        this.taskIds = taskIds;
    }

    /** Reads "id", "amount", "notes", "status" and "task_ids". */
    public Deposit(@NonNull JSONObject json) {
        // Defaults are 0 for id and amount, null notes when the key is absent or JSON null,
        // STATUS_OPEN when "status" is missing, and an empty id list when "task_ids" is missing.
        this(json.optLong("id"), (float) json.optDouble("amount", 0), json.isNull("notes") ? null : json.optString("notes"),
                json.optString("status", STATUS_OPEN), readIds(json.optJSONArray("task_ids")));
    }

    @NonNull
    private static List<Long> readIds(@Nullable JSONArray array) {
        List<Long> ids = new ArrayList<>();
        // The null check sits in the loop condition, so a missing array yields an empty list;
        // entries that are not numbers become 0 through optLong.
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optLong(i));
        }
        return ids;
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("amount", amount);
        // JSONObject.NULL keeps the "notes" key with a JSON null, which the JSON constructor reads
        // back as null.
        json.put("notes", notes == null ? JSONObject.NULL : notes);
        json.put("status", status);
        json.put("task_ids", new JSONArray(taskIds));
        return json;
    }

    public long getId() {
        return id;
    }

    public float getAmount() {
        return amount;
    }

    @Nullable
    public String getNotes() {
        return notes;
    }

    @NonNull
    public String getStatus() {
        return status;
    }

    public boolean isDone() {
        return STATUS_DONE.equals(status);
    }

    @NonNull
    public List<Long> getTaskIds() {
        // Callers get a read-only view of the stored list; the view still reflects later changes
        // to the list that was passed to the constructor.
        return Collections.unmodifiableList(taskIds);
    }
}
