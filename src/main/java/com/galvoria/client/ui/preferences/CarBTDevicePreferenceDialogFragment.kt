package com.galvoria.client.ui.preferences

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import app.ui.click.TertiaryClickHandler
import com.galvoria.client.R

/** The car Bluetooth device setting; clear forgets the chosen device and closes. */
class CarBTDevicePreferenceDialogFragment : DialogFragment() {

    /** The device named as the car's, kept by its address in the app's preferences. */
    class CarBTDevicePreference(context: Context) {
        private val preferences = context.getSharedPreferences("car_bt_device", Context.MODE_PRIVATE)

        fun setSelectedDevice(address: String?) = preferences.edit().putString("address", address).apply()
    }

    @JvmField
    var preference: CarBTDevicePreference? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        preference = CarBTDevicePreference(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        Button(requireContext()).apply {
            setText(R.string.clear)
            setOnClickListener(TertiaryClickHandler(this@CarBTDevicePreferenceDialogFragment))
        }
}
