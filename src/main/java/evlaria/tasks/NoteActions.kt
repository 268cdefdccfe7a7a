package evlaria.tasks

import android.graphics.Bitmap

import androidx.lifecycle.LiveData

import evlaria.actions.ActionData
import evlaria.content.ResultCallback
import evlaria.driver.model.result.NoteResult
import evlaria.models.NoteData
import evlaria.models.enums.ImageType

import org.json.JSONObject

/**
 * Note operations for a task. Most report their result through a ResultCallback. createForm
 * instead returns LiveData, so its caller must observe it to receive the NoteResult.
 */
interface NoteActions {

    /**
     * Save a text note from the driver, who is given as its author
     */
    fun submitNote(
        actionData: ActionData, noteText: String, authorName: String,
        callback: ResultCallback<NoteResult>,
    )

    /**
     * Save a form data from the driver
     */
    fun createForm(
        taskId: Long, waypointId: Long, taskInventoryId: Long, actionId: Long,
        jsonObject: JSONObject, formGroupUUID: String?, flowUUID: String?,
    ): LiveData<NoteResult>

    /**
     * Saves a submitted image of the given [imageType]
     */
    fun submitImage(
        actionData: ActionData, imageType: ImageType, bitmap: Bitmap,
        creator: String, imageDeletionUri: String?, formFieldName: String?,
        callback: ResultCallback<NoteResult>,
    )

    /**
     * Save a note based on the [noteData] provided
     */
    fun saveNote(
        noteData: NoteData, taskId: Long, callback: ResultCallback<NoteResult>,
    )

    /**
     * Removes a saved note with the specified [noteId] from the waypoint and
     * task specified by [wayPointId] and [taskId] respectively
     */
    fun removeNote(
        taskId: Long, wayPointId: Long, noteId: Long,
        callback: ResultCallback<NoteResult>,
    )


    /**
     * Deletes an image from the gallery using the [photoPath]
     */
    fun deleteImageFromGallery(photoPath: String?)

    /**
     * Deletes images from the media storage using the [selection] clause and [selectionArgs]
     */
    fun deleteImagesFromMediaStorage(selection: String?, selectionArgs: Array<String>?)


    /**
     * Marks the action described by [actionData] as done
     */
    fun markDoneAction(actionData: ActionData)

    /**
     * Marks the question described by [actionData] as done
     */
    fun markDoneQuestion(actionData: ActionData)
}
