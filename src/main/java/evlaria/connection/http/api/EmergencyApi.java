package evlaria.connection.http.api;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import evlaria.connection.http.models.RapidSOSParams;

/** Reports an emergency of the driver, with the last known location when there is one. */
public interface EmergencyApi {
    /** True when the server accepted the report. */
    @WorkerThread
    boolean sendEmergency(@Nullable RapidSOSParams params);
}
