/*
 * Records notes against task waypoints (forms, text notes and images), marks actions and question
 * answers as done, and deletes photos from the device's media store. The submit paths look the
 * task up through TaskProvider and check shift and task state, except createForm, which checks
 * neither. Each adds a note to the in-memory task, notifies TaskChangedListener, persists it
 * through AsyncDBAccessor and then calls the API. Form and image notes are stored under a local id
 * first and swapped for the server's note when the upload succeeds. Tasks with a cluster area hand
 * the work to TaskActionsProvider.getWaypointsForAction, which receives a callback object that
 * re-enters this class for the resolved waypoints.
 */
package evlaria.tasks

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.provider.MediaStore

import androidx.core.content.PermissionChecker
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import evlaria.actions.ActionData
import evlaria.actions.ImageStorage
import evlaria.actions.ImageUtil
import evlaria.connection.http.api.NoteApi
import evlaria.connection.http.api.WaypointApi
import evlaria.connection.http.callbacks.ResponseCallback
import evlaria.content.ResultCallback
import evlaria.content.infrastracture.AsyncDBAccessor
import evlaria.controllers.TaskActionsProvider
import evlaria.driver.model.result.NoteResult
import evlaria.logging.BringgLog
import evlaria.models.DoneQuestion
import evlaria.models.NoteData
import evlaria.models.builder.NoteBuilder
import evlaria.models.enums.ActionRule
import evlaria.models.enums.ImageType
import evlaria.models.enums.NoteType
import evlaria.models.tasks.Task
import evlaria.models.tasks.Waypoint
import evlaria.providers.ConfigProvider
import evlaria.providers.LocalUserProvider
import evlaria.providers.ShiftStateProvider
import evlaria.providers.TaskProvider
import evlaria.util.Executors
import evlaria.util.TimeUtil
import evlaria.util.Utils
import evlaria.util.ext.StringExtensions

import java.io.File

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements NoteActions. It holds no state besides the local-id counter, so in-memory tasks, the
 * database and the server are kept in step only by the order of calls inside each method.
 */
