/*
 * Supplies StartShiftFormViewModel with the stored config and repository, ignoring modelClass and
 * casting the result to the requested type.
 */
package com.galvoria.client.ui.shift.form

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import evlaria.contents.VehicleRepository
import evlaria.models.configuration.PreShiftAssignmentsConfig

internal class StartShiftFormViewModelFactory(
        private val config: PreShiftAssignmentsConfig,
        private val repository: VehicleRepository
) : ViewModelProvider.Factory {

    /**
     * ViewModelProvider calls create only when its store has no instance for this class yet.
     */
    override fun <T: ViewModel?> create(modelClass: Class<T>): T = StartShiftFormViewModel(config, repository) as T
}
