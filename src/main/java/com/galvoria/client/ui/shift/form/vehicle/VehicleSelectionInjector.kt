/*
 * Builds the vehicle-selection view model for a fragment. It takes the vehicle repository from the
 * application's SDK client and hands it to the view model through a factory.
 */
package com.galvoria.client.ui.shift.form.vehicle

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.galvoria.client.controllers.BringgApp

object VehicleSelectionInjector {
    fun provideVehicleSelectionViewModel(fragment: Fragment): VehicleSelectionViewModel {
        val activity = fragment.requireActivity()
        val app = activity.application as BringgApp
        val vehicleRepository = app.sdkClientInstance.vehicleRepository
        val factory = VehicleSelectionViewModelFactory(vehicleRepository)
        // ViewModelProvider returns the instance already stored for this fragment if there is one,
        // so the factory and repository are used only on first creation.
        return ViewModelProvider(fragment, factory).get(VehicleSelectionViewModel::class.java)
    }
}
