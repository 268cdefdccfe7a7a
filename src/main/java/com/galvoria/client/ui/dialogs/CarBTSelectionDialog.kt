/*
 * Lets the driver pick the car's Bluetooth device from the paired ones. The view is a LinearLayout
 * with OK and cancel buttons and a list of paired devices. That list's adapter reports the clicked
 * device back here, and the dialog keeps its address in selectedDevice. onDeviceSelected(String)
 * writes an address to CarBTDevicePreference and closes the dialog.
 */
package com.galvoria.client.ui.dialogs

import android.bluetooth.BluetoothAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.click.DialogClickListener
import app.ui.click.TertiaryClickHandler
import com.galvoria.client.R
import com.galvoria.client.ui.adapters.BluetoothDeviceProfileDataAdapter
import com.galvoria.client.ui.preferences.CarBTDevicePreferenceDialogFragment
import evlaria.bluetooth.BluetoothDeviceProfileData

/** The picker of the car's Bluetooth device: a paired device clicked is selected, OK keeps it, cancel closes it without a choice. */
class CarBTSelectionDialog : DialogFragment(), BluetoothDeviceProfileDataAdapter.DeviceSelectedListener {

    /** The address of the device selected. */
    @JvmField
    var selectedDevice: String? = null

    fun onDeviceSelected(address: String?) {
        CarBTDevicePreferenceDialogFragment.CarBTDevicePreference(requireContext()).setSelectedDevice(address)
        // Allowing state loss lets the dialog close even after its state was saved, where a plain
        // dismiss would throw.
        dismissAllowingStateLoss()
    }

    override fun onDeviceSelected(device: BluetoothDeviceProfileData) {
        selectedDevice = device.address
    }

    private fun pairedDevices(): List<BluetoothDeviceProfileData> = try {
        // A missing Bluetooth adapter gives an empty list, and so does a SecurityException when
        // reading bonded devices is refused.
        BluetoothAdapter.getDefaultAdapter()?.bondedDevices.orEmpty().map { BluetoothDeviceProfileData(it.name, it.address) }
    } catch (e: SecurityException) {
        emptyList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            addView(Button(context).apply {
                setText(android.R.string.ok)
                // this@CarBTSelectionDialog names the dialog, because inside apply, this is the
                // Button.
                setOnClickListener(DialogClickListener(this@CarBTSelectionDialog))
            })
            addView(Button(context).apply {
                setText(R.string.cancel)
                setOnClickListener(TertiaryClickHandler(this@CarBTSelectionDialog))
            })
            addView(RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context)
                // The list of paired devices is read once, when the view is created.
                adapter = BluetoothDeviceProfileDataAdapter(pairedDevices(), this@CarBTSelectionDialog)
            })
        }
}
