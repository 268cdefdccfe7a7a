/*
 * Sends task notes and task images to the server and reads one note back. addNote and addImage
 * both collect fields from ActionData into a JSON parameter object, leave out optional fields that
 * are zero or empty, and hand the request to the connection's queue. getNote does a direct GET and
 * unwraps the "task" object.
 */
package evlaria.connection.http.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import evlaria.ErrorCallback;
import evlaria.actions.ActionData;
import evlaria.connection.http.base.HttpConnectionManager;
import evlaria.connection.http.callbacks.ProgressListener;
import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.connection.http.models.WrappedResponse;
import evlaria.controllers.LastLocationProvider;
import evlaria.models.ResponseData;
import evlaria.models.enums.ImageType;

import org.json.JSONObject;

public class NoteApiManager extends BaseApiManager implements NoteApi {

    public NoteApiManager(@NonNull HttpConnectionManager connection, @NonNull LastLocationProvider locationProvider,
                          @NonNull ErrorCallback errorCallback) {
        super(connection, locationProvider, errorCallback);
    }

    @Override
    public void addNote(final @NonNull ActionData actionData, @NonNull String note) {
        JsonObject params = new JsonObject();
        params.addProperty("note", note);
        // way_point_id is sent as a string here, while addImage sends it as a number.
        params.addProperty("way_point_id", String.valueOf(actionData.getWayPointId()));

        // Zero ids and a null flow UUID are left out of the body rather than sent.
        if (0 != actionData.getTaskInventoryId()) {
            params.addProperty("task_inventory_id", actionData.getTaskInventoryId());
        }
        final long actionId = actionData.getActionId();
        if(actionId != 0){
            params.addProperty("action_id", actionId);
        }
        final String flowUUID = actionData.getFlowUUID();
        if(flowUUID != null) {
            params.addProperty("flow_uuid", flowUUID);
        }

        // For example, task 12 gives "/tasks/12/notes". The request is queued at priority 0 with
        // no callback, so the caller gets no result.
        final String path = new StringBuilder().append("/tasks/").append(actionData.getTaskId()).append("/notes").toString();
        connection.sendAPIPostRequestByQueue(path, params, 0,null);

    }

    @Override
    public JSONObject getNote(final long taskId, final long noteId) {
        JSONObject result = null;
        final String path = "/tasks/" + taskId + "/notes/" + noteId;
        WrappedResponse response = connection.sendAPIGetRequest(path, 0);
        ResponseData responseData = new ResponseData(response, path, "task");
        final JSONObject json = handleGeneralResponse(responseData, null);
        if(json != null){
            // optJSONObject returns null when "task" is missing, so a response without that
            // wrapper also yields null.
            result = json.optJSONObject("task");
        }
        return result;
    }



    @Override
    public void addImage(@NonNull final ActionData actionData, @Nullable String formFieldKey, @
            NonNull byte[] image, @NonNull ImageType type, ProgressListener progressListener, final ResponseCallback callback) {
        final long taskId = actionData.getTaskId();
        final long wayPointId = actionData.getWayPointId();
        final long taskInventoryId = actionData.getTaskInventoryId();
        // The action id comes from getActionItem() rather than getActionId() as in addNote, and it
        // is always sent, even when zero.
        final long actionId = actionData.getActionItem().getId();
        final String formGroupUUID = actionData.getFormGroupUUID();
        final boolean shareWithCustomer = actionData.getShareWithCustomer();
        final String note = actionData.getNote();

        String typePostfix = type.getPathPostfix();
        // The image type supplies both the suffix appended after "/tasks/{taskId}" and, below, the
        // multipart field name for the bytes.
        String path = "/tasks/" + taskId + typePostfix;
        String paramName = type.getParamName();
        JsonObject params = new JsonObject();
        params.addProperty("way_point_id", wayPointId);
        // TextUtils.isEmpty treats null and "" alike, so these three string fields are skipped in
        // both cases.
        if(!TextUtils.isEmpty(formGroupUUID)){
            params.addProperty("form_group_uuid", formGroupUUID);
        }
        if(!TextUtils.isEmpty(formFieldKey)){
            params.addProperty("form_field_key", formFieldKey);
        }
        if(!TextUtils.isEmpty(note)){
            params.addProperty("note", note);
        }
        if (0L != taskInventoryId) {
            params.addProperty("task_inventory_id", taskInventoryId);
        }
        params.addProperty("action_id", actionId);
        params.addProperty("share_with_customer", shareWithCustomer);
        // The postfix and the caller's callback go to ObjectParserResponseCallback, which receives
        // the queued response.
        connection.uploadImageMultipartPostByQueue(path, paramName, image, params, progressListener, new ObjectParserResponseCallback(typePostfix,
                callback));

    }

}
