/*
 * Builds the vehicle-selection view model from the given repository for whatever class is
 * requested; cast throws when the requested class cannot hold it.
 */
package com.galvoria.client.ui.shift.form.vehicle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import evlaria.contents.VehicleRepository

class VehicleSelectionViewModelFactory(private val vehicleRepository: VehicleRepository) : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T =
        modelClass.cast(VehicleSelectionViewModel(vehicleRepository))!!
}
