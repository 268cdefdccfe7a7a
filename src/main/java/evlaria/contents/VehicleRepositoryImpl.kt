/*
 * Keeps the full vehicle list, a filtered view and the current user's assigned vehicle in
 * LiveData. Network calls run on IO inside Main-launched coroutines. reloadVehicles clears any
 * assignment, fetches the list, and posts as assigned each vehicle whose userId matches the
 * current user. assignVehicle moves the isAssignedToMe flag from the previous vehicle to the new
 * one only after the API confirms. The filtered view is derived from the full list through
 * switchMap.
 */
package evlaria.contents

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import evlaria.connection.http.api.VehiclesApi
import evlaria.location.activityDetection.UserProvider
import evlaria.logging.BringgLog
import evlaria.models.Resource
import evlaria.models.Vehicle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class VehicleRepositoryImpl(private val vehiclesApi: VehiclesApi, private val userProvider: UserProvider) :
    VehicleRepository {

    private val logTag = "VehicleRepository"

    private val vehiclesLiveData = MutableLiveData<Resource<List<Vehicle>>>()
    private val filteredVehicles = MutableLiveData<Resource<List<Vehicle>>>()
    private val assignedVehicle = MutableLiveData<Vehicle>()

    override fun assignVehicle(vehicle: Vehicle): LiveData<Resource<Boolean>> {
        BringgLog.debug(logTag, "assignVehicle() called with: vehicle = [$vehicle]")
        val result = MutableLiveData<Resource<Boolean>>()
        // An already assigned vehicle reports success at once, without an API call.
        if (vehicle.isAssignedToMe) {
            result.value = Resource.success(true)
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                // This is set directly on Main. Inside the IO block, only postValue is used,
                // because that block runs off the main thread.
                result.value = Resource.loading()
                withContext(Dispatchers.IO) {

                    val response = vehiclesApi.updateVehicle(vehicle.id)
                    if (response) {
                        // The previous vehicle's flag is changed in place on the same object, so
                        // any list holding that instance sees it cleared.
                        assignedVehicle.value?.isAssignedToMe = false
                        vehicle.isAssignedToMe = true
                        assignedVehicle.postValue(vehicle)
                        result.postValue(Resource.success(true))
                    } else {
                        result.postValue(Resource.error())
                    }
                }
            }
        }
        return result
    }

    override fun clearVehicleAssignment() {
        // The flag is cleared on the object before null is posted, so the vehicle no longer reads
        // as assigned.
        assignedVehicle.value?.isAssignedToMe = false
        assignedVehicle.postValue(null)
    }

    override fun getAssignedVehicle(): LiveData<Vehicle> {
        return assignedVehicle
    }

    /**
     * This is a case-insensitive substring match on name or license plate. For example, "ab"
     * matches a plate "XAB-12". An empty input matches every vehicle.
     */
    override fun getVehicleFilter(input: String): (Vehicle) -> Boolean = { vehicle ->
        vehicle.name.contains(
            input,
            ignoreCase = true
        ) || vehicle.licensePlate.contains(input, ignoreCase = true)
    }

    override fun getVehicles(): LiveData<Resource<List<Vehicle>>> {
        // A fetch starts only when there is no value yet or the last result was ERROR. LOADING and
        // SUCCESS return the cached LiveData.
        if (vehiclesLiveData.value != null) {
            if (vehiclesLiveData.value?.status == Resource.Status.ERROR) {
                reloadVehicles()
            }
        } else {
            reloadVehicles()
        }
        return vehiclesLiveData
    }

    override fun reloadVehicles() {
        // Clearing first means an assignment absent from the new list does not persist.
        clearVehicleAssignment()

        CoroutineScope(Dispatchers.Main).launch {

            vehiclesLiveData.value = Resource.loading()
            withContext(Dispatchers.IO) {
                val response = vehiclesApi.getVehicles()
                response?.forEach {
                    // If several vehicles match the user, each is posted, and the last one posted
                    // is the value observers end up with.
                    it.isAssignedToMe = it.userId == userProvider.userId
                    if (it.isAssignedToMe) {
                        assignedVehicle.postValue(it)
                    }
                }
                // A null response becomes an error, while an empty list is a success with no
                // vehicles.
                vehiclesLiveData.postValue(response?.let { vehicles ->
                    Resource.success(vehicles)
                } ?: Resource.error())
            }
        }
    }

    override fun getVehicles(filter: String): LiveData<Resource<List<Vehicle>>> {
        BringgLog.debug(logTag, "getVehicles() called with: filter = [$filter]")
        // This re-runs on every emission of the full list. While data is null, such as during
        // loading or after an error, filteredVehicles keeps its previous value. One
        // filteredVehicles is shared by all callers, so the latest filter sets what every observer
        // sees.
        return Transformations.switchMap(getVehicles()) { response ->
            response.data?.let {
                val vehicleFilter = getVehicleFilter(filter)
                filteredVehicles.value =
                    Resource.success(it.filter(vehicleFilter))
            }
            filteredVehicles
        }
    }
}
