package com.galvoria.client.ui.actions

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.galvoria.client.R

/**
 * Asks where the picture of a photo action comes from: the camera or the gallery. The choice goes
 * to [callback]; closing the dialog without one gives CANCEL.
 */
class PhotoActionSelectionDialog : DialogFragment() {

    enum class DialogAction { CAMERA, GALLERY, CANCEL }

    var callback: ((DialogAction) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setItems(arrayOf(getString(R.string.take_photo), getString(R.string.choose_from_gallery))) { _, which ->
                callback?.invoke(if (which == 0) DialogAction.CAMERA else DialogAction.GALLERY)
            }
            .setNegativeButton(R.string.cancel) { _, _ -> callback?.invoke(DialogAction.CANCEL) }
            .create()

    companion object {
        const val TAG = "PhotoActionSelectionDialog"

        fun newInstance(callback: (DialogAction) -> Unit) = PhotoActionSelectionDialog().apply { this.callback = callback }
    }
}
