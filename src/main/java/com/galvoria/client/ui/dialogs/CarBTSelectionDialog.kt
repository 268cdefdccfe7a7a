package com.galvoria.client.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import app.ui.click.DialogClickListener
import app.ui.click.TertiaryClickHandler
import com.galvoria.client.R
import com.galvoria.client.ui.preferences.CarBTDevicePreferenceDialogFragment

/** The picker of the car's Bluetooth device: OK keeps the selected device, cancel closes it without a choice. */
class CarBTSelectionDialog : DialogFragment() {

    /** The address of the device selected. */
    @JvmField
    var selectedDevice: String? = null

    fun onDeviceSelected(address: String?) {
        CarBTDevicePreferenceDialogFragment.CarBTDevicePreference(requireContext()).setSelectedDevice(address)
        dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            addView(Button(context).apply {
                setText(android.R.string.ok)
                setOnClickListener(DialogClickListener(this@CarBTSelectionDialog))
            })
            addView(Button(context).apply {
                setText(R.string.cancel)
                setOnClickListener(TertiaryClickHandler(this@CarBTSelectionDialog))
            })
        }
}
