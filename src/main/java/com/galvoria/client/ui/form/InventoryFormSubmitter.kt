/*
 * Turns inventory form input into an InventoryBuilder and submits it as a create or an update
 * through InventoryActions. It translates the inventory result types into FormSubmissionResult.
 * Both public methods share buildInventory, which keeps non-blank field values and converts each
 * one to its field's JSON type. buildInventory then adds the task id, the waypoint id and, when
 * positive, the inventory id. Results are LiveData produced by Transformations.map. A successful
 * edit also marks the note action done. A null builder yields an immediate INVENTORY_NOT_FOUND
 * error.
 */
package com.galvoria.client.ui.form

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.google.gson.JsonObject
import evlaria.actions.ActionData
import evlaria.actions.FormData
import evlaria.actions.FormSubmissionResult
import evlaria.connection.http.utils.JsonSerializer
import evlaria.content.inventory.CreateInventoryResult
import evlaria.content.inventory.InventoryActions
import evlaria.content.inventory.UpdateInventoryResult
import evlaria.models.InventoryBuilder
import evlaria.models.configuration.forms.FormField
import evlaria.models.configuration.forms.FormFieldType
import evlaria.tasks.NoteActions
import evlaria.util.annotations.Mockable

@Mockable
open class InventoryFormSubmitter(
    private val inventoryActions: InventoryActions,
    private val noteActions: NoteActions
) {
    /**
     * Returns whatever InventoryBuilder.fromJson yields for the assembled JSON, and both callers
     * treat null as INVENTORY_NOT_FOUND.
     */
    private fun buildInventory(formData: FormData, actionData: ActionData): InventoryBuilder? {
        // Blank values are dropped, so an empty or whitespace-only field leaves its key out of the
        // JSON entirely rather than sending an empty string, 0 or false.
        val typedFormData: Map<FormField, String> = formData.values
            .filterValues { it.isNotBlank() }

        // Converts each field value to the JSON type matching its form field type
        val json: JsonObject = JsonSerializer.fromMap(typedFormData.entries.associate {
            it.key.key to when (it.key.type) {
                FormFieldType.TEXT -> it.value
                // Text is parsed as a Long first, then as a Float, and unparseable text becomes 0.
                // For example, "12" gives 12L, "1.5" gives 1.5f and "abc" gives 0.
                FormFieldType.NUMBER ->
                    it.value.toLongOrNull() ?: it.value.toFloatOrNull() ?: 0
                // toBoolean is true only for "true" in any letter case, so any other text, such as
                // "yes" or "1", becomes false.
                FormFieldType.BOOLEAN -> it.value.toBoolean()
            }
        })

        // Added after the field values, so a form field whose key is task_id or way_point_id is
        // replaced by the action data's value.
        json.addProperty("task_id", actionData.taskId)
        json.addProperty("way_point_id", actionData.wayPointId)

        // Only a positive task inventory id is written as id, so a zero or negative value leaves
        // id absent from the JSON.
        if (actionData.taskInventoryId > 0) {
            json.addProperty("id", actionData.taskInventoryId)
        }

        return InventoryBuilder.fromJson(json)
    }

    fun submitAddInventoryForm(formData: FormData, actionData: ActionData): LiveData<FormSubmissionResult> {
        val inventoryBuilder = buildInventory(formData, actionData)

        if (inventoryBuilder != null) {
            // The mapper runs for each emission while the returned LiveData is observed. Remote
            // and local creation both count as success.
            return Transformations.map(inventoryActions.createInventory(inventoryBuilder)) { result ->
                when (result) {
                    is CreateInventoryResult.RemoteInventoryCreated,
                    is CreateInventoryResult.LocalInventoryCreated -> FormSubmissionResult.Success
                    is CreateInventoryResult.Error -> {
                        // Each create error code maps onto the form error code of the same name.
                        when (result.error) {
                            CreateInventoryResult.ErrorCode.NOT_ONLINE ->
                                FormSubmissionResult.Error(FormSubmissionResult.ErrorCode.NOT_ONLINE)
                            CreateInventoryResult.ErrorCode.WAYPOINT_NOT_FOUND ->
                                FormSubmissionResult.Error(FormSubmissionResult.ErrorCode.WAYPOINT_NOT_FOUND)
                            CreateInventoryResult.ErrorCode.TASK_NOT_FOUND ->
                                FormSubmissionResult.Error(FormSubmissionResult.ErrorCode.TASK_NOT_FOUND)
                            CreateInventoryResult.ErrorCode.REMOTE_ERROR ->
                                FormSubmissionResult.Error(FormSubmissionResult.ErrorCode.REMOTE_ERROR)
                        }
                    }
                }
            }
        } else {
            // Without a builder there is nothing to send, so InventoryActions is never called and
            // a LiveData already holding the error is returned.
            return MutableLiveData(FormSubmissionResult.Error(FormSubmissionResult.ErrorCode.INVENTORY_NOT_FOUND))
        }
    }

    fun submitEditInventoryForm(formData: FormData, actionData: ActionData): LiveData<FormSubmissionResult> {
        val inventoryBuilder = buildInventory(formData, actionData)

        if (inventoryBuilder != null) {
            return Transformations.map(inventoryActions.updateInventory(inventoryBuilder)) { result ->
                when (result) {
                    is UpdateInventoryResult.Updated, is UpdateInventoryResult.Unchanged -> {
                        // This side effect lives inside the mapper. It runs for every Updated or
                        // Unchanged result emitted while the returned LiveData is observed,
                        // including an Unchanged result.
                        noteActions.markDoneAction(actionData)
                        FormSubmissionResult.Success
                    }
                    is UpdateInventoryResult.Error -> {
                        // NOT_ONLINE and INVENTORY_NOT_FOUND carry over to the form error codes of
                        // the same names.
                        when (result.error) {
                            UpdateInventoryResult.ErrorCode.NOT_ONLINE ->
                                FormSubmissionResult.Error(FormSubmissionResult.ErrorCode.NOT_ONLINE)
                            UpdateInventoryResult.ErrorCode.INVENTORY_NOT_FOUND ->
                                FormSubmissionResult.Error(FormSubmissionResult.ErrorCode.INVENTORY_NOT_FOUND)
                        }
                    }
                }
            }
        } else {
            return MutableLiveData(FormSubmissionResult.Error(FormSubmissionResult.ErrorCode.INVENTORY_NOT_FOUND))
        }
    }
}
