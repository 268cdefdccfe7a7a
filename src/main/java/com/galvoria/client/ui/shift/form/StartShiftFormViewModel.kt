/*
 * Derives the start-shift button state from the assignments config and the assigned vehicle. The
 * button starts enabled unless assignments are mandatory. When vehicle selection is enabled,
 * vehicles are reloaded, and the first non-null assigned vehicle turns the button on; nothing in
 * this class turns it off again.
 */
package com.galvoria.client.ui.shift.form

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import evlaria.contents.VehicleRepository
import evlaria.models.Vehicle
import evlaria.models.configuration.PreShiftAssignmentsConfig

internal class StartShiftFormViewModel(private val config: PreShiftAssignmentsConfig, repository: VehicleRepository) : ViewModel() {

    private val startShiftEnabledMediator = MediatorLiveData<Boolean>().apply { value = !config.hasMandatoryAssignments }

    val assignedVehicle: LiveData<Vehicle> = repository.getAssignedVehicle()
    val startShiftButtonEnabled: LiveData<Boolean> = startShiftEnabledMediator

    val isVehicleSelectionEnabled: Boolean
        get() = config.isVehicleSelectionEnabled()

    init {
        if (isVehicleSelectionEnabled) {
            repository.reloadVehicles()
            startShiftEnabledMediator.addSource(assignedVehicle) {
                if (it != null) startShiftEnabledMediator.value = true
            }
        }
    }
}
