package evlaria.connection.http.api;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import evlaria.models.Vehicle;

import java.util.List;

/** The fleet's vehicles and assigning one to the driver. Both calls block. */
public interface VehiclesApi {
    /** Null when the vehicles could not be fetched. */
    @WorkerThread
    @Nullable
    List<Vehicle> getVehicles();

    /** True when the server assigned the vehicle to the driver. */
    @WorkerThread
    boolean updateVehicle(long vehicleId);
}
