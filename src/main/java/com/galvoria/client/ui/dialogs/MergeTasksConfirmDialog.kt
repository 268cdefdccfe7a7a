/*
 * Confirms merging orders, showing their count in the message and passing the pressed button to a
 * callback set by newInstance. The count travels in the arguments, but the callback is a plain
 * field. It is therefore not part of the saved state and is null in a dialog the system recreates,
 * where the buttons only close the dialog.
 */
package com.galvoria.client.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.galvoria.client.R
import com.galvoria.client.content.res.BringgResources

/**
 * Asks the driver to confirm merging the selected orders into one group; the answer goes to
 * [callback].
 */
class MergeTasksConfirmDialog : DialogFragment() {

    enum class DialogAction { BUTTON_POSITIVE, BUTTON_NEGATIVE }

    var callback: ((DialogAction) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Read from the arguments so it survives recreation; a count of 3, for example, fills the
        // tasks_count placeholder of the merge message.
        val count = requireArguments().getInt(ARG_TASK_COUNT)
        return AlertDialog.Builder(requireContext())
            .setMessage(BringgResources.getStringFormat(R.string.multi_select_merge_message).with("tasks_count", count).format())
            .setPositiveButton(R.string.multi_select_merge) { _, _ -> callback?.invoke(DialogAction.BUTTON_POSITIVE) }
            .setNegativeButton(R.string.cancel) { _, _ -> callback?.invoke(DialogAction.BUTTON_NEGATIVE) }
            .create()
    }

    companion object {
        const val TAG = "MergeTasksConfirmDialog"
        private const val ARG_TASK_COUNT = "task_count"

        fun newInstance(taskCount: Int, callback: (DialogAction) -> Unit) = MergeTasksConfirmDialog().apply {
            arguments = Bundle().apply { putInt(ARG_TASK_COUNT, taskCount) }
            this.callback = callback
        }
    }
}
