/*
 * Shows the fleet's vehicles in a plain list and assigns the tapped one to the driver. Each change
 * in the filter box goes to the view model's filter. Every value of the view model's vehicles
 * stream redraws the list and is also stored in shownVehicles, so a row position maps back to the
 * vehicle drawn in that row. A tap starts an assignment with its own stream: success pops back to
 * the previous screen, an error shows a long toast.
 */
package com.galvoria.client.ui.shift.form.vehicle

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.galvoria.client.R
import com.galvoria.client.util.ui.toasts.ToastUtil
import evlaria.models.Resource
import evlaria.models.Vehicle

/**
 * The fleet's vehicles, filtered by what the driver types; picking one assigns it to the driver
 * and goes back to the start-shift form.
 */
class VehicleSelectionFragment : Fragment() {

    /**
     * Created on first use, which is the observe call in onViewCreated, when the fragment is
     * already attached; the injector receives the fragment itself.
     */
    private val viewModel by lazy { VehicleSelectionInjector.provideVehicleSelectionViewModel(fragment = this) }
    /**
     * The vehicles behind the adapter's rows, in the same order, so a row position indexes this
     * list; the observer below replaces both together.
     */
    private var shownVehicles: List<Vehicle> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_vehicle_selection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.requireViewById<ListView>(R.id.vehicle_list)
        val progress = view.requireViewById<ProgressBar>(R.id.vehicle_progress)
        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1)
        list.adapter = adapter
        view.requireViewById<EditText>(R.id.vehicle_filter).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = viewModel.filter(s?.toString().orEmpty())
        })
        viewModel.vehicles.observe(viewLifecycleOwner) { resource ->
            progress.visibility = if (resource.status == Resource.Status.LOADING) View.VISIBLE else View.GONE
            // Null data empties the stored list and, through the lines below, the rows as well, so
            // rows and taps never disagree.
            shownVehicles = resource.data.orEmpty()
            adapter.clear()
            // Row text is the name, a space, then the plate; trim drops the spare space when one
            // part is empty, e.g. name "Van 3" with an empty plate gives "Van 3".
            adapter.addAll(shownVehicles.map { "${it.name} ${it.licensePlate}".trim() })
        }
        list.setOnItemClickListener { _, _, position, _ -> onVehicleClicked(shownVehicles[position]) }
    }

    private fun onVehicleClicked(vehicle: Vehicle) {
        // Each tap observes a new stream from assignVehicle; LOADING does nothing, so the screen
        // stays until SUCCESS or ERROR arrives.
        viewModel.assignVehicle(vehicle).observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                Resource.Status.SUCCESS -> NavHostFragment.findNavController(this).popBackStack()
                Resource.Status.ERROR -> ToastUtil.showToast(requireContext(), R.string.vehicle_assign_failed, Toast.LENGTH_LONG)
                Resource.Status.LOADING -> Unit
            }
        }
    }
}