class NoteActionsExecutor(private val context: Context,
                          private val configProvider: ConfigProvider,
                          private val shiftStateProvider: ShiftStateProvider,
                          private val taskProvider: TaskProvider,
                          private val taskChangedListener: TaskChangedListener,
                          private val api: NoteApi,
                          private val waypointApi: WaypointApi,
                          private val asyncDBAccessor: AsyncDBAccessor,
                          private val localUserProvider: LocalUserProvider,
                          private val imageStorage: ImageStorage,
                          private val taskActionsProvider: TaskActionsProvider,
                          private val executors: Executors
) : NoteActions {

    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private val logTag = javaClass.simpleName

    /**
     * Pre-decremented at each use, so text and image notes get local ids -1, -2 and so on. The
     * counter lives only in this instance and restarts at 0 for a new instance.
     */
    private var noteIdCounter: Long = 0

    /**
     * Falls back to 0 when no user is logged in, so notes built then carry user id 0.
     */
    private fun getCurrentUserId(): Long {
        return localUserProvider.currentUser?.id ?: 0L
    }

    override fun createForm(taskId: Long, waypointId: Long, taskInventoryId: Long, actionId: Long, jsonObject: JSONObject,
                            formGroupUUID: String?, flowUUID: String?): LiveData<NoteResult> {
        // No shift check is made here, unlike saveNote, submitImage and submitNote. Lookup
        // failures return an already-filled LiveData.
        val task = taskProvider.getTaskById(taskId) ?: run {
            BringgLog.error(logTag, "can't submit form - task not found locally, taskId=$taskId")
            return MutableLiveData(NoteResult(NoteResult.Error.TASK_NOT_FOUND))
        }
        val wayPoint = task.getWayPointById(waypointId) ?: run {
            BringgLog.error(logTag, "can't remove note - waypoint not found locally, taskId=$taskId, wayPointId=$waypointId")
            return MutableLiveData(NoteResult(NoteResult.Error.WAYPOINT_NOT_FOUND))
        }

        // Unlike text and image notes, form notes take their local id from the waypoint rather
        // than from noteIdCounter.
        val localNoteId = wayPoint.generateNoteId()

        val userId = getCurrentUserId()

        val localNote = NoteData(localNoteId,
            taskId,
            waypointId,
            userId,
            jsonObject.toString(),
            "",
            TimeUtil.getFormatDayMonthYear(null),
            localUserProvider.currentUser?.name ?: "",
            null,
            NoteType.FORM,
            null,
            true,
            formGroupUUID,
            null,
            null,
            taskInventoryId,
            actionId,
            null,
            flowUUID)

        // The note is shown and persisted before the upload starts. If the upload fails, this
        // local copy stays in memory and in the database.
        task.addNote(waypointId, localNote)
        taskChangedListener.onTaskChanged(task)
        asyncDBAccessor.storeNote(localNote, task.id, waypointId)

        BringgLog.info(logTag, "uploading form values, localNote=$localNote")

        // Holds a success result from the start. The upload callbacks below never post to it, so
        // callers learn only that the local note was stored.
        val returnValue = MutableLiveData(NoteResult())

        waypointApi.submitForm(task.id, waypointId, taskInventoryId, actionId, localNote.id,
            formGroupUUID, flowUUID, jsonObject,
            object : ResponseCallback {
                // Only logs. The local form note remains as the stored copy.
                override fun onError(statusCode: Int, responseCode: Int, message: String) {
                    BringgLog.error(logTag, "error uploading form values, "
                            + "statusCode=$statusCode, responseCode=$responseCode. message=$message")
                }

                // Each check below returns early and leaves the local note in place. A missing or
                // absent "form.id" is detected through the -1 default of optLong.
                override fun onSuccess(response: JSONObject?) {
                    if (response == null) {
                        BringgLog.error(logTag, "got null response from note upload, localNote=$localNote")
                        return
                    }

                    val formResponse = response.optJSONObject("form")
                    if (formResponse == null) {
                        BringgLog.error(logTag, "got form upload response with no form field, response=$response, localNote=$localNote")
                        return
                    }

                    if (formResponse.optLong("id", -1) == -1L) {
                        BringgLog.error(logTag, "got form upload response with no valid form.id field, response=$response, localNote=$localNote")
                        return
                    }

                    // The server note is added under the waypoint id from the response, which may
                    // differ from the captured waypoint from which the local note is removed.
                    val serverNote = NoteBuilder.createNoteData(formResponse, userId)
                    wayPoint.removeNote(localNoteId)
                    task.addNote(serverNote.waypointId, serverNote)
                    taskChangedListener.onTaskChanged(task)

                    asyncDBAccessor.removeNote(task.id, localNote.waypointId, localNoteId)
                    asyncDBAccessor.storeNote(serverNote, task.id, serverNote.waypointId)
                }
            })

        return returnValue
    }

    /**
     * Persists only when markQuestionAsDone reports a new mark, so repeating the call for the same
     * action does no second DB write.
     */
    private fun markWaypointActionDone(actionData: ActionData, waypoint: Waypoint) {
        val actionId = actionData.actionId
        val wasActionDoneMarked = waypoint.markQuestionAsDone(
            DoneQuestion(actionId, actionData.taskInventoryId, waypoint.id)
        )
        if (wasActionDoneMarked) {
            BringgLog.info(logTag, "marked action as done [$actionData]")
            asyncDBAccessor.markActionAsDone(actionData)
            // Goes through the full lookup in markDoneQuestion, so cluster tasks and missing tasks
            // are handled there.
            markDoneQuestion(actionData)
        }
    }

    /**
     * Uses only the first question result, but clears the whole list after uploading. For results
     * [q7, q9], only q7 is marked, and a later call returns at the empty check.
     */
    private fun markWaypointQuestionsDone(actionData: ActionData, task: Task, waypoint: Waypoint) {
        if (actionData.questionsResults.isEmpty()) {
            return
        }
        val questionResult = actionData.questionsResults[0]
        val doneQuestion = DoneQuestion(questionResult.questionId, actionData.taskInventoryId, waypoint.id)
        val wasQuestionDoneMarked = waypoint.markQuestionAsDone(doneQuestion)
        if (wasQuestionDoneMarked) {
            asyncDBAccessor.markQuestionAsDone(actionData)
            taskChangedListener.onTaskChanged(task)

            BringgLog.info(logTag, "updating action question flow actionData=$actionData")
            waypointApi.updateAnswersFlow(actionData)
            actionData.questionsResults.clear()
        }
    }

    /**
     * Deletes the file itself first, then any media store rows whose DATA column equals the same
     * path. A failed file delete is logged, and the media store cleanup still runs.
     */
    override fun deleteImageFromGallery(photoPath: String?) {
        if (photoPath == null) {
            BringgLog.error(logTag, "error deleting images from gallery - photoPath is null")
            return
        }

        val photoFile = File(photoPath)
        if (photoFile.exists()) {
            if (!photoFile.delete()) {
                BringgLog.error(logTag, "Delete image from gallery path=$photoPath")
            }
        }

        deleteImagesFromMediaStorage(MediaStore.Images.Media.DATA + " = ?", arrayOf(photoPath))
    }

    /**
     * Below Android Q a missing WRITE_EXTERNAL_STORAGE grant stops everything. From Q onward no
     * permission is checked here.
     */
    override fun deleteImagesFromMediaStorage(selection: String?, selectionArgs: Array<String>?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            BringgLog.error(logTag, "error clearing images from gallery - storage permission not granted")
            return
        }

        val projection = arrayOf(MediaStore.Images.Media._ID)
        val baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver

        try {
            // A null cursor skips the block, so nothing is deleted and nothing is logged.
            contentResolver.query(baseUri, projection, selection, selectionArgs, null)?.use { cursor ->
                var deleteCount = 0

                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        // Resolved on every row; getColumnIndexOrThrow throws if _ID is missing
                        // from the projection, and the catch below handles that.
                        val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                        val id = cursor.getLong(idColumn)

                        val deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                        // Deletes by per-row content URI and adds up the rows the resolver reports
                        // as removed.
                        deleteCount += contentResolver.delete(deleteUri, null, null)

                        cursor.moveToNext()
                    }
                }

                BringgLog.info(logTag, "clearImageGallery deleted [$deleteCount] images from the device")
            }
        } catch (e: Throwable) {
            BringgLog.error(logTag, "error deleting images from storage, error="
                    + Utils.stackTraceToString(e))
        }
    }

    /**
     * Returns silently when the task or waypoint is missing. Only markDoneQuestion logs those
     * cases.
     */
    override fun markDoneAction(actionData: ActionData) {
        val task = taskProvider.getTaskById(actionData.taskId) ?: return
        val clusterArea = task.clusterArea
        if (clusterArea == null) {
            val waypoint = task.getWayPointById(actionData.wayPointId) ?: return
            markWaypointActionDone(actionData, waypoint)
            return
        }

        // For cluster tasks the marking happens in MarkClusterActionDoneCallback once the
        // waypoints are resolved.
        taskActionsProvider.getWaypointsForAction(taskProvider, clusterArea, actionData.actionItem, actionData.isCancelFlow,
            MarkClusterActionDoneCallback(this, actionData))
    }

    /**
     * Nothing to do without question results. This also makes the call from markWaypointActionDone
     * a no-op after the list has been cleared.
     */
    override fun markDoneQuestion(actionData: ActionData) {
        if (actionData.questionsResults.isEmpty()) {
            return
        }

        val task = taskProvider.getTaskById(actionData.taskId)
        if (task == null) {
            BringgLog.error(logTag, "failed to mark question as done on memory - task is null, actionData= $actionData")
            return
        }

        val clusterArea = task.clusterArea
        if (clusterArea != null) {
            taskActionsProvider.getWaypointsForAction(taskProvider, clusterArea, actionData.actionItem, actionData.isCancelFlow,
                MarkClusterDoneQuestionCallback(this, actionData))
            return
        }

        val waypoint = task.getWayPointById(actionData.wayPointId)
        if (waypoint == null) {
            BringgLog.error(logTag, "failed to mark question as done on memory - waypoint is null, actionData= $actionData")
            return
        }

        markWaypointQuestionsDone(actionData, task, waypoint)
    }

    /**
     * The database delete runs before the lookups, so the note is removed from storage even when
     * the task or waypoint is not found in memory. No server call is made.
     */
    override fun removeNote(taskId: Long, wayPointId: Long, noteId: Long, callback: ResultCallback<NoteResult>) {
        asyncDBAccessor.removeNote(taskId, wayPointId, noteId)

        val task = taskProvider.getTaskById(taskId) ?: run {
            BringgLog.error(logTag, "can't remove note - task not found locally, taskId=$taskId, wayPointId=$wayPointId, noteId=$noteId")
            callback.onResult(NoteResult(NoteResult.Error.TASK_NOT_FOUND))
            return
        }

        val waypoint = task.getWayPointById(wayPointId) ?: run {
            BringgLog.error(logTag, "can't remove note - waypoint not found locally, taskId=$taskId, wayPointId=$wayPointId, noteId=$noteId")
            callback.onResult(NoteResult(NoteResult.Error.WAYPOINT_NOT_FOUND))
            return
        }

        // Listeners are not notified here, unlike in storeTaskNote.
        waypoint.removeNote(noteId)
        callback.onResult(NoteResult())
    }

    override fun saveNote(noteData: NoteData, taskId: Long, callback: ResultCallback<NoteResult>) {
        // Off-shift is reported as NOT_ONLINE.
        if (shiftStateProvider.isOnShift.not()) {
            BringgLog.error(logTag, "user not on shift, can't add note taskId=$taskId, note=$noteData")
            callback.onResult(NoteResult(NoteResult.Error.NOT_ONLINE))
            return
        }

        val task = taskProvider.getTaskById(taskId)
        if (task == null) {
            BringgLog.error(logTag, "can't add note - task not found locally, taskId=$taskId, noteData=$noteData")
            callback.onResult(NoteResult(NoteResult.Error.TASK_NOT_FOUND))
            return
        }

        // Stores locally and notifies only; nothing is uploaded from this path.
        storeTaskNote(noteData, task)
        callback.onResult(NoteResult())
    }

    override fun submitImage(actionData: ActionData, imageType: ImageType, bitmap: Bitmap, creator: String,
                             imageDeletionUri: String?, formFieldName: String?, callback: ResultCallback<NoteResult>) {
        if (shiftStateProvider.isOnShift.not()) {
            BringgLog.error(logTag, "user not on shift, can't add photo type=$imageType, actionData=$actionData")
            callback.onResult(NoteResult(NoteResult.Error.NOT_ONLINE))
            return
        }

        val taskId = actionData.taskId
        val task = taskProvider.getTaskById(taskId)
        if (task == null) {
            BringgLog.error(logTag, "can't add $imageType photo note - task not found locally, actionData=$actionData")
            callback.onResult(NoteResult(NoteResult.Error.TASK_NOT_FOUND))
            return
        }

        val clusterArea = task.clusterArea
        // The cluster branch skips the isAssigned and isAllowed checks made for single waypoints,
        // and reports success before the waypoints are resolved. The per-waypoint upload is left
        // to SubmitClusterImageCallback.
        if (clusterArea != null) {
            BringgLog.info(logTag, "got cluster waypoint image (cluster waypoint count=" + clusterArea.wayPointIds.size +
                    "), bitmapSize=" + bitmap.allocationByteCount + ", byteSize=" + bitmap.allocationByteCount +
                    ",\nwaypoints=" + clusterArea.wayPoints.joinToString("\n"))

            // Stored once for the whole cluster, before the per-waypoint submissions.
            imageStorage.storeImageIfNeeded(bitmap, imageType)

            val submitClusterImageCallback = SubmitClusterImageCallback(this, bitmap, imageType,
                actionData, creator, formFieldName, imageDeletionUri)
            taskActionsProvider.getWaypointsForAction(taskProvider, clusterArea, actionData.actionItem, actionData.isCancelFlow,
                    submitClusterImageCallback)
            callback.onResult(NoteResult())
            return
        }

        val waypointId = actionData.wayPointId
        val waypoint = task.getWayPointById(waypointId)
        if (waypoint == null) {
            BringgLog.error(logTag, "can't add $imageType photo note - waypoint not found locally, actionData=$actionData")
            callback.onResult(NoteResult(NoteResult.Error.WAYPOINT_NOT_FOUND))
            return
        }

        // Both conditions share one error, INVALID_TASK_STATE. The bitmap is compressed once and
        // the bytes are reused for the local note and the upload.
        if (task.isAssigned && isAllowed(actionData.actionItem.rule, task, waypoint)) {
            imageStorage.storeImageIfNeeded(bitmap, imageType)
            val imageBytes = ImageUtil.getBitmapCompressionBytes(bitmap)
            submitImage(task, waypoint, imageType, actionData, creator, imageBytes, formFieldName, imageDeletionUri)

            // Only this success result is posted to the main thread. Every other result is
            // delivered on the calling thread.
            executors.mainThread().execute(ActionCallbackRunnable(callback))
        } else {
            BringgLog.error(logTag, "can't add $imageType photo note - action not allowed for task=$task, waypoint=$waypoint, actionData=$actionData")
            callback.onResult(NoteResult(NoteResult.Error.INVALID_TASK_STATE))
        }
    }

    /**
     * Stores the image note locally, then uploads the image to the server
     */
    internal fun submitImage(task: Task, waypoint: Waypoint, imageType: ImageType, actionData: ActionData,
                            creator: String, imageBytes: ByteArray, formFieldName: String?, imageDeletionUri: String?) {
        // For example, the first image note of a fresh instance gets id -1. The upload callback
        // removes the note by this id.
        val localNoteId = --noteIdCounter
        val localNote = NoteData(localNoteId, imageType.noteType, actionData, getCurrentUserId(), creator, imageBytes, formFieldName)
        task.addNote(waypoint.id, localNote)
        // Question answers are marked and uploaded before the image upload, so they stand even if
        // the image upload fails.
        markWaypointQuestionsDone(actionData, task, waypoint)
        BringgLog.info(logTag, "added waypoint image, byteSize=" + imageBytes.size +
                ", note=" + localNote)

        taskChangedListener.onTaskChanged(task)

        asyncDBAccessor.storeNote(localNote, task.id, localNote.waypointId)

        // Both photo and signature responses are accepted. Any other shape is logged and leaves
        // the local note in place.
        api.addImage(actionData, formFieldName, imageBytes, imageType, null, object : ResponseCallback {
            override fun onSuccess(jsonObject: JSONObject) {
                val noteJson = jsonObject.optJSONObject("task_photo")
                    ?: jsonObject.optJSONObject("task_signature")
                if (noteJson == null) {
                    BringgLog.error(logTag, "got image upload invalid server response - not note data, response=$jsonObject")
                    return
                }

                // Removed from the database before the task lookup below. If the task is gone by
                // then, neither the local note nor the server note remains stored.
                asyncDBAccessor.removeNote(task.id, waypoint.id, localNoteId)

                if (StringExtensions.nonEmpty(actionData.formGroupUUID)) {
                    try {
                        noteJson.put("form_group_uuid", actionData.formGroupUUID)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                // Fills action_id only when the action has one and the response lacks a
                // non-negative value. A response without "action_id" gives optLong -1, so actionId
                // is written in.
                if (actionData.actionId != 0L && noteJson.optLong("action_id", -1) < 0) {
                    try {
                        noteJson.put("action_id", actionData.actionId)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                // Overwrites any user_id from the server with the user logged in when the response
                // arrives.
                noteJson.put("user_id", getCurrentUserId())
                val noteData = NoteData(noteJson, imageType.noteType, getCurrentUserId())

                // The task is looked up again, because the one captured at submit time may have
                // been replaced in the provider while the upload ran.
                val taskById = taskProvider.getTaskById(task.id)
                if (taskById == null) {
                    BringgLog.error(logTag, "got note response but task not found locally, note=$jsonObject, taskId=${task.id}")
                    return
                }

                val wayPointById = taskById.getWayPointById(waypoint.id)
                // A missing waypoint is tolerated. storeTaskNote still adds the server note under
                // its own waypoint id.
                wayPointById?.removeNote(localNoteId)

                storeTaskNote(noteData, taskById)

                BringgLog.info(logTag, "replace local image note with server response note=$noteData")

                val config = configProvider.getConfiguration()
                if (config.isAutoDeletePhotosFromDevice) {
                    // imageDeletionUri is treated as a file path and as the value matched against
                    // MediaStore DATA.
                    deleteImageFromGallery(imageDeletionUri)
                }
            }

            // Only logs. The local note with a negative id stays in memory and in the database.
            override fun onError(statusCode: Int, responseCode: Int, errorMessage: String) {
                BringgLog.error(logTag, "image upload error, size=" + imageBytes.size
                        + ", statusCode=" + statusCode + ", responseCode=" + responseCode
                        + ", errorMessage=" + errorMessage)
            }
        })
    }

    override fun submitNote(actionData: ActionData, noteText: String, authorName: String, callback: ResultCallback<NoteResult>) {
        if (shiftStateProvider.isOnShift.not()) {
            BringgLog.error(logTag, "can't add note actionData=$actionData, noteText=$noteText")
            callback.onResult(NoteResult(NoteResult.Error.NOT_ONLINE))
            return
        }

        val task = taskProvider.getTaskById(actionData.taskId)
        if (task == null) {
            BringgLog.error(logTag, "can't find task for textual note, actionData=$actionData")
            callback.onResult(NoteResult(NoteResult.Error.TASK_NOT_FOUND))
            return
        }

        val clusterArea = task.clusterArea
        if (clusterArea != null) {
            // For cluster tasks the caller's callback is handed to SubmitNoteCallback and is not
            // invoked here.
            val callbackOnWaypoints = SubmitNoteCallback(this, actionData, noteText, authorName, callback)
            taskActionsProvider.getWaypointsForAction(taskProvider, clusterArea, actionData.actionItem,
                actionData.isCancelFlow, callbackOnWaypoints)
            return
        }

        val waypoint = task.getWayPointById(actionData.wayPointId)
        if (waypoint == null) {
            BringgLog.error(logTag, "can't add note - waypoint not found locally, actionData=$actionData")
            callback.onResult(NoteResult(NoteResult.Error.WAYPOINT_NOT_FOUND))
            return
        }

        // Checked separately from isAllowed only to log, but both failures return
        // INVALID_TASK_STATE.
        if (task.isAssigned.not()) {
            BringgLog.error(logTag, "can't add note - action not allowed for task state=" + task.status +
                    ", waypointState=" + waypoint.status + " actionData=" + actionData)
            callback.onResult(NoteResult(NoteResult.Error.INVALID_TASK_STATE))
            return
        }

        if (isAllowed(actionData.actionItem.rule, task, waypoint)) {
            // Marks questions before the note is stored. The local note keeps its negative id,
            // because addNote is given no callback that could replace it.
            markWaypointQuestionsDone(actionData, task, waypoint)

            val localNoteId = --noteIdCounter
            val localNote = NoteData(localNoteId, NoteType.TEXT, actionData, getCurrentUserId(), noteText, authorName)
            storeTaskNote(localNote, task)

            api.addNote(actionData, noteText)

            BringgLog.info(logTag, "added waypoint note=$localNote")

            callback.onResult(NoteResult())
        } else {
            BringgLog.error(logTag, "can't add note - action not allowed for task state=" + task.status +
                    ", waypointState=" + waypoint.status + " actionData=" + actionData)
            callback.onResult(NoteResult(NoteResult.Error.INVALID_TASK_STATE))
        }
    }

    /**
     * Delivers a plain success result; it is used to move that delivery onto the main executor.
     */
    private class ActionCallbackRunnable(private val callback: ResultCallback<NoteResult>) : Runnable {
        override fun run() {
            callback.onResult(NoteResult())
        }
    }

    /**
     * Order is memory, then database, then listener, so listeners see the note already in the
     * task.
     */
    private fun storeTaskNote(noteData: NoteData, task: Task) {
        task.addNote(noteData.waypointId, noteData)
        asyncDBAccessor.storeNote(noteData, task.id, noteData.waypointId)
        taskChangedListener.onTaskChanged(task)
    }

    companion object {

        @JvmStatic
        fun isAllowed(rule: ActionRule, task: Task, waypoint: Waypoint): Boolean {
            if (!task.isAvailable) {
                return false
            }

            if (waypoint.isDone) {
                return false
            }

            return when (rule) {
                ActionRule.UN_ALLOWED -> false
                ActionRule.ALLOWED -> true
                ActionRule.BEFORE_START_TASK, ActionRule.MANDATORY_BEFORE_START_TASK -> if (waypoint.isStarted || waypoint.isCheckedIn) {
                    false
                } else {
                    true
                }
                ActionRule.MANDATORY_AFTER_CHECK_IN -> waypoint.isCheckedIn
                ActionRule.MANDATORY_BEFORE_CHECKOUT -> waypoint.isCheckedIn
                ActionRule.AUTO_ON_CHECKOUT -> waypoint.isCheckedIn
                ActionRule.DEFAULT_FROM_CONFIGURATION -> true
                ActionRule.USE_RULE_FACTORY -> true
            }
        }
    }
}
