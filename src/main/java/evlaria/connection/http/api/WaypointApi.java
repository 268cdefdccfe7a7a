package evlaria.connection.http.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.actions.ActionData;
import evlaria.connection.http.callbacks.ResponseCallback;

import org.json.JSONObject;

/** Form values and question answers given at a task's waypoint. */
public interface WaypointApi {

    void submitForm(long taskId, long waypointId, long taskInventoryId, long actionId, long localNoteId,
                    @Nullable String formGroupUUID, @Nullable String flowUUID, @NonNull JSONObject values,
                    @NonNull ResponseCallback callback);

    void updateAnswersFlow(@NonNull ActionData actionData);
}
