/*
 * Shows free tasks to the driver one at a time. The companion holds the latest map of free tasks
 * and the ids already answered, both shared by all instances. onFreeTasksChanged updates the map
 * and shows a dialog for the first unanswered task, unless one is already showing for a task that
 * is still free. Each dialog reads its task id from the arguments, fills its views from the shared
 * map, and ties observers of the free map and the removed tasks to its view lifecycle. Accept, not
 * now and reject each record the id as answered, send the answer and dismiss.
 */
package com.galvoria.client.ui.fragments

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import app.ui.listeners.NotNowClickListener
import app.ui.listeners.NotNowOrRejectClickListener
import app.ui.listeners.RejectClickListener
import app.ui.listeners.TaskNotFreeObserver
import app.ui.listeners.TaskRemovedObserver

import com.galvoria.client.R
import com.galvoria.client.controllers.BringgApp

import evlaria.TaskActions
import evlaria.logging.BringgLog
import evlaria.logging.LogTag
import evlaria.models.tasks.Task

/**
 * Offers one free task to the driver: accept it, answer "not now" or reject it. It closes itself
 * when the task is no longer free or was removed.
 */
class FreeTaskFragment : DialogFragment() {

    @JvmField
    var taskId: Long = 0

    private val taskActions: TaskActions
        get() = BringgApp.getInstance().sdkClientInstance.taskActions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate, before any view exists, so onFreeTasksChanged and the observers can
        // compare against it; getLong gives 0 if the id is absent.
        taskId = requireArguments().getLong(ARG_TASK_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_free_task, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        freeTasks.observe(viewLifecycleOwner, TaskNotFreeObserver(this))
        removedTasks().observe(viewLifecycleOwner, TaskRemovedObserver(this))
        // Fills the views only if the task is still in the latest map; otherwise they stay as
        // inflated.
        freeTasks.value?.get(taskId)?.let { show(view, it) }
    }

    private fun show(view: View, task: Task) {
        // The auto-dispatch setting and its opposite are both passed to all three answer
        // listeners.
        val supportAutoReject = BringgApp.getInstance().sdkClientInstance.configuration.isAutoDispatch
        val manualMode = !supportAutoReject
        val firstWayPoint = task.firstWayPoint
        val additionalInfo = firstWayPoint?.extendedAddress.orEmpty()
        // Stays 0 when there is no first waypoint or no scheduled time, which hides the pickup
        // time below.
        val pickupInMillis = firstWayPoint?.scheduledAt ?: 0L

        view.requireViewById<TextView>(R.id.free_task_title).text = task.titleWithFallback
        view.requireViewById<TextView>(R.id.free_task_address).text = additionalInfo
        view.requireViewById<TextView>(R.id.free_task_pickup_time).apply {
            visibility = if (pickupInMillis > 0) View.VISIBLE else View.GONE
            // Formatted with the device's 12- or 24-hour setting, for example 14:30 or 2:30 PM.
            text = if (pickupInMillis > 0) DateFormat.getTimeFormat(context).format(pickupInMillis) else ""
        }
        view.requireViewById<View>(R.id.free_task_accept).setOnClickListener { onAcceptClicked(task) }
        view.requireViewById<View>(R.id.free_task_not_now).setOnClickListener(
            NotNowClickListener(this, supportAutoReject, manualMode, task, additionalInfo, pickupInMillis))
        view.requireViewById<View>(R.id.free_task_reject).setOnClickListener(
            RejectClickListener(this, supportAutoReject, manualMode, task, additionalInfo, pickupInMillis))
        view.requireViewById<View>(R.id.free_task_close).setOnClickListener(
            NotNowOrRejectClickListener(this, supportAutoReject, manualMode, task, additionalInfo, pickupInMillis))
    }

    private fun onAcceptClicked(task: Task) {
        BringgLog.info(LogTag.TASK_ACCEPT, "accept clicked, task=${task.id}")
        // Recorded before the answer is sent, so a later change of the free map does not offer
        // this task again while it stays free.
        answeredTaskIds.add(task.id)
        // The result is only logged; the dialog is dismissed without waiting for it.
        taskActions.acceptTask(task.id) { result ->
            BringgLog.info(LogTag.TASK_ACCEPT, "accept task ${task.id}, result=$result")
        }
        dismissAllowingStateLoss()
    }

    fun onNotNowClicked(task: Task) {
        BringgLog.info(LogTag.TASK_ACCEPT, "not now clicked, task=${task.id}")
        answeredTaskIds.add(task.id)
        taskActions.postpone(listOf(task.id))
        dismissAllowingStateLoss()
    }

    fun onRejectClicked(task: Task) {
        BringgLog.info(LogTag.TASK_ACCEPT, "reject clicked, task=${task.id}")
        answeredTaskIds.add(task.id)
        taskActions.reject(listOf(task.id))
        dismissAllowingStateLoss()
    }

    companion object {
        const val TAG = "FreeTaskFragment"
        private const val ARG_TASK_ID = "task_id"

        /** The tasks offered to the driver, by id, as last passed to [onFreeTasksChanged]. */
        private val freeTasks = MutableLiveData<Map<Long, Task>>(emptyMap())

        /** The tasks the driver already answered; they are not offered again while still free. */
        private val answeredTaskIds = mutableSetOf<Long>()

        /** The tasks the server removed from the driver, by id. */
        private fun removedTasks(): LiveData<Map<Long, Any>> =
            Transformations.map(BringgApp.getInstance().sdkClientInstance.taskRemovedEventHandler.cancelledTasks) { canceled ->
                canceled.associateBy<evlaria.content.tasks.CanceledTask, Long, Any>({ it.task.id }, { it })
            }

        /**
         * Shows the dialog for the first free task not answered yet, keeps it while its task is
         * still free, and lets it close itself when it is not.
         */
        fun onFreeTasksChanged(fragmentManager: FragmentManager, tasks: Map<*, *>) {
            @Suppress("UNCHECKED_CAST")
            val free = tasks as Map<Long, Task>
            freeTasks.value = free
            // Nothing is shown for an empty map, or once the state is saved, since showing then
            // would throw. The map itself is still updated first.
            if (free.isEmpty() || fragmentManager.isStateSaved) {
                return
            }
            // A dialog whose task is still free stays open; if its task is gone, or no dialog is
            // showing, a task is chosen below.
            val shown = fragmentManager.findFragmentByTag(TAG) as FreeTaskFragment?
            if (shown != null && free.containsKey(shown.taskId)) {
                return
            }
            // Map order decides which task comes first. With tasks 5 and 7 where 5 was answered,
            // task 7 is shown; with both answered, nothing is.
            val task = free.values.firstOrNull { it.id !in answeredTaskIds } ?: return
            BringgLog.info(LogTag.TASK_ACCEPT, "show incoming task fragment, task=${task.id}")
            FreeTaskFragment().apply { arguments = Bundle().apply { putLong(ARG_TASK_ID, task.id) } }.show(fragmentManager, TAG)
        }
    }
}
