package evlaria.actions;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.http.api.ApiManager;
import evlaria.content.ResultCallback;
import evlaria.controllers.TaskActionsProvider;
import evlaria.driver.model.result.NoteResult;
import evlaria.logging.BringgLog;
import evlaria.models.configuration.TaskAction;
import evlaria.models.enums.ImageType;
import evlaria.providers.ConfigProvider;
import evlaria.providers.TaskProvider;
import evlaria.shift.ShiftStatusUpdater;
import evlaria.tasks.NoteActions;
import evlaria.util.Executors;

/**
 * Submits what the driver gave for a waypoint action: a note, a photo or a signature through the
 * note actions, and marks the action done once it is taken. Off shift nothing is submitted.
 */
public class ActionSubmitter {
    private static final String TAG = "ActionSubmitter";

    @NonNull
    private final ShiftStatusUpdater shiftStatusUpdater;
    @NonNull
    private final TaskProvider taskProvider;
    @NonNull
    private final NoteActions noteActions;

    public ActionSubmitter(@NonNull ConfigProvider configProvider, @NonNull ShiftStatusUpdater shiftStatusUpdater,
                           @NonNull TaskProvider taskProvider, @NonNull ApiManager api, @NonNull NoteActions noteActions,
                           @NonNull ImageStorage imageStorage, @NonNull TaskActionsProvider taskActionsProvider,
                           @NonNull Executors executors) {
        this.shiftStatusUpdater = shiftStatusUpdater;
        this.taskProvider = taskProvider;
        this.noteActions = noteActions;
    }

    public void submitNote(@NonNull ActionData actionData, @NonNull String noteText, @NonNull String authorName,
                           @NonNull ResultCallback<NoteResult> callback) {
        if (!canSubmit(actionData, TaskAction.TAKE_NOTE, callback)) {
            return;
        }
        noteActions.submitNote(actionData, noteText, authorName, markDoneOnSuccess(actionData, callback));
    }

    public void submitImage(@NonNull ActionData actionData, @NonNull Bitmap bitmap, @NonNull String creator,
                            @Nullable String imageDeletionUri, @Nullable String formFieldName,
                            @NonNull ResultCallback<NoteResult> callback) {
        TaskAction action = actionData.getActionItem().getTaskAction();
        ImageType type = action == TaskAction.TAKE_SIGNATURE ? ImageType.SIGNATURE : ImageType.PHOTO;
        if (!canSubmit(actionData, type == ImageType.SIGNATURE ? TaskAction.TAKE_SIGNATURE : TaskAction.TAKE_PICTURE, callback)) {
            return;
        }
        noteActions.submitImage(actionData, type, bitmap, creator, imageDeletionUri, formFieldName,
                markDoneOnSuccess(actionData, callback));
    }

    private boolean canSubmit(@NonNull ActionData actionData, @NonNull TaskAction expected,
                              @NonNull ResultCallback<NoteResult> callback) {
        if (!shiftStatusUpdater.isOnShift()) {
            callback.onResult(new NoteResult(NoteResult.Error.NOT_ONLINE));
            return false;
        }
        if (taskProvider.getTaskById(actionData.getTaskId()) == null) {
            callback.onResult(new NoteResult(NoteResult.Error.TASK_NOT_FOUND));
            return false;
        }
        if (actionData.getActionItem().getTaskAction() != expected) {
            BringgLog.error(TAG, "action " + actionData.getActionItem().getTaskAction() + " is not " + expected);
            callback.onResult(new NoteResult(NoteResult.Error.INVALID_TASK_STATE));
            return false;
        }
        return true;
    }

    @NonNull
    private ResultCallback<NoteResult> markDoneOnSuccess(@NonNull ActionData actionData,
                                                         @NonNull ResultCallback<NoteResult> callback) {
        return result -> {
            if (result.error == null) {
                noteActions.markDoneAction(actionData);
            }
            callback.onResult(result);
        };
    }
}
