/*
 * Holds the form for a task action or a driver action and routes its submission. init must run
 * first. It stores the FormArguments and publishes, through the form LiveData, a Form built from
 * the action item's JSON data. submit reads those same stored arguments, preferring the task
 * action. By action type, it hands the data to ActionSubmitter or InventoryFormSubmitter and
 * returns a LiveData of the result. Factory wires these collaborators from the BringgApp's SDK
 * client.
 */
package com.galvoria.client.ui.form

import android.content.Context
import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galvoria.client.controllers.BringgApp
import evlaria.actions.ActionSubmitter
import evlaria.actions.FormData
import evlaria.actions.FormSubmissionResult
import evlaria.logging.BringgLog
import evlaria.models.configuration.TaskAction
import evlaria.models.configuration.forms.Form
import evlaria.providers.TaskByIdProvider
import org.json.JSONObject

class FormViewModel(
    private val actionSubmitter: ActionSubmitter,
    private val inventoryFormSubmitter: InventoryFormSubmitter,
    val taskProvider: TaskByIdProvider
) : ViewModel() {
    private val logTag = "FormViewModel"

    /**
     * Set only by init, so calling submit before init throws UninitializedPropertyAccessException.
     */
    lateinit var formArguments: FormArguments

    private val formLiveData = MutableLiveData<Form>()
    val form: LiveData<Form> = formLiveData

    @UiThread
    fun init(formArguments: FormArguments) {
        this.formArguments = formArguments

        val taskActionData = formArguments.taskActionData

        // Task action data takes precedence over the driver action item. If neither supplies data,
        // the form is built from an empty JSONObject instead of failing.
        val jsonData: JSONObject = taskActionData?.actionItem?.data
            ?: formArguments.driverActionItem?.data
            ?: JSONObject()

        // Assigning value directly must happen on the main thread, which is why init is marked
        // @UiThread.
        formLiveData.value = Form(jsonData)
    }

    fun submit(context: Context, formData: FormData): LiveData<FormSubmissionResult> {
        val taskActionData = formArguments.taskActionData
        if (taskActionData != null) {
            // The task action type picks the submitter. FORM goes through ActionSubmitter and the
            // two inventory actions go through InventoryFormSubmitter. Any other type returns a
            // LiveData that already holds INVALID_FORM_ACTION.
            return when (taskActionData.actionItem.taskAction) {
                TaskAction.FORM ->
                    actionSubmitter.submitForm(context, formData, taskActionData)

                TaskAction.ADD_INVENTORY ->
                    inventoryFormSubmitter
                        .submitAddInventoryForm(formData, taskActionData)

                TaskAction.EDIT_INVENTORY_DETAILS ->
                    inventoryFormSubmitter
                        .submitEditInventoryForm(formData, taskActionData)

                else -> {
                    BringgLog.error(logTag, "form submission failed: invalid action data [$taskActionData]")
                    MutableLiveData<FormSubmissionResult>(
                        FormSubmissionResult.Error(FormSubmissionResult.ErrorCode.INVALID_FORM_ACTION)
                    )
                }
            }
        }
        // Reached only when there is no task action data, and a driver action is always submitted
        // as a plain form.
        val driverActionItem = formArguments.driverActionItem
        if (driverActionItem != null) {
            return actionSubmitter.submitForm(context, formData, driverActionItem)
        }
        BringgLog.error(logTag, "form submission failed: both task action and driver action are null")
        // Even with neither source, the caller gets a LiveData already holding
        // INVALID_FORM_ACTION, so observers handle failure the same way as asynchronous errors.
        return MutableLiveData<FormSubmissionResult>(
            FormSubmissionResult.Error(FormSubmissionResult.ErrorCode.INVALID_FORM_ACTION)
        )
    }

    class Factory(
        private val app: BringgApp
    ) : ViewModelProvider.NewInstanceFactory() {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // modelClass is not used. Each call builds a new FormViewModel with its own
            // InventoryFormSubmitter and casts it to T.
            val actionSubmitter = app.sdkClientInstance.actionSubmitter
            val inventoryFormSubmitter = InventoryFormSubmitter(
                app.sdkClientInstance.inventoryActions,
                app.sdkClientInstance.waypointNoteActions
            )
            return FormViewModel(
                actionSubmitter,
                inventoryFormSubmitter,
                app.taskProvider
            ) as T
        }
    }
}
