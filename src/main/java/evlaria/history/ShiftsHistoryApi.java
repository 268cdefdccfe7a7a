/*
 * Fetches the driver's past shifts on a worker thread. The result may be null, and parse errors
 * surface as a JSONException.
 */
package evlaria.history;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import evlaria.shift.Shift;

import java.util.List;

import org.json.JSONException;

/** The driver's past shifts. */
public interface ShiftsHistoryApi {
    @WorkerThread
    @Nullable
    List<Shift> fetchShiftsHistory() throws JSONException;
}
