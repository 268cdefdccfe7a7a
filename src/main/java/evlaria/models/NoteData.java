/*
 * Holds one waypoint note, either made on the device from an action's data or read from the
 * server, and writes it back to JSON with the keys the JSON constructor reads. The two short
 * constructors fill in the long one with the action's task, waypoint, inventory item, action, form
 * group and flow, and mark the note local. The note type and user id are passed in rather than
 * read from JSON, while toJson writes "type" as the type's id together with "user_id". Image bytes
 * are not written to JSON, so a note rebuilt from JSON has none.
 */
package evlaria.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.actions.ActionData;
import evlaria.models.enums.NoteType;

import java.io.Serializable;

import org.json.JSONException;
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
    @Nullable
    private final String authorName;
    /**
     * Marked transient, so Java serialization skips the bytes and a deserialized note has none.
     */
    @Nullable
    private final transient byte[] imageBytes;
    @Nullable
    private final String formFieldName;
    private final boolean local;
    @Nullable
    private final String flowUUID;
    @Nullable
    private final String imageDeletionUri;
    @Nullable
    private final Boolean shareWithCustomer;

    /**
     * A note made on the device. The arguments given as null by the form note are those a form does
     * not carry (image, form field, local image path, deletion uri, share flag).
     */
    public NoteData(long id, long taskId, long waypointId, long userId, @NonNull String note, @Nullable String url,
                    @NonNull String createdAt, @Nullable String authorName, @Nullable byte[] imageBytes,
                    @NonNull NoteType type, @Nullable String formFieldName, boolean local,
                    @Nullable String formGroupUUID, @Nullable String localImagePath, @Nullable String imageDeletionUri,
                    long taskInventoryId, long actionId, @Nullable Boolean shareWithCustomer,
                    @Nullable String flowUUID) {
        this.id = id;
        this.taskId = taskId;
        this.waypointId = waypointId;
        this.userId = userId;
        this.note = note;
        // A null url falls back to the local image path, so the note can point at a file on the
        // device before it has a server url; if both are null the url stays null.
        this.url = url != null ? url : localImagePath;
        this.createdAt = createdAt;
        this.type = type;
        this.actionId = actionId;
        this.taskInventoryId = taskInventoryId;
        this.formGroupUUID = formGroupUUID;
        this.authorName = authorName;
        this.imageBytes = imageBytes;
        this.formFieldName = formFieldName;
        this.local = local;
        this.flowUUID = flowUUID;
        this.imageDeletionUri = imageDeletionUri;
        this.shareWithCustomer = shareWithCustomer;
    }

    /** A local image note of the action's waypoint. */
    public NoteData(long id, @NonNull NoteType type, @NonNull ActionData actionData, long userId,
                    @Nullable String creator, @NonNull byte[] imageBytes, @Nullable String formFieldName) {
        // A missing action note becomes an empty string; url and local image path are both passed
        // as null, so url ends up null, and the creation time text comes from TimeUtil.
        this(id, actionData.getTaskId(), actionData.getWayPointId(), userId,
                actionData.getNote() != null ? actionData.getNote() : "", null,
                evlaria.util.TimeUtil.getFormatDayMonthYear(null), creator, imageBytes, type, formFieldName, true,
                actionData.getFormGroupUUID(), null, null, actionData.getTaskInventoryId(), actionData.getActionId(),
                actionData.getShareWithCustomer(), actionData.getFlowUUID());
    }

    /** A local text note of the action's waypoint. */
    public NoteData(long id, @NonNull NoteType type, @NonNull ActionData actionData, long userId,
                    @NonNull String note, @Nullable String authorName) {
        // Works like the image note but takes the given text, with no image bytes, no form field
        // and no share flag.
        this(id, actionData.getTaskId(), actionData.getWayPointId(), userId, note, null,
                evlaria.util.TimeUtil.getFormatDayMonthYear(null), authorName, null, type, null, true,
                actionData.getFormGroupUUID(), null, null, actionData.getTaskInventoryId(), actionData.getActionId(),
                null, actionData.getFlowUUID());
    }

    public NoteData(@NonNull JSONObject json, @NonNull NoteType type, long userId) {
        this.id = json.optLong("id");
        this.taskId = json.optLong("task_id");
        this.waypointId = json.optLong("way_point_id");
        this.userId = userId;
        this.note = json.optString("note");
        // Each text field read this way is null both when its key is missing and when it holds
        // JSON null.
        this.url = json.isNull("url") ? null : json.optString("url");
        this.createdAt = json.optString("created_at");
        this.type = type;
        this.actionId = json.optLong("action_id");
        this.taskInventoryId = json.optLong("task_inventory_id");
        this.formGroupUUID = json.isNull("form_group_uuid") ? null : json.optString("form_group_uuid");
        this.authorName = json.isNull("author_name") ? null : json.optString("author_name");
        this.imageBytes = null;
        this.formFieldName = json.isNull("form_field_key") ? null : json.optString("form_field_key");
        // A note counts as non-local unless its object says "local": true, so a note saved by
        // toJson keeps its flag.
        this.local = json.optBoolean("local", false);
        this.flowUUID = json.isNull("flow_uuid") ? null : json.optString("flow_uuid");
        this.imageDeletionUri = json.isNull("image_deletion_uri") ? null : json.optString("image_deletion_uri");
        // has is used here so an absent key means unknown (null) instead of false.
        this.shareWithCustomer = json.has("share_with_customer") ? json.optBoolean("share_with_customer") : null;
    }

    @NonNull
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so null fields come back as null through
            // the JSON constructor; a null share flag leaves "share_with_customer" out, which has
            // then reads as absent.
            json.put("id", id).put("task_id", taskId).put("way_point_id", waypointId).put("user_id", userId)
                    .put("note", note).put("url", url).put("created_at", createdAt).put("type", type.getId())
                    .put("action_id", actionId).put("task_inventory_id", taskInventoryId)
                    .put("form_group_uuid", formGroupUUID).put("author_name", authorName)
                    .put("form_field_key", formFieldName).put("local", local).put("flow_uuid", flowUUID)
                    .put("image_deletion_uri", imageDeletionUri).put("share_with_customer", shareWithCustomer);
        } catch (JSONException e) {
            // Wraps the checked JSONException so callers need no handling of their own.
            throw new IllegalStateException(e);
        }
        return json;
    }

    public boolean isLocal() {
        // True for notes made by the two short constructors, and for any note read from JSON that
        // says so.
        return local;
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

    @NonNull
    public String getNote() {
        return note;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @NonNull
    public NoteType getType() {
        return type;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only ids, type and action, not the text, url or image.
        return "NoteData{id=" + id + ", taskId=" + taskId + ", waypointId=" + waypointId
                + ", type=" + type + ", actionId=" + actionId + '}';
    }
}
