/*
 * Warns that a higher-priority order is waiting and returns the driver's choice through a
 * ResultReceiver kept in the arguments rather than in a field. Open sends ACTION_OPEN_TASK with
 * the higher order's id. The optional start button sends ACTION_START_TASK with the requested
 * order's id, and Cancel only closes the dialog.
 */
package com.galvoria.client.ui.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.ResultReceiver
import androidx.fragment.app.DialogFragment
import com.galvoria.client.R
import evlaria.models.TaskPriorityEnforcementType

/**
 * Tells the driver that an order of higher priority waits. The driver opens that order, or, when
 * the rule only warns, starts the chosen order anyway; the choice goes to the receiver as
 * "action" and "task_id".
 */
class TaskStartByPriorityDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val taskId = args.getLong(ARG_TASK_ID)
        val higherTaskId = args.getLong(ARG_HIGHER_TASK_ID)
        // Cast without a null check; newInstance takes a non-null type and always stores it.
        val type = args.getSerializable(ARG_TYPE) as TaskPriorityEnforcementType
        val builder = AlertDialog.Builder(requireContext())
            .setMessage(R.string.task_start_by_priority_message)
            .setPositiveButton(R.string.task_start_by_priority_open) { _, _ -> send(ACTION_OPEN_TASK, higherTaskId) }
            .setNeutralButton(R.string.cancel, null)
        // The start-anyway button is added only when the enforcement type allows it; otherwise the
        // driver can only open the other order or cancel.
        if (type.canStartAnyway()) {
            builder.setNegativeButton(R.string.task_start_by_priority_start) { _, _ -> send(ACTION_START_TASK, taskId) }
        }
        return builder.create()
    }

    private fun send(action: String, taskId: Long) {
        // Looked up on each click rather than held in a field; if no receiver is found, the click
        // sends nothing.
        val receiver = requireArguments().getParcelable<ResultReceiver>(ARG_RECEIVER)
        receiver?.send(Activity.RESULT_OK, Bundle().apply {
            putString("action", action)
            putLong("task_id", taskId)
        })
    }

    companion object {
        const val ACTION_START_TASK = "start_task"
        const val ACTION_OPEN_TASK = "open_task"
        private const val ARG_TASK_ID = "task_id"
        private const val ARG_HIGHER_TASK_ID = "higher_task_id"
        private const val ARG_TYPE = "type"
        private const val ARG_RECEIVER = "receiver"

        fun newInstance(taskId: Long, higherTaskId: Long, type: TaskPriorityEnforcementType, receiver: ResultReceiver) =
            TaskStartByPriorityDialog().apply {
                arguments = Bundle().apply {
                    putLong(ARG_TASK_ID, taskId)
                    putLong(ARG_HIGHER_TASK_ID, higherTaskId)
                    putSerializable(ARG_TYPE, type)
                    putParcelable(ARG_RECEIVER, receiver)
                }
            }
    }
}
