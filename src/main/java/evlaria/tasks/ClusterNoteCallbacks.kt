package evlaria.tasks

import android.graphics.Bitmap
import evlaria.actions.ActionData
import evlaria.actions.ImageUtil
import evlaria.content.ResultCallback
import evlaria.controllers.WaypointsForActionCallback
import evlaria.driver.model.result.NoteResult
import evlaria.logging.BringgLog
import evlaria.models.enums.ImageType
import evlaria.models.tasks.Task
import evlaria.models.tasks.Waypoint

/**
 * A text note given on a cluster, added to each clustered waypoint as that task's own note. The
 * caller hears once: the first error, or success when every waypoint took the note.
 */
class SubmitNoteCallback(private val executor: NoteActionsExecutor,
                         private val actionData: ActionData,
                         private val noteText: String,
                         private val authorName: String,
                         private val callback: ResultCallback<NoteResult>) : WaypointsForActionCallback {

    override fun onWaypointsForAction(waypoints: Map<Task, Waypoint>) {
        if (waypoints.isEmpty()) {
            BringgLog.error("SubmitNoteCallback", "no cluster waypoint takes the note, actionData=$actionData")
            callback.onResult(NoteResult(NoteResult.Error.WAYPOINT_NOT_FOUND))
            return
        }
        var result = NoteResult()
        for ((task, waypoint) in waypoints) {
            executor.submitNote(actionData.forWaypoint(task.id, waypoint.id), noteText, authorName) {
                if (it.error != null && result.error == null) {
                    result = it
                }
            }
        }
        callback.onResult(result)
    }
}

/** A photo or signature given on a cluster, uploaded as a note of each clustered waypoint. */
class SubmitClusterImageCallback(private val executor: NoteActionsExecutor,
                                 private val bitmap: Bitmap,
                                 private val imageType: ImageType,
                                 private val actionData: ActionData,
                                 private val creator: String,
                                 private val formFieldName: String?,
                                 private val imageDeletionUri: String?) : WaypointsForActionCallback {

    override fun onWaypointsForAction(waypoints: Map<Task, Waypoint>) {
        if (waypoints.isEmpty()) {
            return
        }
        val imageBytes = ImageUtil.getBitmapCompressionBytes(bitmap)
        for ((task, waypoint) in waypoints) {
            executor.submitImage(task, waypoint, imageType, actionData.forWaypoint(task.id, waypoint.id), creator,
                imageBytes, formFieldName, imageDeletionUri)
        }
    }
}

/** An action done on a cluster, marked done on each clustered waypoint. */
class MarkClusterActionDoneCallback(private val executor: NoteActionsExecutor,
                                    private val actionData: ActionData) : WaypointsForActionCallback {

    override fun onWaypointsForAction(waypoints: Map<Task, Waypoint>) {
        for ((task, waypoint) in waypoints) {
            executor.markDoneAction(actionData.forWaypoint(task.id, waypoint.id))
        }
    }
}

/** A question answered on a cluster, marked done on each clustered waypoint. */
class MarkClusterDoneQuestionCallback(private val executor: NoteActionsExecutor,
                                      private val actionData: ActionData) : WaypointsForActionCallback {

    override fun onWaypointsForAction(waypoints: Map<Task, Waypoint>) {
        for ((task, waypoint) in waypoints) {
            executor.markDoneQuestion(actionData.forWaypoint(task.id, waypoint.id))
        }
        actionData.questionsResults.clear()
    }
}
