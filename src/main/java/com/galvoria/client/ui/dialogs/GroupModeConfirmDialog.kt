/*
 * Shows a two-button confirmation whose message resource id comes from the arguments. It reports
 * the pressed button by setting a LiveData that the host observes, rather than through a callback.
 * It must be created through newInstance, because onCreateDialog reads the message with
 * requireArguments, which throws when no arguments were set.
 */
package com.galvoria.client.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galvoria.client.R
import evlaria.util.event.Event

/**
 * Asks the driver to confirm leaving the scan screen's group mode; the button pressed is posted
 * once on [action].
 */
class GroupModeConfirmDialog : DialogFragment() {

    enum class DialogAction { BUTTON_POSITIVE, BUTTON_NEGATIVE }

    /**
     * Written only from the button handlers, which run on the main thread, so setting value
     * directly is allowed.
     */
    private val actionData = MutableLiveData<Event<DialogAction>>()
    val action: LiveData<Event<DialogAction>> get() = actionData

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(requireArguments().getInt(ARG_MESSAGE))
            .setPositiveButton(android.R.string.ok) { _, _ -> actionData.value = Event(DialogAction.BUTTON_POSITIVE) }
            .setNegativeButton(R.string.cancel) { _, _ -> actionData.value = Event(DialogAction.BUTTON_NEGATIVE) }
            .create()

    companion object {
        private const val ARG_MESSAGE = "message"

        @JvmStatic
        fun newInstance(messageRes: Int) = GroupModeConfirmDialog().apply {
            arguments = Bundle().apply { putInt(ARG_MESSAGE, messageRes) }
        }
    }
}
