/*
 * Note and image submissions first pass canSubmit. It checks in turn that the driver is on shift,
 * that the task exists and that the action item is of the expected kind, and it reports the first
 * failure straight to the callback. The submission then goes to NoteActions with a wrapper
 * callback that marks the action done on success before passing the result on. A waypoint form
 * checks only the shift, then maps the NoteActions LiveData and marks the action done inside the
 * map. A driver action form makes no network call and answers Success at once.
 */
package evlaria.actions;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import evlaria.connection.http.api.ApiManager;
import evlaria.content.ResultCallback;
import evlaria.controllers.TaskActionsProvider;
import evlaria.driver.model.result.NoteResult;
import evlaria.logging.BringgLog;
import evlaria.models.configuration.TaskAction;
import evlaria.models.configuration.TaskActionItem;
import evlaria.models.configuration.forms.FormField;
import evlaria.models.enums.ImageType;
import evlaria.providers.ConfigProvider;
import evlaria.providers.TaskProvider;
import evlaria.shift.ShiftStatusUpdater;
import evlaria.tasks.NoteActions;
import evlaria.util.Executors;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Submits what the driver gave for a waypoint action: a note, a photo or a signature through the
 * note actions, or a form, and marks the action done once it is taken. Off shift nothing is submitted.
 */
public class ActionSubmitter {
    private static final String TAG = "ActionSubmitter";

    @NonNull
    private final ConfigProvider configProvider;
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
        this.configProvider = configProvider;
        this.shiftStatusUpdater = shiftStatusUpdater;
        this.taskProvider = taskProvider;
        this.noteActions = noteActions;
    }

    public void submitNote(@NonNull ActionData actionData, @NonNull String noteText, @NonNull String authorName,
                           @NonNull ResultCallback<NoteResult> callback) {
        // Only an item of the TAKE_NOTE kind may carry a note.
        if (!canSubmit(actionData, TaskAction.TAKE_NOTE, callback)) {
            return;
        }
        noteActions.submitNote(actionData, noteText, authorName, markDoneOnSuccess(actionData, callback));
    }

    public void submitImage(@NonNull ActionData actionData, @NonNull Bitmap bitmap, @NonNull String creator,
                            @Nullable String imageDeletionUri, @Nullable String formFieldName,
                            @NonNull ResultCallback<NoteResult> callback) {
        TaskAction action = actionData.getActionItem().getTaskAction();
        // The image type follows the action: TAKE_SIGNATURE gives SIGNATURE and any other kind
        // gives PHOTO, which then expects TAKE_PICTURE. So a TAKE_NOTE item becomes PHOTO, fails
        // the kind check and gets INVALID_TASK_STATE.
        ImageType type = action == TaskAction.TAKE_SIGNATURE ? ImageType.SIGNATURE : ImageType.PHOTO;
        if (!canSubmit(actionData, type == ImageType.SIGNATURE ? TaskAction.TAKE_SIGNATURE : TaskAction.TAKE_PICTURE, callback)) {
            return;
        }
        noteActions.submitImage(actionData, type, bitmap, creator, imageDeletionUri, formFieldName,
                markDoneOnSuccess(actionData, callback));
    }

    /** Posts the form values as a form note of the action's waypoint; the action is done once it is taken. */
    @NonNull
    public LiveData<FormSubmissionResult> submitForm(@NonNull Context context, @NonNull FormData formData,
                                                     @NonNull ActionData actionData) {
        if (!shiftStatusUpdater.isOnShift()) {
            // Off shift the answer is a LiveData that already holds NOT_ONLINE. Unlike notes, the
            // task and the action kind are not checked here.
            return new MutableLiveData<>(new FormSubmissionResult.Error(FormSubmissionResult.ErrorCode.NOT_ONLINE));
        }
        LiveData<NoteResult> noteResult = noteActions.createForm(actionData.getTaskId(), actionData.getWayPointId(),
                actionData.getTaskInventoryId(), actionData.getActionId(), formValues(formData),
                actionData.getFormGroupUUID(), actionData.getFlowUUID());
        // Transformations.map observes the source only while the returned LiveData has an active
        // observer. So the action is marked done only if someone observes the result, and again
        // for each success the source emits.
        return Transformations.map(noteResult, result -> {
            if (result.error == null) {
                noteActions.markDoneAction(actionData);
                return FormSubmissionResult.Success;
            }
            // Note errors with no form code of their own, such as INVALID_TASK_STATE, become
            // INVALID_FORM_ACTION.
            switch (result.error) {
                case NOT_ONLINE:
                    return new FormSubmissionResult.Error(FormSubmissionResult.ErrorCode.NOT_ONLINE);
                case TASK_NOT_FOUND:
                    return new FormSubmissionResult.Error(FormSubmissionResult.ErrorCode.TASK_NOT_FOUND);
                case WAYPOINT_NOT_FOUND:
                    return new FormSubmissionResult.Error(FormSubmissionResult.ErrorCode.WAYPOINT_NOT_FOUND);
                default:
                    return new FormSubmissionResult.Error(FormSubmissionResult.ErrorCode.INVALID_FORM_ACTION);
            }
        });
    }

    /** A driver action's form fulfils the action for the shift rule that asked for it. */
    @NonNull
    public LiveData<FormSubmissionResult> submitForm(@NonNull Context context, @NonNull FormData formData,
                                                     @NonNull TaskActionItem driverActionItem) {
        // Nothing is sent to the server: the values are only logged, the item id is reported as
        // fulfilled, and Success is returned at once.
        BringgLog.info(TAG, "driver action " + driverActionItem.getId() + " form filled: " + formValues(formData));
        configProvider.getConfiguration().getUserStateActionsProvider().onActionFulfilled(driverActionItem.getId());
        return new MutableLiveData<>(FormSubmissionResult.Success);
    }

    @NonNull
    private static JSONObject formValues(@NonNull FormData formData) {
        // The LinkedHashMap keeps the form's field order; when two fields share a key, only the
        // later value is kept.
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<FormField, String> entry : formData.getValues().entrySet()) {
            values.put(entry.getKey().getKey(), entry.getValue());
        }
        return new JSONObject(values);
    }

    private boolean canSubmit(@NonNull ActionData actionData, @NonNull TaskAction expected,
                              @NonNull ResultCallback<NoteResult> callback) {
        // The checks run in order and stop at the first failure, whose error reaches the callback
        // synchronously on the calling thread.
        if (!shiftStatusUpdater.isOnShift()) {
            callback.onResult(new NoteResult(NoteResult.Error.NOT_ONLINE));
            return false;
        }
        if (taskProvider.getTaskById(actionData.getTaskId()) == null) {
            callback.onResult(new NoteResult(NoteResult.Error.TASK_NOT_FOUND));
            return false;
        }
        // A kind mismatch is logged as well as reported to the callback.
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
        // The action is marked done before the caller hears of success; failures are forwarded
        // without marking.
        return result -> {
            if (result.error == null) {
                noteActions.markDoneAction(actionData);
            }
            callback.onResult(result);
        };
    }
}
