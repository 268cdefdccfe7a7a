/*
 * Shows an alert asking whether to start the shift. The start button passes BUTTON_POSITIVE to
 * callback, and the cancel button passes BUTTON_NEGATIVE. newInstance is the way to create the
 * dialog with its callback already set.
 */
package com.galvoria.client.ui.shift

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.galvoria.client.R

/**
 * Asks the driver whether to start the shift; the answer goes to [callback].
 */
class StartShiftDialog : DialogFragment() {

    enum class DialogAction { BUTTON_POSITIVE, BUTTON_NEGATIVE }

    /**
     * The callback is held only in memory: a dialog recreated by the system has null here, and its
     * buttons then report nothing.
     */
    var callback: ((DialogAction) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.start_shift_dialog_message)
            .setPositiveButton(R.string.start_shift) { _, _ -> callback?.invoke(DialogAction.BUTTON_POSITIVE) }
            .setNegativeButton(R.string.cancel) { _, _ -> callback?.invoke(DialogAction.BUTTON_NEGATIVE) }
            .create()

    companion object {
        // The tag to show the dialog under, so that it can be found again in the fragment manager.
        const val TAG = "StartShiftDialog"

        fun newInstance(callback: (DialogAction) -> Unit) = StartShiftDialog().apply { this.callback = callback }
    }
}
