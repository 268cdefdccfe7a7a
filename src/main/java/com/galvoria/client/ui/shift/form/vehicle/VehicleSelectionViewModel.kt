/*
 * Exposes a vehicle list that follows a filter string, and forwards assign and reload requests to
 * the repository. Calling filter swaps the repository query behind vehicles.
 */
package com.galvoria.client.ui.shift.form.vehicle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import evlaria.contents.VehicleRepository
import evlaria.models.Resource
import evlaria.models.Vehicle

class VehicleSelectionViewModel(private val vehicleRepository: VehicleRepository) : ViewModel() {
    /**
     * Starts empty so vehicles yields the unfiltered list. It must stay declared above vehicles,
     * since property initializers run in order.
     */
    private val filterText: MutableLiveData<String> = MutableLiveData<String>().apply { value = "" }
    fun assignVehicle(vehicle: Vehicle): LiveData<Resource<Boolean>> = vehicleRepository.assignVehicle(vehicle)
    fun filter(filter: String) {
        this.filterText.value = filter
    }

    fun refresh() {
        vehicleRepository.reloadVehicles()
    }

    /**
     * switchMap drops the previous query on each filter change, so observers only see results for
     * the latest filter. An empty string requests all vehicles.
     */
    val vehicles: LiveData<Resource<List<Vehicle>>> = Transformations.switchMap(filterText) {
        if (it.isEmpty()) vehicleRepository.getVehicles()
        else vehicleRepository.getVehicles(it)
    }
}
