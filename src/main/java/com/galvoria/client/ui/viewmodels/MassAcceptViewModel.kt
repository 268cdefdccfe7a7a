/*
 * Drives a dialog for accepting, rejecting or postponing a batch of tasks at once. tasks holds the
 * batch, and button visibility and labels derive from it and the configuration. A click sends
 * every batch id to TaskActions, records those ids as acknowledged and fires a close event.
 * Acknowledged ids accumulate for the life of the instance, across batches.
 */
package com.galvoria.client.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.galvoria.client.R
import com.galvoria.client.content.res.BringgResources

import evlaria.BringgSDKClient
import evlaria.TaskActions
import evlaria.models.tasks.Task
import evlaria.providers.ConfigProvider
import evlaria.util.annotations.Mockable
import evlaria.util.event.Event

@Mockable
open class MassAcceptViewModel(
    private val configProvider: ConfigProvider,
    private val taskActions: TaskActions
) : ViewModel() {

    val tasks: MutableLiveData<List<Task>> = MutableLiveData(listOf())
    /**
     * Recomputed only when tasks changes, not when the configuration alone changes. For example,
     * if every task is already accepted, the result is false.
     */
    open val showNegativeButton: LiveData<Boolean> = Transformations.map(tasks) {
        (configProvider.configuration.allowReject || configProvider.configuration.allowActionNotNow)
                && it.orEmpty().any { task -> !task.isAccepted }
    }
    open val negativeButtonText: String
        get() {
            // Not-now takes precedence over reject when both are allowed, matching
            // onNegativeButtonClick.
            return if (configProvider.configuration.allowActionNotNow) {
                BringgResources.getString(R.string.dialog_not_now_accept_task)
            } else {
                BringgResources.getString(R.string.dialog_reject)
            }
        }
    open val positiveButtonText: String
        get() {
            val tasks = tasks.value.orEmpty()
            // If any task is already accepted, the label changes, but the click still sends accept
            // for every id in the batch.
            return if (tasks.any { it.isAccepted }) {
                BringgResources.getString(R.string.got_it_text)
            } else {
                BringgResources.getString(R.string.accept)
            }
        }

    private val mutableCloseEvent = MutableLiveData<Event<Unit>>()
    val closeEvent: LiveData<Event<Unit>> = mutableCloseEvent

    private val acknowledgedTaskIds = mutableSetOf<Long>()

    open fun onNegativeButtonClick() {
        // A null or empty batch yields an empty id list, which is still passed on.
        val taskIds = tasks.value.orEmpty().map { it.id }

        if (configProvider.configuration.allowActionNotNow) {
            taskActions.postpone(taskIds)
        } else {
            taskActions.reject(taskIds)
        }
        // Postponed or rejected ids count as acknowledged too, so wereAcknowledged returns true
        // for them.
        acknowledgedTaskIds.addAll(taskIds)
        postCloseViewEvent()
    }

    open fun onPositiveButtonClick() {
        val taskIds = tasks.value.orEmpty().map { it.id }

        taskActions.accept(taskIds)
        acknowledgedTaskIds.addAll(taskIds)

        postCloseViewEvent()
    }

    open fun clearTasks() {
        // postValue applies later on the main thread, so tasks.value still holds the old list
        // right after this call.
        tasks.postValue(listOf())
    }

    open fun onTasksRemoved(removedTaskIds: Collection<Long>) {
        // Does nothing when tasks has no value yet.
        tasks.value?.let { currentTasks ->
            tasks.postValue(currentTasks.filterNot { removedTaskIds.contains(it.id) })
        }
    }

    open fun postCloseViewEvent() {
        // setValue must run on the main thread.
        mutableCloseEvent.value = Event(Unit)
    }

    /**
     * Indicates whether these tasks were acknowledged by this ViewModel
     * If you re-create ViewModel, you lose the saved state of this field.
     * But if you use the same ViewModel with a new batch
     * the field accumulates every id for later check.
     *
     * @param taskIds ids to be checked
     * @return `true` if all of the tasks were acknowledged, false otherwise
     */
    open fun wereAcknowledged(taskIds: Collection<Long>): Boolean {
        // An empty collection returns true.
        return acknowledgedTaskIds.containsAll(taskIds)
    }

    class Factory(
        private val sdk: BringgSDKClient,
        private val taskActions: TaskActions
    ) : ViewModelProvider.NewInstanceFactory() {
        /**
         * Ignores modelClass and always builds a MassAcceptViewModel, with the SDK client serving
         * as the ConfigProvider.
         */
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return MassAcceptViewModel(
                configProvider = sdk,
                taskActions = taskActions
            ) as T
        }
    }
}
