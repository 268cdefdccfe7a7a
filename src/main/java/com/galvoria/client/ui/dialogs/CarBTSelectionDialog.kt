package com.galvoria.client.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import app.ui.click.TertiaryClickHandler
import com.galvoria.client.R

/** The picker of the car's Bluetooth device; cancel closes it without a choice. */
class CarBTSelectionDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        Button(requireContext()).apply {
            setText(R.string.cancel)
            setOnClickListener(TertiaryClickHandler(this@CarBTSelectionDialog))
        }
}
