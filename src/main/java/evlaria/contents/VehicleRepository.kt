/*
 * Declares the vehicle operations: loading, reloading and filtering the vehicle list, and
 * assigning or clearing the current user's vehicle, mostly exposed as observable LiveData.
 */
package evlaria.contents

import androidx.lifecycle.LiveData
import evlaria.models.Resource
import evlaria.models.Vehicle

interface VehicleRepository {
    fun getVehicles(): LiveData<Resource<List<Vehicle>>>
    fun reloadVehicles()
    fun getAssignedVehicle(): LiveData<Vehicle>
    fun assignVehicle(vehicle: Vehicle): LiveData<Resource<Boolean>>
    fun getVehicles(filter: String): LiveData<Resource<List<Vehicle>>>
    fun clearVehicleAssignment()
    fun getVehicleFilter(input: String): (Vehicle) -> Boolean
}
