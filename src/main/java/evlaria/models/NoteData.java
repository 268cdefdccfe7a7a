package evlaria.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.enums.NoteType;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A note left at a waypoint: text, photo, signature or form values. Notes made on the device
 * before the server has them carry negative ids.
 */
public class NoteData implements Serializable {

    private final long id;
    private final long taskId;
    private final long waypointId;
    private final long userId;
    @NonNull
    private final String note;
    @Nullable
    private final String url;
    @NonNull
    private final String createdAt;
    @NonNull
    private final NoteType type;
    private final long actionId;
    private final long taskInventoryId;
    @Nullable
    private final String formGroupUUID;

    /**
     * Reads "id", "task_id", "way_point_id", "note", "url", "created_at", "action_id",
     * "task_inventory_id" and "form_group_uuid". The type and user are given by the caller.
     */
    public NoteData(@NonNull JSONObject json, @NonNull NoteType type, long userId) {
        this.id = json.optLong("id");
        this.taskId = json.optLong("task_id");
        this.waypointId = json.optLong("way_point_id");
        this.userId = userId;
        this.note = json.optString("note");
        this.url = json.isNull("url") ? null : json.optString("url");
        this.createdAt = json.optString("created_at");
        this.type = type;
        this.actionId = json.optLong("action_id");
        this.taskInventoryId = json.optLong("task_inventory_id");
        this.formGroupUUID = json.isNull("form_group_uuid") ? null : json.optString("form_group_uuid");
    }

    public long getId() {
        return id;
    }

    public long getTaskId() {
        return taskId;
    }

    public long getWaypointId() {
        return waypointId;
    }

    public long getUserId() {
        return userId;
    }

    @NonNull
    public String getNote() {
        return note;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @NonNull
    public String getCreatedAt() {
        return createdAt;
    }

    @NonNull
    public NoteType getType() {
        return type;
    }

    public long getActionId() {
        return actionId;
    }

    public long getTaskInventoryId() {
        return taskInventoryId;
    }

    @Nullable
    public String getFormGroupUUID() {
        return formGroupUUID;
    }

    @NonNull
    @Override
    public String toString() {
        return "NoteData{id=" + id + ", taskId=" + taskId + ", waypointId=" + waypointId
                + ", type=" + type + ", actionId=" + actionId + '}';
    }
}
