package evlaria.connection.http.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import evlaria.actions.ActionData;
import evlaria.connection.http.callbacks.ProgressListener;
import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.models.enums.ImageType;

import org.json.JSONObject;

/** Notes and images of a task's waypoint. */
public interface NoteApi {
    void addNote(@NonNull ActionData actionData, @NonNull String note);

    @WorkerThread
    @Nullable
    JSONObject getNote(long taskId, long noteId);

    void addImage(@NonNull ActionData actionData, @Nullable String formFieldKey, @NonNull byte[] image,
                  @NonNull ImageType type, @Nullable ProgressListener progressListener, ResponseCallback callback);
}
