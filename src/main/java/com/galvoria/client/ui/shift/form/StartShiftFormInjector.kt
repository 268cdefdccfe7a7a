/*
 * Builds the start-shift view model through a ViewModelProvider scoped to the fragment. Its
 * factory gets the pre-shift assignments config and vehicle repository from the BringgApp
 * application, and the provider calls it only when no instance is stored yet.
 */
package com.galvoria.client.ui.shift.form

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.galvoria.client.controllers.BringgApp

internal object StartShiftFormInjector {
    fun provideStartShiftFormViewModel(fragment: Fragment): StartShiftFormViewModel {
        val activity = fragment.requireActivity()

        return ViewModelProvider(
                fragment,
                StartShiftFormViewModelFactory(
                        config = (activity.application as BringgApp).config.preShiftAssignmentsConfig,
                        repository = (activity.application as BringgApp).sdkClientInstance.vehicleRepository
                )
        )[StartShiftFormViewModel::class.java]
    }
}
