/*
 * Shows the start-shift form. The vehicle field, which is opened by touch, appears only when the
 * view model enables vehicle selection. The start button follows the view model's enabled flag,
 * and the field text follows the assigned vehicle. Pressing start sets RESULT_OK on the host
 * activity and finishes it. The binding exists only between onCreateView and onDestroyView, so
 * every binding!! access must stay inside that window.
 */
package com.galvoria.client.ui.shift.form

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.galvoria.client.R
import com.galvoria.client.controllers.ColorManager
import com.galvoria.client.databinding.FragmentStartShiftFormBinding
import com.galvoria.client.util.ext.navigateSafe
import com.galvoria.client.util.ext.show

class StartShiftFormFragment : Fragment() {

    private var binding: FragmentStartShiftFormBinding? = null

    /**
     * Lazy so the view model is built on first use in onViewCreated, when the fragment is attached
     * and requireActivity inside the injector can succeed.
     */
    private val viewModel by lazy { StartShiftFormInjector.provideStartShiftFormViewModel(fragment = this) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentStartShiftFormBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view hierarchy is not kept alive while the fragment instance
        // outlives its view.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (viewModel.isVehicleSelectionEnabled) {
            binding!!.etVehicleWrapper.show()
            binding!!.etVehicleWrapper.setDefaultHintTextColor(ColorStateList.valueOf(ColorManager.getThemeColor()))
            binding!!.etVehicle.setOnTouchListener(::onVehicleEditTextTouch)
        }

        binding!!.buttonStartShift.setOnClickListener { onStartShiftClick() }
        // Observed with viewLifecycleOwner so these callbacks stop once the view is destroyed and
        // binding becomes null.
        viewModel.startShiftButtonEnabled.observe(viewLifecycleOwner) { enabled ->
            if (enabled) enableStartShiftButton() else disableStartShiftButton()
        }
        viewModel.assignedVehicle.observe(viewLifecycleOwner) { vehicle ->
            binding!!.etVehicle.setText(vehicle?.name)
        }
    }

    private fun disableStartShiftButton() {
        binding!!.buttonStartShift.apply {
            isEnabled = false
            setBackgroundColor(Color.GRAY)
        }
    }

    private fun enableStartShiftButton() {
        binding!!.buttonStartShift.apply {
            isEnabled = true
            init()
        }
    }

    private fun onStartShiftClick() {
        activity?.let {
            it.setResult(Activity.RESULT_OK)
            it.finish()
        }
    }

    // The vehicle field is not typed into; releasing a touch on it opens the vehicle selection screen.
    private fun onVehicleEditTextTouch(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            view.findNavController().navigateSafe(R.id.action_start_shift_form_fragment_to_vehicle_selection_fragment)
        }
        // Returning true consumes every touch event, so the field never takes focus or shows a
        // keyboard; only ACTION_UP triggers navigation.
        return true
    }
}
