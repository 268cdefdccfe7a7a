package com.galvoria.client.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.galvoria.client.R

/**
 * Asked when the driver presses Back on a form: leave it, losing what was filled in, or stay. The
 * answer goes to [callback].
 */
class FormBackPressDialog : DialogFragment() {

    enum class DialogAction { BUTTON_POSITIVE, BUTTON_NEGATIVE }

    var callback: ((DialogAction) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.form_back_press_message)
            .setPositiveButton(R.string.leave_form) { _, _ -> callback?.invoke(DialogAction.BUTTON_POSITIVE) }
            .setNegativeButton(R.string.cancel) { _, _ -> callback?.invoke(DialogAction.BUTTON_NEGATIVE) }
            .create()

    companion object {
        const val TAG = "FormBackPressDialog"

        fun newInstance(callback: (DialogAction) -> Unit) = FormBackPressDialog().apply { this.callback = callback }
    }
}
